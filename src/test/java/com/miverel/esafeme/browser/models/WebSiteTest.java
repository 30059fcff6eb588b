/*
 * Tests how WebSite loads URL and download rules from website.xml in the app's files directory,
 * under Robolectric. The tests expect that creating a WebSite already leaves a default website.xml
 * there. writeRules only replaces that file; the new rules are read when
 * loadConfig(CONFIG_SOURCE_LOCAL) is called, so each test creates the WebSite, writes the file,
 * then loads it. isUrlAuthorized matches a URL against the site filters and the default.
 * getUserMsg gives the message from the last URL checked.
 */
package com.miverel.esafeme.browser.models;

import com.miverel.esafeme.browser.app.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {

    /**
     * The default forbids URLs but authorizes downloads. Each of the six site filters tests one
     * kind of rule: protocol with host endsWith, host startsWith with path contains, host contains
     * with query startsWith, port, an unknown rule "sameAs", and a filter with no permission.
     */
    private static final String RULES = "<?xml version=\"1.0\"?>\n<website>\n"
            + "<default><home_page>http://home.test/</home_page><permission>forbid</permission><download>authorize</download></default>\n"
            + "<site><protocol>https</protocol><host rule=\"endsWith\">.allowed.test</host><permission>authorize</permission></site>\n"
            + "<site><host rule=\"startsWith\">www.allowed</host><path rule=\"contains\">/private</path>"
            + "<permission>forbid</permission><userMsg>Private pages are closed</userMsg></site>\n"
            + "<site><host rule=\"contains\">search</host><query rule=\"startsWith\">q=kids</query><permission>authorize</permission></site>\n"
            + "<site><port>8080</port><permission>authorize</permission></site>\n"
            + "<site><host rule=\"sameAs\">odd.test</host><permission>authorize</permission></site>\n"
            + "<site><host rule=\"startsWith\">nopermission</host></site>\n"
            + "</website>";

    /**
     * Writes to the file name the constructor is expected to create. The rules take effect only at
     * the next loadConfig call.
     */
    private static void writeRules(String rules) throws Exception {
        Files.write(new File(MainApp.context().getFilesDir(), "website.xml").toPath(), rules.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void defaultRulesAreWrittenOnFirstUse() {
        WebSite webSite = new WebSite("");

        // This check comes before any loadConfig call, so construction alone must have written the
        // file.
        assertTrue(new File(MainApp.context().getFilesDir(), "website.xml").exists());
        assertTrue(webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL));
        assertEquals("https://publisher.example/fr/", webSite.getHomePage());
        assertTrue(webSite.isUrlAuthorized("https://www.publisher.example/fr/page"));
        // Same host, but /fr/ is accepted and /en/ refused, so the default rules filter on the
        // path, not just the host.
        assertFalse(webSite.isUrlAuthorized("https://www.publisher.example/en/"));
        assertFalse(webSite.isDownloadAuthorized());
    }

    @Test
    public void rulesFileFiltersUrls() throws Exception {
        WebSite webSite = new WebSite("");
        // Written after construction, so this replaces the default file before loadConfig reads
        // it.
        writeRules(RULES);
        assertTrue(webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL));

        assertEquals("http://home.test/", webSite.getHomePage());
        assertTrue(webSite.isDownloadAuthorized());
        // protocol and host endsWith
        assertTrue(webSite.isUrlAuthorized("https://www.allowed.test/"));
        // Only the scheme differs. The first filter requires https and no other filter matches, so
        // the default forbid applies.
        assertFalse(webSite.isUrlAuthorized("http://www.allowed.test/"));
        // a later filter overrides an earlier one, and gives its message
        assertFalse(webSite.isUrlAuthorized("https://www.allowed.test/a/private/b"));
        assertEquals("Private pages are closed", webSite.getUserMsg());
        // the message belongs to the last URL checked
        assertFalse(webSite.isUrlAuthorized("http://nowhere.example/"));
        // No filter matches this URL, so the message from the previous check is expected to be
        // cleared.
        assertEquals("", webSite.getUserMsg());
        // query startsWith; a URL without query fails the query rule
        assertTrue(webSite.isUrlAuthorized("http://www.search.test/?q=kids+games"));
        // The host contains "search", but with no query the startsWith rule on q=kids cannot
        // match.
        assertFalse(webSite.isUrlAuthorized("http://www.search.test/"));
        // port
        assertTrue(webSite.isUrlAuthorized("http://other.test:8080/"));
        // A URL with no explicit port is not taken to be on 8080.
        assertFalse(webSite.isUrlAuthorized("http://other.test/"));
        // an unknown rule never matches
        assertFalse(webSite.isUrlAuthorized("http://odd.test/"));
        // a filter without permission refuses
        assertFalse(webSite.isUrlAuthorized("http://nopermission.test/"));
    }

    @Test
    public void reloadReplacesTheRulesAndBadFileFails() throws Exception {
        WebSite webSite = new WebSite("");
        writeRules(RULES);
        webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL);
        writeRules("<website><default><home_page>http://other.test/</home_page><permission>authorize</permission></default></website>");

        assertTrue(webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL));
        // RULES forbade this /private URL. It is now allowed, so reloading drops the earlier site
        // filters instead of merging them.
        assertTrue(webSite.isUrlAuthorized("http://www.allowed.test/private"));
        // The new default has no download element. The expected false shows that a missing element
        // refuses downloads; the earlier authorize is not kept.
        assertFalse(webSite.isDownloadAuthorized());

        writeRules("this is { not xml");
        assertFalse(webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL));
        writeRules("<website><site><port>80a</port></site></website>");
        // Well-formed XML still fails to load when the port value is not a number.
        assertFalse(webSite.loadConfig(WebSite.CONFIG_SOURCE_LOCAL));
    }
}
