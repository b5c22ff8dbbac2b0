/*
 * Stores pending report strings in one SQLite table so they outlive the process until uploaded:
 * callers insert rows, read them back oldest first with their ids, delete each row by id once
 * handled, and can raise a per-row attempt counter.
 */
package com.yy.udbauth.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the encrypted report records that could not be uploaded yet.
 */
public class DBLogManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "udbauth_log.db";
    private static final String TABLE = "log";

    public static class DataInfo {
        public long id;
        public String data;
    }

    public DBLogManager(Context context) {
        // Schema version 1; a change to the table here only reaches devices whose database is
        // created fresh.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // attempt_times defaults to 0, so insert need not set it; AUTOINCREMENT keeps ids of
        // deleted rows from being reused.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, attempt_times INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<DataInfo> queryAll() {
        List<DataInfo> infos = new ArrayList<DataInfo>();
        // Ordering by id returns rows in insertion order, and the getLong(0)/getString(1) reads
        // below depend on this two-column projection order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"id", "data"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                DataInfo info = new DataInfo();
                info.id = cursor.getLong(0);
                info.data = cursor.getString(1);
                infos.add(info);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return infos;
    }

    public void delete(long id) {
        // An id that no longer exists simply deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[] {Long.toString(id)});
    }

    public void increaseAttemptTimes(long id) {
        // The increment happens inside SQL, so no read-then-write is needed.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET attempt_times = attempt_times + 1 WHERE id = ?",
                new Object[] {id});
    }
}
