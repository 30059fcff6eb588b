package com.miverel.esafeme.browser;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: long-presses a row of a list, as a user does, and chooses an entry of the context
 * menu that opens.
 */
public class ContextMenus {

    public static void choose(View row, String title) {
        row.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.equals(entries.getAdapter().getItem(i).toString())) {
                entries.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No context menu entry " + title);
    }

    /**
     * @return the row of the list that shows this text
     */
    public static View row(ViewGroup list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No row " + text);
    }
}
