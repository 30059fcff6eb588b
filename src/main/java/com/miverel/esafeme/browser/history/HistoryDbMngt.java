/*
 * Reads and writes the T_History table, which stores one row per visited URL with a text date. All
 * access goes through the handle mDb inherited from dBTableMngt. HistoryList opens that handle
 * before each call and closes it afterwards, so these methods assume an open database.
 */
package com.miverel.esafeme.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miverel.esafeme.browser.models.SiteItem;
import com.miverel.esafeme.browser.models.dBTableMngt;

public class HistoryDbMngt extends dBTableMngt {
	//Database
	public final static String TABLE_NAME = "T_History";
	public final static String COL_ID = "id";
	public final static String COL_URL = "url";
	public final static String COL_DATE = "date";

	/**
	 * Dates are stored as text; HistoryActivityModel parses them with the yyyy-MM-dd pattern.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_URL + " TEXT NOT NULL, " + COL_DATE + " TEXT NOT NULL);";

    public HistoryDbMngt(Context context) {
    	super(context);
    }
    
    /**
     * Hooks that give the dBTableMngt base this table's id column and name.
     */
    protected String colId() {
    	return COL_ID;
    }
	
	protected String tableName() {
		return TABLE_NAME;
	}

    // Ajout d'un site
    public long add(SiteItem site) {
        ContentValues values = new ContentValues();
        values.put(COL_URL, site.getUrl());
        values.put(COL_DATE, site.getDate());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return this.mDb.insert(TABLE_NAME, null, values);
    }

    // Mise à jour d'un site
    public int update(SiteItem site) {
        // Only the URL is rewritten; the row's stored date is left unchanged.
        ContentValues values = new ContentValues();
        values.put(COL_URL, site.getUrl());

        String where = COL_ID + " = ?";
		String[] whereArgs = {site.getId() + ""};
		// Returns the number of rows changed, which is 0 when no row has that id.
		return this.mDb.update(TABLE_NAME, values, where, whereArgs);
    }

    // Suppression d'un site à partir de son ID
    public int delete(int id) {
        String where = COL_ID + " = ?";
		String[] whereArgs = {id + ""};
		return this.mDb.delete(TABLE_NAME, where, whereArgs);
    }

    // Suppression d'un site à partir de son url
    public int deleteByUrl(String url) {
        // Removes every row with this exact URL, whatever its date, and returns the count.
        String where = COL_URL + " = ?";
        String[] whereArgs = {url + ""};
        return this.mDb.delete(TABLE_NAME, where, whereArgs);
    }

    // Suppression d'un site à partir de sa date
    public int deleteByDate(String date) {
        String where = COL_DATE + " = ?";
        String[] whereArgs = {date + ""};
        return this.mDb.delete(TABLE_NAME, where, whereArgs);
    }
    
    public SiteItem getSite(int id) {
		// When no row matches, this placeholder with id 0 and empty strings is returned instead of
		// null.
		SiteItem site = new SiteItem(0, "", "");
		Cursor cursor = this.mDb.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + '=' + id, null);
		if (cursor.moveToFirst()) {
			site.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
			site.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
			site.setDate(cursor.getString(cursor.getColumnIndex(COL_DATE)));
		}
		cursor.close();

		return site;
	}

	/**
	 * Because LIKE is used, % and _ in the URL or date act as wildcards, and SQLite's LIKE ignores
	 * ASCII case. On a match, the first row's id is written into the passed item. The result is
	 * the number of matching rows, so 0 means not found.
	 */
	public int findSite(SiteItem site) {
		String req = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COL_URL + " LIKE ? AND " + COL_DATE + " LIKE ?";
		String[] reqArgs = {String.valueOf(site.getUrl()), String.valueOf(site.getDate())};
								
		Cursor cursor = this.mDb.rawQuery(req, reqArgs);
		int nbResult = 0;

		if (cursor.moveToFirst()) {
            site.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
			nbResult = cursor.getCount();
		}

		cursor.close();
		return nbResult;
	}

}
