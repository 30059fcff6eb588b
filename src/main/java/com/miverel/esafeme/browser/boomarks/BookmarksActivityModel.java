/*
 * Forwards each bookmark call from BookmarksActivity to one BookmarksList.
 */
package com.miverel.esafeme.browser.boomarks;

import android.content.Intent;

import com.miverel.esafeme.browser.models.SiteItem;

import java.util.List;

public class BookmarksActivityModel {

    /**
     * Built with the model, so the bookmark table is read as soon as the activity creates it.
     */
    private BookmarksList mBookmarksList = new BookmarksList();

    /*
     * Constructeur
     */
    public BookmarksActivityModel(Intent intent) {

    }

    public void add(SiteItem site) {
        mBookmarksList.add(site);
    }

    public void delete(SiteItem site) {
        mBookmarksList.delete(site);
    }

    public void deleteAll() {
        mBookmarksList.delete();
    }

    /*
        Renvoie une liste d'objet SiteItem
    */
    public List<SiteItem> getList() {
        // Each call queries the table again and builds a new list.
        return mBookmarksList.getBookmarksList();
    }
}
