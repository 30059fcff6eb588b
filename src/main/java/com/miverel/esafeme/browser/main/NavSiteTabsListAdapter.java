/*
 * Builds the rows of the open-tabs list from a list of NavSiteTab objects, showing each tab's
 * favicon or placeholder image and a shortened name. Tapping the name or the image asks
 * MainActivity to select that tab, and tapping the cross asks it to delete the tab, in both cases
 * by list position. notifyChange must be called after the list changes so the rows, and the
 * positions they captured, are rebuilt.
 */
package com.miverel.esafeme.browser.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miverel.esafeme.browser.R;

import java.util.List;

public class NavSiteTabsListAdapter extends ArrayAdapter<NavSiteTab> {
    int mLayoutId;
    MainActivity mMainActivity;
    List<NavSiteTab> mNavSitesList;

    public NavSiteTabsListAdapter(MainActivity activity, int layoutId, List<NavSiteTab> navSitesList) {
        super(activity, layoutId, navSitesList);
        this.mMainActivity = activity;
        this.mLayoutId = layoutId;
        this.mNavSitesList = navSitesList;
    }

    @Override
    public @NonNull View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater lf = LayoutInflater.from(mMainActivity);

        // A new row is inflated on every call; convertView is not reused.
        convertView = lf.inflate(mLayoutId, null, false);

        TextView siteName = (TextView) convertView.findViewById(R.id.openSiteName);
        ImageButton closeCross = (ImageButton) convertView.findViewById(R.id.closeCross);
        ImageButton siteImage = (ImageButton) convertView.findViewById(R.id.tabList_siteImage);

        NavSiteTab navSite = mNavSitesList.get(position);

        // The placeholder's bitmap gives the size the favicon is scaled to, so a 48x48 drawable
        // makes any favicon 48x48. The cast requires the resource to be a bitmap drawable.
        Bitmap b = ((BitmapDrawable) mMainActivity.getResources().getDrawable(navSite.getImage())).getBitmap();
        int imgWidth = b.getWidth();
        int imgHeight = b.getHeight();

        siteImage.setBackground(mMainActivity.getResources().getDrawable(navSite.getImage()));
        if(navSite.getFavIcon() != null) {
            // Clearing the background stops the placeholder from showing behind the favicon.
            siteImage.setBackgroundResource(0);
            siteImage.setImageBitmap(Bitmap.createScaledBitmap(navSite.getFavIcon(), imgWidth, imgHeight, false));
        }

        // Names under 20 characters are shown whole. Longer names keep their first 19 characters
        // plus "...", so a 25-character name is shown as 22 characters.
        if (navSite.getName().length() < 20) {
            siteName.setText(navSite.getName());
        } else {
            siteName.setText(navSite.getName().substring(0, 20 - 1) + "...");
        }

        // position is captured when the row is bound, so it stays correct only if the rows are
        // rebuilt after every change to the list.
        closeCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMainActivity.deleteSiteTab(position);
            }
        });

        siteImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMainActivity.selectSiteTab(position, true);
            }
        });

        siteName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMainActivity.selectSiteTab( position, true );
            }
        });

        return convertView;
    }

    public void notifyChange() {
        notifyDataSetChanged();
    }
}
