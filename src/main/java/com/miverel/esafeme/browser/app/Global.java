/*
 * Constants shared across the app: product labels, the preferences file and its keys, a debug file
 * name, and codes passed between activities.
 */
package com.miverel.esafeme.browser.app;

public class Global {

    public static final String PRODUCT_NAME = "eSafeMe BROWSER";
    public static final String PRODUCT_LICENCE = "Launcher";

    // Paramètres de l'App
    public static final String APP_SETTINGS_FILE = "app_settings";
    public static final String ESAFEMEPRO_SERVER = "ESAFEMEPRO_SERVER";
    public static final int MIN_PRO_VERSION_CODE_COMPATIBILITY = 33;

    // WEBSITE_FILE
    public static final String WEBSITE_FILE = "WEBSITE_FILE";
    public static final String WEBSITE_FILE_DEBUG = "websiteDebug.txt";

    // Codes de requête / résultat des activities
    public static final int HISTORY_REQUEST_CODE = 1;
    /**
     * BookmarksActivity passes these to setResult as result codes: 2 when a URL is chosen, 3 after
     * a deletion.
     */
    public static final int BOOKMARKS_REQUEST_CODE = 2;
    public static final int UPDATE_FAVORITE_BUTTON_REQUEST_CODE = 3;
}
