package com.miverel.esafeme.browser.boomarks;

import android.database.Cursor;

import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.models.SiteItem;

import java.util.ArrayList;

/**
 * Every method opens the database and closes it before returning, so no connection is held between
 * calls.
 */
public class BookmarksList {

    private BookmarkDbMngt mDbSQLite;
    private ArrayList<SiteItem> mSitesList;

    /*
        Constructeur
        Lecture d'une table dans la BDD SQLite
     */
    public BookmarksList() {
        // Requires MainApp.onCreate to have run.
        mDbSQLite = new BookmarkDbMngt(MainApp.context());
        mDbSQLite.open();
        // Filled only here and by add(). Deletions touch only the table, and getBookmarksList()
        // rereads the table rather than using this list.
        mSitesList = new ArrayList<>();

        /*
            Chargement de la liste des Bookmarks
        */
        Cursor cursor = mDbSQLite.getList();
        if (cursor.moveToFirst()) {
            do {
                // Instanciation d'un objet 'SiteItem'
                SiteItem site = new SiteItem(0, "", "");

                // Chargement des propriétés de 'SiteItem'
                site.setId(cursor.getInt(cursor.getColumnIndex(BookmarkDbMngt.COL_ID)));
                site.setUrl(cursor.getString(cursor.getColumnIndex(BookmarkDbMngt.COL_URL)));

                // Ajout de l'objet 'site' dans liste
                mSitesList.add(site);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDbSQLite.close();
    }

    /**
     * @return le nombre de Bookmarks dans la Table
     */
    public int size() {
        mDbSQLite.open();
        int rows_number = mDbSQLite.numberOfRows();
        mDbSQLite.close();
        return rows_number;
    }

    public void add(SiteItem site) {
        mDbSQLite.open();
        mSitesList.add(site);
        // The table assigns a new id, but site keeps its old one, so deleting it by id right after
        // may miss the row.
        mDbSQLite.add(site);
        mDbSQLite.close();
    }

    public void delete() {
        mDbSQLite.open();
        mDbSQLite.clearTable();
        mDbSQLite.close();
    }

    public void delete(int siteId) {
        mDbSQLite.open();
        mDbSQLite.delete(siteId);
        mDbSQLite.close();
    }

    public void delete(SiteItem site) {
        mDbSQLite.open();
        // Needs the table id, as set by getBookmarksList or findSite.
        mDbSQLite.delete(site.getId());
        mDbSQLite.close();
    }

    public ArrayList<SiteItem> getBookmarksList() {
        ArrayList<SiteItem> list = new ArrayList<>();

        mDbSQLite.open();
        Cursor cursor = mDbSQLite.getList();
        if (cursor.moveToFirst()) {
            do {
                // Instanciation d'un objet 'SiteItem'
                SiteItem site = new SiteItem();

                // Chargement des propriétés de 'SiteItem'
                site.setId(cursor.getInt(cursor.getColumnIndex(BookmarkDbMngt.COL_ID)));
                site.setUrl(cursor.getString(cursor.getColumnIndex(BookmarkDbMngt.COL_URL)));

                // Ajout de l'objet 'site' dans liste
                list.add(site);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mDbSQLite.close();

        return list;
    }

    /**
     * Cherche une site donné dans la Table
     * @return true si le site trouvé, sinon false
     */
    public boolean isSiteExists(SiteItem site) {
        mDbSQLite.open();
        // Also writes the first matching id into site.
        int sites_find = mDbSQLite.findSite(site);
        mDbSQLite.close();

        // True for one match or more, under LIKE matching rules.
        return sites_find != 0;
    }

    /**
     * Cherche une URL donnée dans la Table
     * @param url adresse à rechercher
     * @return true si l'url trouvée, sinon false
     */
    public boolean isUrlExists(String url) {
        // A throwaway item: the id findSite writes into it is discarded.
        SiteItem site = new SiteItem();
        site.setUrl(url);

        return isSiteExists(site);
    }
}
