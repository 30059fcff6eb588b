package com.miverel.esafeme.browser.boomarks;

import com.miverel.esafeme.browser.models.SiteItem;

/**
 * Un favori : un site sans date.
 */
public class Bookmark extends SiteItem {

    public Bookmark(int id, String url) {
        super(id, url, "");
    }
}
