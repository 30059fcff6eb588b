/*
 * Decides whether a URL may be opened, using a default permission plus a list of filters.
 * WebsiteConfig receives this object, the default settings and the filter list when it is
 * constructed, so whatever it loads into them is exactly what isUrlAuthorized and
 * isDownloadAuthorized read. isUrlAuthorized also remembers the filter that matched, which
 * getUserMsg reads, so the message always belongs to the last URL that was checked.
 */
package com.miverel.esafeme.browser.models;

import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WebSite {

    private static final String TAG = "WebSite";

    public static final short CONFIG_SOURCE_ALL = 1;
    public static final short CONFIG_SOURCE_LOCAL = 2;
    public static final short CONFIG_SOURCE_WS = 3;

    private static final String PERMISSION_AUTHORIZE = "authorize";
    private static final String PERMISSION_FORBID = "forbid";

    private WebsiteConfig mWebsiteConfig;
    private String mUrl;
    private Bitmap mFavicon;
    private DefaultWebSiteStruct mDefault;
    private ArrayList<WebSiteFilterStruct> mWebSiteFilters;
    private WebSiteFilterStruct currentSiteFilter;

    public WebSite(String url) {
        mUrl = url;

        mDefault = new DefaultWebSiteStruct();
        mWebSiteFilters = new ArrayList<>();
        mWebsiteConfig = new WebsiteConfig(this, mDefault, mWebSiteFilters);
    }

    public static String buildUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url ;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public void setFavicon(Bitmap favicon) {
        mFavicon = favicon;
    }

    /**
     * CONFIG_SOURCE_ALL reads the local file and then queries the web service. The return value
     * reflects only the local file, so CONFIG_SOURCE_WS on its own always returns true.
     */
    public boolean loadConfig(short configSource) {
        boolean ret = true;

        if(configSource == CONFIG_SOURCE_ALL || configSource == CONFIG_SOURCE_LOCAL)  {
            ret = mWebsiteConfig.loadConfigFile();
        }

        if(configSource == CONFIG_SOURCE_ALL || configSource == CONFIG_SOURCE_WS)  {
            mWebsiteConfig.getConfigFromWs();
        }

        return ret;
    }

    public boolean isUrlAuthorized(String url) {
        // The default permission applies when no filter matches. Every filter is tested and the
        // last match wins, so if a forbidding filter and then an authorizing filter both match,
        // the URL is authorized.
        boolean ret = getPermission(mDefault.permission);
        // Reset on every call so that a URL with no matching filter leaves getUserMsg empty.
        currentSiteFilter = null;

        for(WebSiteFilterStruct f : mWebSiteFilters) {
            if(compareWebSite(url, f)) {
                ret = getPermission(f.permission);
                currentSiteFilter = f;
            }
        }

        return ret;
    }

    public boolean isDownloadAuthorized() {
        boolean ret = false;

        // Only the exact value "authorize" allows downloads; any other value forbids them.
        if(mDefault.download.equals(PERMISSION_AUTHORIZE)) {
            ret = true;
        } else if(mDefault.download.equals(PERMISSION_FORBID)) {
            ret = false;
        }
        return ret;
    }

    public String getHomePage() {
        return mDefault.home_page;
    }

    public String getUserMsg() {
        return currentSiteFilter != null && currentSiteFilter.userMsg != null ? currentSiteFilter.userMsg : "";
    }

    /**
     * The fields are package-private and start at forbid with no home page; reset restores these
     * starting values.
     */
    public class DefaultWebSiteStruct {
        String home_page = "";
        String permission = PERMISSION_FORBID;
        String download = PERMISSION_FORBID;

        public void reset() {
            home_page = "";
            permission = PERMISSION_FORBID;
            download = PERMISSION_FORBID;
        }
    }

    /**
     * Each non-null string criterion, and a port other than -1, adds one criterion in
     * compareWebSite. The Rule fields name how host, path and query are compared.
     */
    public class WebSiteFilterStruct {
        String description;
        String host;
        String hostRule;
        String protocol;
        String protocolRule;
        int port;
        String path;
        String pathRule;
        String query;
        String queryRule;
        String permission;
        String userMsg;
    }

    /**
     * A filter matches only when it sets at least one criterion and the URL passes every one of
     * them; a filter that sets none never matches.
     */
    private boolean compareWebSite(String actualWebsiteUrl, WebSiteFilterStruct siteFilter) {
        short filterCount = 0;
        short passedFilterCount = 0;

        try {
            // A malformed URL throws before any criterion is counted, so the filter does not
            // match.
            URL actualUrl = new URL(actualWebsiteUrl);


            if (siteFilter.protocol != null) {
                filterCount ++;
                if ((actualUrl.getProtocol() != null) &&
                        (actualUrl.getProtocol().equalsIgnoreCase(siteFilter.protocol))) {
                    passedFilterCount ++;
                }
            }

            if (siteFilter.host != null) {
                filterCount++;
                if (checkRule(siteFilter.hostRule, siteFilter.host, actualUrl.getHost())) {
                    passedFilterCount++;
                }
            }

            if (siteFilter.port != -1) {
                filterCount ++;
                int port = actualUrl.getPort() != -1 ? actualUrl.getPort() : actualUrl.getDefaultPort();
                if(port == siteFilter.port) {
                    passedFilterCount ++;
                }
            }

            if ((siteFilter.path != null)) {
                filterCount ++;
                if(checkRule(siteFilter.pathRule, siteFilter.path, actualUrl.getPath())) {
                    passedFilterCount ++;
                }
            }

            if ((siteFilter.query != null)) {
                filterCount ++;
                if(checkRule(siteFilter.queryRule, siteFilter.query, actualUrl.getQuery())) {
                    passedFilterCount ++;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        return ((filterCount != 0) && (passedFilterCount == filterCount));
    }

    /**
     * Comparison ignores case, so endsWith with "ABC" accepts "xabc". The criterion fails when the
     * rule, the expected value or the actual part is null (for example a URL with no query), or
     * when the rule name is unknown.
     */
    private boolean checkRule(String filterType, String expected, String actual) {
        if (filterType == null || expected == null || actual == null) {
            return false;
        }

        switch (filterType) {
            case "startsWith":
                return actual.toLowerCase().startsWith(expected.toLowerCase());
            case "endsWith":
                return actual.toLowerCase().endsWith(expected.toLowerCase());
            case "contains":
                return actual.toLowerCase().contains(expected.toLowerCase());
            default:
                return false;
        }
    }

    /**
     * Only "authorize" grants access; "forbid", null or any other value refuses it.
     */
    private boolean getPermission(String permission) {
        boolean ret = false;

        if(PERMISSION_AUTHORIZE.equals(permission)) {
            ret =  true;
        } else if(PERMISSION_FORBID.equals(permission)) {
            ret = false;
        }
        return ret;
    }
}
