/*
 * Holds the state behind the browser screen: the app settings, an EsafemePro receiver, the current
 * WebSite with its access rules, and the history and bookmark lists. The constructor registers the
 * receiver and prepares the settings. start must run before any URL is checked, because it runs
 * the compatibility and licence checks and loads the WebSite rules that setWebsiteUrl relies on.
 * close unregisters the receiver that the constructor registered.
 */
package com.miverel.esafeme.browser.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.miverel.esafeme.browser.app.Global;
import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.boomarks.BookmarksList;
import com.miverel.esafeme.browser.esafemepro.EsafemePro;
import com.miverel.esafeme.browser.esafemepro.EsafemeProReceiver;
import com.miverel.esafeme.browser.history.HistoryList;
import com.miverel.esafeme.browser.models.SiteItem;
import com.miverel.esafeme.browser.models.WebSite;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivityModel {

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Result codes of start, which returns 0 on success and otherwise the code of the first check
     * that fails.
     */
    public final static int ESAFEMEPRO_NOT_COMPATIBLE = 1;
    public final static int LICENCE_NOT_VALID = 2;
    public final static int LOAD_CONFIG_FAILED = 3;

    private SharedPreferences mAppSharedPreferences;
    private SharedPreferences.Editor mAppSharedPreferencesEditor;
    private EsafemePro mEsafemePro;
    private WebSite mWebSite;
    private HistoryList mHistoryList;
    private BookmarksList mBookmarksList;

    public MainActivityModel() {
        mAppSharedPreferences = MainApp.context().getSharedPreferences(Global.APP_SETTINGS_FILE, Context.MODE_PRIVATE);
        mAppSharedPreferencesEditor = mAppSharedPreferences.edit();

        mEsafemePro = new EsafemePro(
                MainApp.context(),
                new EsafemeProReceiver() {
                    @Override
                    public void onBroadcastReceive(Context context, Intent intent) {
                        // A parameters-updated broadcast reloads only the web-service config; the
                        // local config file is not read again.
                        if (intent.getAction().equals("com.miverel.esafemepro.BROWSER_PARAMETERS_UPDATED")) {
                            Log.d(TAG, "esafemepro.BROWSER_PARAMETERS_UPDATED received");
                            mWebSite.loadConfig(WebSite.CONFIG_SOURCE_WS);
                        }
                    }
                }
        );

        // Register receivers to receive EsafemePro messages
        MainApp.context().registerReceiver(mEsafemePro, new IntentFilter("com.miverel.esafemepro.BROWSER_PARAMETERS_UPDATED"));

        // Init apk settings
        if(!mAppSharedPreferences.contains(Global.ESAFEMEPRO_SERVER)) {
            // Written only when the key is absent, so a server value saved on an earlier launch is
            // kept.
            mAppSharedPreferencesEditor.putString(Global.ESAFEMEPRO_SERVER, mEsafemePro.getServer());
        }
        // apply writes the change in the background, so the constructor does not wait for disk.
        mAppSharedPreferencesEditor.apply();

        // The URL stays empty until setWebsiteUrl accepts one, so getWebsiteUrl returns an empty
        // string before then.
        mWebSite = new WebSite("");
        mHistoryList = new HistoryList();
        mBookmarksList = new BookmarksList();
    }

    /**
     * The checks run in order and stop at the first failure, so an incompatible EsafemePro returns
     * 1 without checking the licence. loadConfig with CONFIG_SOURCE_ALL reports only the result of
     * loading the local file, so a failed web-service fetch never produces 3.
     */
    public int start() {
        // Check if esafeme is installed and compatible
        if (!checkEsafemePro()) {
            return ESAFEMEPRO_NOT_COMPATIBLE;
        }

        // Check if a licence is valid
        if (!checkLicence()) {
            return LICENCE_NOT_VALID;
        }

        // Load configuration from the device and the web service
        if (!mWebSite.loadConfig(WebSite.CONFIG_SOURCE_ALL)) {
            return LOAD_CONFIG_FAILED;
        }

        return 0;
    }

    /**
     * Call this once: the receiver is registered only in the constructor, and Android throws when
     * asked to unregister a receiver that is not registered.
     */
    public void close() {
        if(mEsafemePro != null) {
            MainApp.context().unregisterReceiver(mEsafemePro);
        }
    }

    public String getWebsiteUrl() {
        return mWebSite.getUrl();
    }

    public boolean checkEsafemePro() {
        if (!mEsafemePro.isEsafemeProCompatible(33)) {
            return false;
        }
        return true;
    }

    public boolean checkLicence() {
        if (!mEsafemePro.getLicenses("Launcher")) {
            return false;
        }
        return true;
    }

    public boolean setWebsiteUrl(String url) {
        String builtUrl = WebSite.buildUrl(url);
        // A refused URL leaves the current URL and the history unchanged and returns false.
        if(mWebSite.isUrlAuthorized(builtUrl)) {
            mWebSite.setUrl(builtUrl);
            // Add site to history
            SiteItem item = new SiteItem();
            item.setUrl(builtUrl);
            // The date is kept to the day, in year-month-day form.
            item.setDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
            // An entry is added to the history only when the list does not already report this
            // item.
            if(!mHistoryList.isSiteExists(item)) {
                mHistoryList.add(item);
            }
            return true;
        }
        return false;
    }

    public void addBookmark() {
        // add new bookmark
        SiteItem item = new SiteItem();
        item.setUrl(mWebSite.getUrl());
        item.setDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        if(!mBookmarksList.isSiteExists(item)) {
            mBookmarksList.add(item);
        }
    }

    public void delBookmark() {
        // delete bookmark
        SiteItem item = new SiteItem();
        item.setUrl(mWebSite.getUrl());
        item.setDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        // Deletion is attempted only when the bookmark list reports the item for the current URL
        // as present.
        if(mBookmarksList.isSiteExists(item)) {
            mBookmarksList.delete(item.getId());
        }
    }
    public boolean isWebSiteFavorite() {
        // Matches on the URL alone, whereas addBookmark and delBookmark pass an item that also
        // carries a date.
        return mBookmarksList.isUrlExists(mWebSite.getUrl());
    }

    public boolean isDownloadAuthorized() {
        return  mWebSite.isDownloadAuthorized();
    }

    public HistoryList getHistory() {
        return mHistoryList;
    }

    public String getUserMsg() {
        return mWebSite.getUserMsg();
    }

    public String getWebSiteHomePage() {
        return mWebSite.getHomePage();
    }

    public boolean isJavaScriptEnabled() {
        return true;
    }

}
