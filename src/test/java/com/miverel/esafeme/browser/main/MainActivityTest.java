package com.miverel.esafeme.browser.main;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.miverel.esafeme.browser.ContextMenus;
import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.app.Global;
import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.boomarks.BookmarksActivity;
import com.miverel.esafeme.browser.boomarks.BookmarksList;
import com.miverel.esafeme.browser.history.HistoryActivity;
import com.miverel.esafeme.browser.history.HistoryList;
import com.miverel.esafeme.browser.models.AppDbHelper;
import com.miverel.esafeme.browser.models.SiteItem;
import com.miverel.esafeme.webservices.ServedRules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String RULES = "<?xml version=\"1.0\"?>\n<website>\n"
            + "<default><home_page>http://home.test/</home_page><permission>forbid</permission><download>%s</download></default>\n"
            + "<site><host rule=\"endsWith\">.test</host><permission>authorize</permission></site>\n"
            + "<site><host rule=\"contains\">games</host><permission>forbid</permission><userMsg>No games here</userMsg></site>\n"
            + "</website>";

    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Une base neuve par test : le singleton garderait celle du test précédent
        ReflectionHelpers.setStaticField(AppDbHelper.class, "sInstance", null);
    }

    /**
     * Starts the browser as Android does; the start check fails (no licence), so rules come from
     * the configuration server stand-in, and the first tab is opened by hand.
     */
    private void startBehindTheLicenceCheck(String download) throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServedRules.load(String.format(RULES, download));
        mActivity.findViewById(R.id.newTabButton).performClick();
    }

    private WebView currentWebView() {
        return (WebView) ((FrameLayout) mActivity.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    private void type(String url) {
        EditText field = (EditText) mActivity.findViewById(R.id.urlEditText);
        field.setText(url);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private int starImage() {
        return shadowOf(((ImageButton) mActivity.findViewById(R.id.favoriteButton)).getDrawable()).getCreatedFromResId();
    }

    private static String startMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startStopsAtEachFailingCheck() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.start_esafemepro_not_compatible), startMessage());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.webViewContainer)).getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.miverel.esafemepro";
        companion.versionCode = 33;
        shadowOf(MainApp.context().getPackageManager()).installPackage(companion);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.start_licence_not_valid), startMessage());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.webViewContainer)).getChildCount());

        Context app = MainApp.context();
        assertEquals("website.xml", app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString(Global.WEBSITE_FILE, null));
        assertTrue(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).contains(Global.ESAFEMEPRO_SERVER));
    }

    @Test
    public void browseWithinTheRules() throws Exception {
        startBehindTheLicenceCheck("forbid");
        assertEquals("http://home.test/", shadowOf(currentWebView()).getLastLoadedUrl());

        type("www.site.test/page");
        assertEquals("http://www.site.test/page", shadowOf(currentWebView()).getLastLoadedUrl());
        assertEquals("http://www.site.test/page", ((EditText) mActivity.findViewById(R.id.urlEditText)).getText().toString());
        type("www.site.test/page");
        int entries = 0;
        for (SiteItem item : new HistoryList().getHistory()) {
            if (item.getUrl().equals("http://www.site.test/page")) entries++;
        }
        assertEquals(1, entries);

        // un lien suivi par la page passe aussi par les règles
        assertTrue(shadowOf(currentWebView()).getWebViewClient().shouldOverrideUrlLoading(currentWebView(), "http://games.test/"));
        assertEquals("http://www.site.test/page", shadowOf(currentWebView()).getLastLoadedUrl());
        assertEquals("No games here", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsOpenSelectAndClose() throws Exception {
        startBehindTheLicenceCheck("forbid");
        WebView first = currentWebView();
        type("first.test");
        shadowOf(first).getWebChromeClient().onReceivedTitle(first, "A first page with a long title");
        mActivity.findViewById(R.id.newTabButton).performClick();
        WebView second = currentWebView();
        assertEquals("http://home.test/", shadowOf(second).getLastLoadedUrl());

        mActivity.findViewById(R.id.tabsButton).performClick();
        ListView tabs = (ListView) mActivity.findViewById(R.id.tabsListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getChildCount());
        assertEquals("A first page with a...", ((TextView) tabs.getChildAt(0).findViewById(R.id.openSiteName)).getText().toString());
        assertEquals(mActivity.getString(R.string.new_tab), ((TextView) tabs.getChildAt(1).findViewById(R.id.openSiteName)).getText().toString());

        tabs.getChildAt(0).findViewById(R.id.openSiteName).performClick();
        assertSame(first, currentWebView());
        assertEquals("http://first.test", ((EditText) mActivity.findViewById(R.id.urlEditText)).getText().toString());
        assertEquals(View.GONE, tabs.getVisibility());

        tabs.getChildAt(0).findViewById(R.id.closeCross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, currentWebView());
        assertEquals(1, tabs.getAdapter().getCount());
    }

    @Test
    public void starAddsAndRemovesTheBookmark() throws Exception {
        startBehindTheLicenceCheck("forbid");
        type("fav.test");
        assertEquals(R.drawable.star_off, starImage());

        mActivity.findViewById(R.id.favoriteButton).performClick();
        assertTrue(new BookmarksList().isUrlExists("http://fav.test"));
        assertEquals(R.drawable.star_on, starImage());

        mActivity.findViewById(R.id.favoriteButton).performClick();
        assertFalse(new BookmarksList().isUrlExists("http://fav.test"));
        assertEquals(R.drawable.star_off, starImage());
    }

    @Test
    public void historyAndBookmarksFromTheMenu() throws Exception {
        startBehindTheLicenceCheck("forbid");
        type("seen.test");
        type("fav.test");
        mActivity.findViewById(R.id.favoriteButton).performClick();
        type("other.test");

        shadowOf(mActivity).clickMenuItem(R.id.menu_history);
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started).setup().get();
        ContextMenus.row((ListView) history.findViewById(R.id.historyListView), "http://seen.test").performClick();
        shadowOf(mActivity).receiveResult(started, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("http://seen.test", shadowOf(currentWebView()).getLastLoadedUrl());

        shadowOf(mActivity).clickMenuItem(R.id.menu_bookmarks);
        started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, started).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmarks_listView);
        View row = ContextMenus.row(list, "http://fav.test");
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(mActivity).receiveResult(started, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        assertEquals("http://fav.test", shadowOf(currentWebView()).getLastLoadedUrl());
        assertEquals(R.drawable.star_on, starImage());

        // une suppression dans les favoris met à jour l'étoile
        bookmarks = Robolectric.buildActivity(BookmarksActivity.class, started).setup().get();
        list = (ListView) bookmarks.findViewById(R.id.bookmarks_listView);
        ContextMenus.choose(ContextMenus.row(list, "http://fav.test"), bookmarks.getString(R.string.list_contextual_menu_delete_entry));
        shadowOf(mActivity).receiveResult(started, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        assertEquals(R.drawable.star_off, starImage());
    }

    @Test
    public void downloadsFollowTheRules() throws Exception {
        startBehindTheLicenceCheck("forbid");
        DownloadManager downloads = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(currentWebView()).getDownloadListener().onDownloadStart("http://www.site.test/file.pdf", "", "", "application/pdf", 10);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(mActivity.getString(R.string.download_forbidden), ShadowToast.getTextOfLatestToast());

        ServedRules.load(String.format(RULES, "authorize"));
        shadowOf(currentWebView()).getDownloadListener().onDownloadStart("http://www.site.test/file.pdf", "", "", "application/pdf", 10);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://www.site.test/file.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
