package com.miverel.esafeme.browser.boomarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miverel.esafeme.browser.models.SiteItem;
import com.miverel.esafeme.browser.models.dBTableMngt;

/**
 * Table of bookmarks, each row an autoincrement id and a URL. BookmarksList opens the connection
 * before each call and closes it after.
 */
public class BookmarkDbMngt extends dBTableMngt {

    // TABLE
    private static final String TABLE_NAME = "T_BOOKMARK";

    // TABLE Columns
    public static final String COL_ID  = "id";
    /**
     * Never null, per the NOT NULL in CREATE_TABLE. AUTOINCREMENT ids are not reused after a row
     * is deleted.
     */
    public static final String COL_URL = "url";

    // TABLE SQL CREATE SQL STATEMENT
    public static final String CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + " ( " +
            COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COL_URL + " TEXT NOT NULL" +
            ");";

    public BookmarkDbMngt(Context context) {
        super(context);
    }

    /**
     * @return le nom de la Table
     */
    @Override
    protected String tableName() {
        return TABLE_NAME;
    }

    /**
     * @return le nom de la colonne 'ID'
     */
    @Override
    protected String colId() {
        return COL_ID;
    }

    /**
     * Ajoute un Bookmark dans la Table
     * @param bookmark Bookmark à ajouter
     * @return id de la ligne insérée
     */
    public long add(Bookmark bookmark) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_URL, bookmark.getUrl());

        return mDb.insert(TABLE_NAME, null, newValues);
    }

    /**
     * Only the URL is stored; the id of newBookmark is ignored and the table assigns a new one.
     */
    public long add(SiteItem newBookmark) {
        ContentValues newValues = new ContentValues();
        newValues.put(COL_URL, newBookmark.getUrl());

        return mDb.insert(TABLE_NAME, null, newValues);
    }

    public int update(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put(COL_URL, bookmark.getUrl());

        // Quelle ligne mettre à jour selon son id
        String where = COL_ID + " = ?";
        // Only the URL changes; the row is matched by id.
        String[] whereArgs = {String.valueOf(bookmark.getId())};

        return mDb.update(TABLE_NAME, values, where, whereArgs);
    }

    public int delete(Bookmark bookmark) {
        // Quelle ligne supprimer selon son id
        String where = COL_ID + " = ?";
        String[] whereArgs = {String.valueOf(bookmark.getId())};

        return mDb.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * Obtient une ligne d'un Bookmark
     * @param rowId id du Bookmark
     * @return Bookmark
     */
    public Bookmark getBookmark(int rowId) {
        // Returned as is, with id 0 and an empty URL, when no row has rowId, so callers never get
        // null.
        Bookmark bookmark = new Bookmark(0, "");

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + "=" + rowId;
        Cursor cursor = mDb.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            String url = cursor.getString(cursor.getColumnIndex(COL_URL));

            bookmark.setId(id);
            bookmark.setUrl(url);
        }
        cursor.close();
        return bookmark;
    }

    /**
     * Obtient un curseur pointant sur tous les Bookmarks
     * @return curseur pointant sur tous les Bookmarks
     */
    public Cursor getBookmarks() {
        // The caller owns this cursor and must close it.
        return mDb.rawQuery("SELECT * FROM " + TABLE_NAME, null);
    }

    /**
     * Cherche un Bookmark dans la Table
     * @param site Bookmark à rechercher
     * @return nombre de sites correspondant à la recherche
     */
    public int findSite(SiteItem site) {
        // The URL is the LIKE pattern, so ASCII matching ignores case and any % or _ in it act as
        // wildcards.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_URL + " LIKE ?";
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(site.getUrl())});

        // Si une correspondance
        int site_found = 0;
        if (cursor.moveToFirst()) {
            // On attribue au site l'id du Bookmark trouvé
            int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            // Writes the first match's id into the argument, so site can then be deleted by id.
            site.setId(id);

            // On attribue à la variable 'site_found', le nombre de Bookmarks trouvés
            site_found = cursor.getCount();
        }
        cursor.close();

        return site_found;
    }
}
