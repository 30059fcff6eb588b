/*
 * Provides one shared SQLite helper for the app database. When the database is first created, it
 * gets a bookmark table (id, url) and a history table (id, url, date). getInstance creates the
 * helper on its first call and returns the same object after that.
 */
package com.miverel.esafeme.browser.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {

    private static AppDbHelper sInstance;

    private static final String DATABASE_NAME = "app.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * synchronized so that two threads calling at the same moment cannot create two helpers.
     */
    public static synchronized AppDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDbHelper(context);
        }
        return sInstance;
    }

    // Constructor should be private to prevent direct instantiation.
    private AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE T_BOOKMARK ( id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE T_History ( id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, date TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

}
