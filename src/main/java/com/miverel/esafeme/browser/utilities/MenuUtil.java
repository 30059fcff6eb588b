/*
 * Puts an icon into a menu item's title by prefixing the text with a placeholder character and
 * covering that one character with an image span, built either from a bitmap or from a drawable
 * resource.
 */
package com.miverel.esafeme.browser.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;

public class MenuUtil {
    public static void setItemTitle(Context context, MenuItem menuItem, Bitmap icon, CharSequence title) {
        SpannableStringBuilder builder = new SpannableStringBuilder("*" + title);
        ImageSpan imageSpan = new ImageSpan(context, icon);
        // Index 0 to 1 is the placeholder "*"; exclusive-exclusive keeps the span from growing
        // when text is inserted at its edges. Here the icon sits directly against the title text.
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(builder);
    }
    public static void setItemTitle(Context context, MenuItem menuItem, int resourceIcon, CharSequence title) {
        SpannableStringBuilder builder = new SpannableStringBuilder("*" + title);
        ImageSpan imageSpan = new ImageSpan(context, resourceIcon);
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(builder);
    }
    public static void setIconInTitle(Context context, MenuItem menuItem, int resourceIcon) {
        // Reuses the item's current title and puts a space between the icon and that text.
        SpannableStringBuilder builder = new SpannableStringBuilder("*" + " " + menuItem.getTitle());
        ImageSpan imageSpan = new ImageSpan(context, resourceIcon);
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(builder);
    }
}
