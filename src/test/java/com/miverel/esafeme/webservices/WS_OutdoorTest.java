/*
 * Tests that rules served over SOAP reach MainActivityModel through the BROWSER_PARAMETERS_UPDATED
 * broadcast and the WS_Outdoor service, via ServedRules. Later updates then fail, first with a
 * missing rules file and then with no server, and the stored website.xml and URL filtering are
 * expected to stay as they were.
 */
package com.miverel.esafeme.webservices;

import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.main.MainActivityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import wsoutdoor.WsOutdoorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WS_OutdoorTest {

    /**
     * Forbids by default and authorizes hosts ending in served.test. The test compares website.xml
     * with this exact string, so the served file must be stored unchanged.
     */
    static final String RULES = "<?xml version=\"1.0\"?>\n<website>\n"
            + "<default><home_page>http://home.test/</home_page><permission>forbid</permission><download>forbid</download></default>\n"
            + "<site><host rule=\"endsWith\">served.test</host><permission>authorize</permission></site>\n"
            + "</website>";

    private static String rulesFile() throws Exception {
        return new String(Files.readAllBytes(new File(MainApp.context().getFilesDir(), "website.xml").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void broadcastLoadsTheServedRulesAndKeepsThemWithoutServer() throws Exception {
        MainActivityModel model = new MainActivityModel();
        // Before the served rules arrive, the rules the app starts with refuse this host.
        assertFalse(model.setWebsiteUrl("www.served.test"));

        ServedRules.load(RULES);

        assertEquals(RULES, rulesFile());
        assertTrue(model.setWebsiteUrl("www.served.test/page"));
        assertEquals("http://www.served.test/page", model.getWebsiteUrl());
        assertFalse(model.setWebsiteUrl("www.other.test"));

        // Un jeton, mais le fichier ne vient pas : l'erreur est journalisée et les règles restent
        WsOutdoorServer server = new WsOutdoorServer(0, new File(MainApp.context().getFilesDir(), "absent.xml").toPath());
        // This server hands out tokens but has no file to serve, so the file request fails after
        // registration succeeds.
        ServedRules.setServer("127.0.0.1:" + server.getPort());
        ServedRules.broadcastAndRunService();
        server.stop();
        assertEquals(RULES, rulesFile());

        // Plus de serveur : pas de jeton, l'erreur est journalisée et les règles restent
        int freePort;
        // The socket is closed before use, so nothing listens on the port and the call cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        ServedRules.setServer("127.0.0.1:" + freePort);
        ServedRules.broadcastAndRunService();

        assertEquals(RULES, rulesFile());
        // The kept rules still filter URLs after both failed updates.
        assertTrue(model.setWebsiteUrl("www.served.test/page"));
        model.close();
    }
}
