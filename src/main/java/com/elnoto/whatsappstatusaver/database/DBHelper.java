package com.elnoto.whatsappstatusaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores, per app name and day, how many notifications were shown and the next time (minutes
 * since midnight) another one may be shown. All values are kept as TEXT.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "notif_log";
    private static final String COL_APP = "app";
    private static final String COL_DAY = "day";
    private static final String COL_COUNT = "count";
    private static final String COL_TIME = "time";

    private static final String WHERE_APP_DAY = COL_APP + " = ? AND " + COL_DAY + " = ?";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COL_APP + " TEXT NOT NULL, "
                + COL_DAY + " TEXT NOT NULL, "
                + COL_COUNT + " TEXT, "
                + COL_TIME + " TEXT, "
                + "PRIMARY KEY (" + COL_APP + ", " + COL_DAY + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns the notification count for the given app and day, or "0" when there is no row.
     */
    public String notifCount(String app, String day) {
        return readColumn(COL_COUNT, app, day, "0");
    }

    /**
     * Returns the next allowed time for the given app and day, or "0" when there is no row.
     */
    public String notifTime(String app, String day) {
        return readColumn(COL_TIME, app, day, "0");
    }

    /**
     * Returns true when a row exists for the given app and day.
     */
    public boolean checkDate(String app, String day) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COL_APP}, WHERE_APP_DAY,
                new String[]{app, day}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a row, replacing any existing row for the same app and day.
     */
    public void insertData(String app, String count, String day, String time) {
        ContentValues values = new ContentValues();
        values.put(COL_APP, app);
        values.put(COL_DAY, day);
        values.put(COL_COUNT, count);
        values.put(COL_TIME, time);
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the notification count for the given app and day.
     */
    public void updateCount(String app, String day, String count) {
        updateColumn(COL_COUNT, count, app, day);
    }

    /**
     * Sets the next allowed time for the given app and day.
     */
    public void updateTime(String app, String day, String time) {
        updateColumn(COL_TIME, time, app, day);
    }

    private void updateColumn(String column, String value, String app, String day) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE_NAME, values, WHERE_APP_DAY, new String[]{app, day});
    }

    private String readColumn(String column, String app, String day, String fallback) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{column}, WHERE_APP_DAY,
                new String[]{app, day}, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return fallback;
        } finally {
            cursor.close();
        }
    }
}
