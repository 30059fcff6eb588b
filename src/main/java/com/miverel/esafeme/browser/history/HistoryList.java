/*
 * Wraps HistoryDbMngt so callers can read, add and delete history rows without handling the
 * database connection: each method opens it, performs its operation, and closes it again. The
 * constructor loads all rows into mSitesList, and add appends there as well as to the table. size
 * and getHistory query the table afresh each time.
 */
package com.miverel.esafeme.browser.history;

import android.database.Cursor;

import com.miverel.esafeme.browser.app.MainApp;
import com.miverel.esafeme.browser.models.SiteItem;

import java.util.ArrayList;

public class HistoryList  {

	/**
	 * Created with the application context when the object is built.
	 */
	private HistoryDbMngt mDbSQLite = new HistoryDbMngt(MainApp.context());
	private ArrayList<SiteItem> mSitesList;

    public HistoryList() {
		this.mDbSQLite.open();
		this.mSitesList = new ArrayList<SiteItem>();
		Cursor cursor = this.mDbSQLite.getList();

		if (cursor.moveToFirst()) {
			do {
				SiteItem site = new SiteItem(0, "", "");
				site.setId(cursor.getInt(cursor.getColumnIndex(HistoryDbMngt.COL_ID)));
				site.setUrl(cursor.getString(cursor.getColumnIndex(HistoryDbMngt.COL_URL)));
				site.setDate(cursor.getString(cursor.getColumnIndex(HistoryDbMngt.COL_DATE)));
				this.mSitesList.add(site);
			} while (cursor.moveToNext());
		}
		cursor.close();
		this.mDbSQLite.close();
	}

		
	/**
	 * @return Le nombre d'entrée de l'historique
	 */
	public int size() {
		this.mDbSQLite.open();
		// Counts the rows in the table, not the entries in mSitesList.
		int entryCount = this.mDbSQLite.numberOfRows();
		this.mDbSQLite.close();
		
		return entryCount;
	}
	
	/**
	 * Ajout à la base de donnée
	 */
	public void add(SiteItem _site) {
		this.mDbSQLite.open();
		this.mSitesList.add(_site);
		this.mDbSQLite.add(_site);
		this.mDbSQLite.close();
	}	
	
	/**
	 * Suppression de la base de donnée
	 */
	public void delete() {
		this.mDbSQLite.open();
		this.mDbSQLite.clearTable();
		this.mDbSQLite.close();
	}

	/**
	 * Suppression d'un site à partir de son ID
	 */
	public void delete(int entry) {
		this.mDbSQLite.open();
		this.mDbSQLite.delete(entry);
		this.mDbSQLite.close();
	}

	/**
	 * Suppression d'un site
	 */
	public void delete(SiteItem _site) {
		this.mDbSQLite.open();
		// Deletes by the item's id, so the item must carry an id read from the table. An unfilled
		// id of 0 matches no autoincrement row, since those start at 1.
		this.mDbSQLite.delete(_site.getId());
		this.mDbSQLite.close();
	}


	/**
	 * Recuperation de tous les elements de la base de données
	 * @return Liste complete des entrees
	 */
    public ArrayList<SiteItem> getHistory() {
		// Builds a fresh list on every call, so it reflects changes made to the table since
		// construction.
		ArrayList<SiteItem> history = new ArrayList<SiteItem>();

		this.mDbSQLite.open();
		Cursor cursor = this.mDbSQLite.getList();

		if (cursor.moveToFirst()) {
			do {
				SiteItem site = new SiteItem();
				site.setId(cursor.getInt(cursor.getColumnIndex(HistoryDbMngt.COL_ID)));
				site.setUrl(cursor.getString(cursor.getColumnIndex(HistoryDbMngt.COL_URL)));
				site.setDate(cursor.getString(cursor.getColumnIndex(HistoryDbMngt.COL_DATE)));
                history.add(site);
			} while (cursor.moveToNext());
		}

		cursor.close();
		this.mDbSQLite.close();

		return history;
	}

	public boolean isSiteExists(SiteItem site) {
		int isExisting = 0;

		this.mDbSQLite.open();
		// findSite also writes the matching row's id into site.
		isExisting = this.mDbSQLite.findSite(site);
		this.mDbSQLite.close();

        return isExisting != 0;
    }

}
