package com.miverel.esafeme.browser.history;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.miverel.esafeme.browser.ContextMenus;
import com.miverel.esafeme.browser.R;
import com.miverel.esafeme.browser.models.AppDbHelper;
import com.miverel.esafeme.browser.models.SiteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private HistoryActivity mActivity;
    private ExpandableListView mList;

    private static String daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    @Before
    public void setUp() {
        // Une base neuve par test : le singleton garderait celle du test précédent
        ReflectionHelpers.setStaticField(AppDbHelper.class, "sInstance", null);
        HistoryList history = new HistoryList();
        history.add(new SiteItem(0, "http://today.test/", daysAgo(0)));
        history.add(new SiteItem(0, "http://today2.test/", daysAgo(0)));
        history.add(new SiteItem(0, "http://week.test/", daysAgo(3)));
        history.add(new SiteItem(0, "http://old.test/", daysAgo(30)));

        mActivity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        mList = (ExpandableListView) mActivity.findViewById(R.id.historyListView);
    }

    private String text(int id) {
        return mActivity.getString(id);
    }

    @Test
    public void entriesAreGroupedByDate() {
        ExpandableListAdapter adapter = mList.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals(text(R.string.history_group_today), ((HistoryGroup) adapter.getGroup(0)).getName());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("http://week.test/", ((SiteItem) adapter.getChild(1, 0)).getUrl());
        assertEquals("http://old.test/", ((SiteItem) adapter.getChild(2, 0)).getUrl());
        // le groupe du jour est ouvert
        ContextMenus.row(mList, "http://today.test/");
    }

    @Test
    public void tapReturnsTheUrl() {
        ContextMenus.row(mList, "http://today2.test/").performClick();

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(mActivity).getResultCode());
        assertEquals("http://today2.test/", shadowOf(mActivity).getResultIntent().getStringExtra(HistoryActivity.URL_SELECTED));
    }

    @Test
    public void contextMenuDeletesAnEntryAGroupOrAll() {
        ContextMenus.choose(ContextMenus.row(mList, "http://today.test/"), text(R.string.list_contextual_menu_delete_entry));
        assertEquals(1, mList.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(3, new HistoryList().size());

        ContextMenus.choose(ContextMenus.row(mList, text(R.string.history_group_last_week)), text(R.string.list_contextual_menu_delete_group));
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(2, new HistoryList().size());

        // un titre égal au texte du menu, mais une autre chaîne
        ContextMenus.row(mList, text(R.string.history_group_previous)).performLongClick();
        mActivity.onContextItemSelected(new RoboMenuItem().setTitle(new String(text(R.string.list_contextual_menu_delete_group))));
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(2));
        assertEquals(1, new HistoryList().size());

        ContextMenus.choose(ContextMenus.row(mList, text(R.string.history_group_previous)), text(R.string.list_contextual_menu_delete_all));
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(2));
        assertEquals(0, new HistoryList().size());
    }
}
