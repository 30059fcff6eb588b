/*
 * Holds one open browser tab for the tab list: an image resource id used as a placeholder, a name,
 * a description, the tab's WebView and an optional favicon.
 */
package com.miverel.esafeme.browser.main;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class NavSiteTab {

    private int mImage;
    private String mName;
    private String mDescription;
    private WebView mWebView;
    /**
     * Stays null until a favicon is set; while it is null the tab list adapter shows the image
     * resource, and afterwards it shows the scaled favicon.
     */
    private Bitmap mFavIcon = null;

    public NavSiteTab(int image, String name, String description, WebView webView ) {
        this.mImage = image;
        this.mName = name;
        this.mDescription = description;
        this.mWebView = webView;
    }

    public int getImage() {
        return mImage;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setFavIcon(Bitmap favIcon) {
        mFavIcon = favIcon;
    }

    public Bitmap getFavIcon() {
        return mFavIcon;
    }

}
