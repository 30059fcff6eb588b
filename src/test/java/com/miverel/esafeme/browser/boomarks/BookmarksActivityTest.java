package com.miverel.esafeme.browser.boomarks;

import android.view.View;
import android.widget.ListView;

import com.miverel.esafeme.browser.ContextMenus;
import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.app.Global;
import com.miverel.esafeme.browser.models.AppDbHelper;
import com.miverel.esafeme.browser.models.SiteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    private BookmarksActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        // Une base neuve par test : le singleton garderait celle du test précédent
        ReflectionHelpers.setStaticField(AppDbHelper.class, "sInstance", null);
        BookmarksList bookmarks = new BookmarksList();
        bookmarks.add(new SiteItem(0, "http://one.test/", ""));
        bookmarks.add(new SiteItem(0, "http://two.test/", ""));
        bookmarks.add(new SiteItem(0, "http://three.test/", ""));

        mActivity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.bookmarks_listView);
    }

    @Test
    public void tapReturnsTheUrl() {
        assertEquals(3, mList.getAdapter().getCount());

        View row = ContextMenus.row(mList, "http://two.test/");
        mList.performItemClick(row, mList.getPositionForView(row), 0);

        assertTrue(mActivity.isFinishing());
        assertEquals(Global.BOOKMARKS_REQUEST_CODE, shadowOf(mActivity).getResultCode());
        assertEquals("http://two.test/", shadowOf(mActivity).getResultIntent().getStringExtra(BookmarksActivity.URL_SELECTED));
    }

    @Test
    public void contextMenuDeletesOneOrAll() {
        ContextMenus.choose(ContextMenus.row(mList, "http://two.test/"), mActivity.getString(R.string.list_contextual_menu_delete_entry));

        assertEquals(2, mList.getAdapter().getCount());
        assertEquals(2, new BookmarksList().size());
        assertTrue(new BookmarksList().isUrlExists("http://three.test/"));
        assertEquals(Global.UPDATE_FAVORITE_BUTTON_REQUEST_CODE, shadowOf(mActivity).getResultCode());

        ContextMenus.choose(ContextMenus.row(mList, "http://one.test/"), mActivity.getString(R.string.list_contextual_menu_delete_all));

        assertEquals(0, new BookmarksList().size());
        assertTrue(mActivity.isFinishing());
        assertEquals(Global.UPDATE_FAVORITE_BUTTON_REQUEST_CODE, shadowOf(mActivity).getResultCode());
    }
}
