package com.miverel.esafeme.browser.history;

import com.miverel.esafeme.browser.models.SiteItem;

import java.util.ArrayList;

/**
 * Groupe de l'historique (aujourd'hui, semaine dernière, précédent) et ses entrées
 */
public class HistoryGroup {

    private long mId;
    private String mName;
    private String mDescription;
    private ArrayList<SiteItem> mItemList = new ArrayList<SiteItem>();

    public HistoryGroup(long id, String name, String description) {
        mId = id;
        mName = name;
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<SiteItem> getItemList() {
        return mItemList;
    }

    public void setItemList(ArrayList<SiteItem> itemList) {
        mItemList = itemList;
    }

    public void clearList() {
        mItemList.clear();
    }
}
