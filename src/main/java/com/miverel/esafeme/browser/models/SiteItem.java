package com.miverel.esafeme.browser.models;

/**
 * Un site de l'historique ou des favoris : son id dans la table, son url et sa date ("yyyy-MM-dd").
 */
public class SiteItem {

    private int mId;
    private String mUrl;
    private String mDate;

    public SiteItem() {
        this(0, "", "");
    }

    public SiteItem(int id, String url, String date) {
        mId = id;
        mUrl = url;
        mDate = date;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }
}
