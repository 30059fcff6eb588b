package com.miverel.esafeme.browser.models;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

abstract public class dBTableMngt {
    // Pointer to database
    protected SQLiteDatabase mDb;	/* Note : this is the only object that must not be declared as private */

    /*---------------------------------------------------------------------------
    -- mAppDbHelper is a subclass of SqliteOpenHelper to create / update the app DB
    ---------------------------------------------------------------------------*/
    private AppDbHelper mAppDbHelper;

    public dBTableMngt (Context context) {
        mAppDbHelper = AppDbHelper.getInstance(context);
    }

    abstract protected String tableName();
    abstract protected String colId();

    public void open() {
        mDb = mAppDbHelper.getWritableDatabase();
    }

    public void openReadOnly() {
        mDb = mAppDbHelper.getReadableDatabase();
    }

    public void close() {
        mDb.close();
    }

    /**
     * @return Total number of records in the table
     */
    public int numberOfRows()
    {
        // executes an optimized SQL query to retrieve number of rows
        int numRows = (int) DatabaseUtils.queryNumEntries(mDb, tableName());
        return numRows;
    }

    public int clearTable() {
        return mDb.delete(tableName(), null, null);
    }

    public int delete(int id) {
        String where = colId() + " = ?";
        String whereArgs[] = {"" + id};
        return mDb.delete(tableName(), where, whereArgs);
    }

    public Cursor getList() {
        Cursor c = mDb.rawQuery("SELECT * FROM " + tableName(), null);
        return c;
    }
}
