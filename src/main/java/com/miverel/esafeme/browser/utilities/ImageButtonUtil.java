/*
 * Sets an image button's picture from a resource looked up by name and type in the app's own
 * package, picking the call by API level: setImageResource from Jelly Bean on, otherwise a
 * drawable loaded through the resources.
 */
package com.miverel.esafeme.browser.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.ImageButton;

public class ImageButtonUtil {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void changeImage(ImageButton imageButton, Context context, String resourceName, String resourceType)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageButton.setImageResource(context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName() ));

        } else {
            imageButton.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName())));
        }
    }
}
