/*
 * Keeps the browser's site-filtering rules: a default section (home page, permission, download)
 * and a list of per-site filters, both filled from an XML file in the app's private files
 * directory whose name comes from shared preferences. The constructor writes a built-in XML
 * document there when that file is missing. loadConfigFile empties the two caller-supplied holders
 * and refills them by pull-parsing the file. getConfigFromWs fetches a Base64-encoded replacement
 * from a web service, stores it under the same name and reloads, so the shared holders change in
 * place.
 */
package com.miverel.esafeme.browser.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.miverel.esafeme.browser.app.Global;
import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.utilities.FileUtil;
import com.miverel.esafeme.browser.utilities.OpSystem;
import com.miverel.esafeme.webservices.WS_Outdoor;
import com.miverel.esafeme.webservices.WebServiceReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WebsiteConfig {
    private static final String TAG = WebsiteConfig.class.getSimpleName();
    /**
     * Written on first run, and used as the result text if UTF-8 decoding is unavailable; its
     * default section forbids permission and download, and its single site entry authorizes one
     * host matched by suffix and one path prefix.
     */
    private static final String DEFAULT_CONFIG = "<?xml version=\"1.0\"?>\n" +
            "<website>\n" +
            "\t<default>\n" +
            "\t\t<home_page>https://publisher.example/fr/</home_page>\n"+
            "\t\t<permission>forbid</permission>\n" +
            "\t\t<download>forbid</download>\n" +
            "\t</default>\n" +
            "\t<site>\n"+
            "\t\t<protocol>https</protocol>\n" +
            "\t\t<host rule=\"endsWith\">publisher.example</host>\n"+
            "\t\t<path rule=\"startsWith\">/fr/</path>\n" +
            "\t\t<description>Editeur de la solution</description>\t\n"+
            "\t\t<permission>authorize</permission>\n" +
            "\t</site>\n"+
            "</website>";

    private String mXmlFile;
    private WebSite.DefaultWebSiteStruct mDefault;
    private ArrayList<WebSite.WebSiteFilterStruct> mWebSites;
    private SharedPreferences mAppSharedPreferences;
    private WebSite mWebsite;

    public WebsiteConfig(WebSite website, WebSite.DefaultWebSiteStruct defaultConfig, ArrayList<WebSite.WebSiteFilterStruct> webSiteConfig) {
        mAppSharedPreferences = MainApp.context().getSharedPreferences(Global.APP_SETTINGS_FILE, Context.MODE_PRIVATE);

        mWebsite = website;

        // The file name is read once here; when the preference is unset, "n/a" is used as the file
        // name itself.
        mXmlFile = mAppSharedPreferences.getString(Global.WEBSITE_FILE, "n/a");

        // The holders are kept by reference, not copied; loadConfigFile and the parser fill these
        // same objects, and getSitesConfig and getDefaultConfig hand them back, so the caller sees
        // every reload.
        mDefault = defaultConfig;
        mWebSites = webSiteConfig;

        // Store default config file if none exists
        if (!new File(MainApp.context().getFilesDir(), mAppSharedPreferences.getString(Global.WEBSITE_FILE, "n/a")).exists()) {
            FileUtil.storeLocalFile(MainApp.context(), DEFAULT_CONFIG, mAppSharedPreferences.getString(Global.WEBSITE_FILE, "n/a"));
        }
    }

    public ArrayList<WebSite.WebSiteFilterStruct> getSitesConfig() {
        return mWebSites;
    }

    public WebSite.DefaultWebSiteStruct getDefaultConfig() {
        return mDefault;
    }

    /**
     * Clears the previous configuration before parsing so entries never accumulate across reloads;
     * returns false when the file is missing or cannot be read or parsed, and then the holders
     * stay empty or keep only the sites completed before the error.
     */
    public boolean loadConfigFile() {
        mDefault.reset();
        mWebSites.clear();

        // Read xml file
        return readXmlFile(mXmlFile);
    }

    /**
     * Asynchronous: the request sends the device IMEI under sIMEI to the server address stored in
     * preferences, and the reply arrives on the receiver callbacks below; on error only a log line
     * is written and the current configuration is kept.
     */
    public void getConfigFromWs() {
        String ipport = "http://" + mAppSharedPreferences.getString(Global.ESAFEMEPRO_SERVER, "n/a");
        OpSystem osInfo = new OpSystem(MainApp.context());

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sIMEI", osInfo.getImei()); // Get IMEI

        WS_Outdoor.service(MainApp.context(), ipport, "BROWSER_GetConfigFile", data, new WebServiceReceiver(new WebServiceReceiver.Receiver() {
            @Override
            public void onDataReceived(Bundle resultData) {
                // The reply's data entry is Base64 text of the XML file; it is decoded to bytes
                // and then to a UTF-8 string.
                byte[] bytesFile = Base64.decode(resultData.getString("data").getBytes(), Base64.DEFAULT );
                String result = DEFAULT_CONFIG;
                try {
                    result = new String(bytesFile, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Result : " + result);
                // Reloads only after the new file was written, so a failed write leaves the
                // in-memory configuration untouched.
                if (FileUtil.storeLocalFile(MainApp.context(), result, mAppSharedPreferences.getString(Global.WEBSITE_FILE, "n/a"))) loadConfigFile();
            }

            @Override
            public void onErrorReceived(Bundle errorData) {
                Log.d(TAG, "Error : " + errorData.getString("error"));
            }
        }));
    }

    /**
     * Resolves the name against the app's private files directory; a missing file or an
     * IOException while opening or reading gives false, and try-with-resources closes the stream
     * in both cases.
     */
    private boolean readXmlFile(String configFile) {
        File readFile = new File(MainApp.context().getFilesDir(), configFile);
        if (!readFile.exists()) return false;
        else {
            try (FileInputStream inputStream = new FileInputStream(readFile)) {
                return readXml(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Any XML, I/O or port-number error is caught and turned into false; true means the whole
     * document was parsed without one.
     */
    private boolean readXml(InputStream inputStream) {
        boolean result = false;

        XmlPullParserFactory parserFactory;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            // With namespace processing off, tag names are matched exactly as written, prefixes
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document itself.
            parser.setInput(inputStream, null);
            parseXML(parser, mWebSites, mDefault);
            result = true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Walks the events once, tracking the current section in a string: tags inside default set the
     * default fields, tags inside site fill the struct created at that site's start tag, and the
     * struct is appended only at its end tag. Unknown tags are ignored and a repeated tag
     * overwrites the earlier value.
     */
    private void parseXML(XmlPullParser parser, ArrayList<WebSite.WebSiteFilterStruct> webSites, WebSite.DefaultWebSiteStruct webSiteDefault) throws XmlPullParserException,IOException {
        String section = "";
        WebSite.WebSiteFilterStruct webSite = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            // For text and other non-tag events the name is null; it is only dereferenced in the
            // two tag cases below.
            String name = parser.getName();
            switch (eventType){
                case XmlPullParser.START_TAG:
                    if (name.equals("default")) {
                        section = "default";
                    } else if (name.equals("site")) {
                        section = "site";
                        webSite = mWebsite.new WebSiteFilterStruct();
                        // -1 marks that no port was given; for example <port>8080</port> sets
                        // 8080, an empty port element keeps -1, and <port>abc</port> throws
                        // NumberFormatException, which readXml turns into false.
                        webSite.port = -1;
                    } else {
                        if (section.equals("default")) {
                            if (name.equals("home_page")) {
                                // nextText consumes the element's text and leaves the parser on
                                // its end tag, so the next() at the bottom of the loop steps past
                                // it and the END_TAG case never sees these inner end tags.
                                webSiteDefault.home_page = parser.nextText();
                            } else if (name.equals("permission")) {
                                webSiteDefault.permission = parser.nextText();
                            } else if (name.equals("download")) {
                                webSiteDefault.download = parser.nextText();
                            }
                        } else if (section.equals("site")) {
                            if (webSite != null) {
                                if (name.equals("protocol")) {
                                    // The rule attribute is null when absent; an empty element
                                    // leaves both rule and value unchanged, so <host
                                    // rule="endsWith"></host> records nothing.
                                    String fRule = parser.getAttributeValue(null, "rule");
                                    String fProtocol = parser.nextText();
                                    if (!fProtocol.equals("")) {
                                        webSite.protocolRule = fRule;
                                        webSite.protocol = fProtocol;
                                    }
                                } else if (name.equals("host")) {
                                    String fRule = parser.getAttributeValue(null, "rule");
                                    String fHost = parser.nextText();
                                    if (!fHost.equals("")) {
                                        webSite.hostRule = fRule;
                                        webSite.host = fHost;
                                    }
                                } else if (name.equals("port")) {
                                    String fPort = parser.nextText();
                                    if (!fPort.equals("")) webSite.port = Integer.valueOf(fPort);
                                } else if (name.equals("path")) {
                                    String fRule = parser.getAttributeValue(null, "rule");
                                    String fPath = parser.nextText();
                                    if (!fPath.equals("")) {
                                        webSite.pathRule = fRule;
                                        webSite.path = fPath;
                                    }
                                } else if (name.equals("query")) {
                                    String fRule = parser.getAttributeValue(null, "rule");
                                    String fQuery = parser.nextText();
                                    if (!fQuery.equals("")) {
                                        webSite.queryRule = fRule;
                                        webSite.query = fQuery;
                                    }
                                } else if (name.equals("description")) {
                                    webSite.description = parser.nextText();
                                } else if (name.equals("userMsg")) {
                                    webSite.userMsg = parser.nextText();
                                } else if (name.equals("permission")) {
                                    webSite.permission = parser.nextText();
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("site")) {
                        // Resetting the section means tags between this end tag and the next site
                        // start tag are ignored.
                        if (webSite != null) webSites.add(webSite);
                        section = "";
                    } else if (name.equals("default")) {
                        section = "";
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
