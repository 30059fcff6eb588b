package com.miverel.esafeme.browser.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MainApp extends Application {

    private static MainApp mApp;

    // App Settings
    private SharedPreferences mAppSharedPreferences;
    private SharedPreferences.Editor mAppSharedPreferencesEditor;

    /**
     * @return le contexte de l'application
     */
    public static Context context() {
        // Valid only once onCreate has set mApp; BookmarksList calls this in its constructor.
        return mApp.getApplicationContext();
    }

    /**
     * @return la version de l'App
     */
    public static String getVersionName() {
        // Stays empty when the package lookup fails.
        String version_name = "";
        try {
            PackageInfo pkginfo = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            version_name = pkginfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initAppSettings so that context() works from this point on.
        mApp = this;

        initAppSettings();
    }

    /**
     * Initialise les préférences de l'App lors du lancement de l'App
     */
    private void initAppSettings() {
        mAppSharedPreferences = getSharedPreferences(Global.APP_SETTINGS_FILE, MODE_PRIVATE);
        mAppSharedPreferencesEditor = mAppSharedPreferences.edit();

        // Si le nom du fichier des Website n'est pas spécifié, utilise sa valeur par défaut
        if (!mAppSharedPreferences.contains(Global.WEBSITE_FILE))
            mAppSharedPreferencesEditor.putString(Global.WEBSITE_FILE, "website.xml");

        // The contains check keeps an existing file name from being overwritten. apply writes to
        // disk later, but reads in this process see the value at once.
        mAppSharedPreferencesEditor.apply();
    }
}
