/*
 * SQLite helper for the device capability table keyed by gid. insertCapacity upserts one row per
 * gid, and queryCapacity runs caller-supplied SQL and appends each result row as a map from column
 * name to value. The schema is at version 1, and an upgrade drops and recreates the table,
 * discarding all stored capabilities.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

// 本地数据库: 设备能力集 lt_device_capacity(_gid, _capacity)
public class DBService extends SQLiteOpenHelper {
    private static final String DB_NAME = "lt_p2p.db";
    private static final String TABLE_CAPACITY = "lt_device_capacity";

    public DBService(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CAPACITY + " (_gid TEXT PRIMARY KEY, _capacity TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAPACITY);
        onCreate(db);
    }

    // 每个设备只保留一条
    public long insertCapacity(String gid, String capacity) {
        ContentValues values = new ContentValues();
        values.put("_gid", gid);
        values.put("_capacity", capacity);
        // CONFLICT_REPLACE on the gid primary key replaces the existing row, so inserting the same
        // gid twice keeps only the second capacity. The call returns the row id, or -1 on error.
        return getWritableDatabase().insertWithOnConflict(TABLE_CAPACITY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // 每行一个 Map, 键为列名
    public void queryCapacity(ArrayList<HashMap<String, Object>> out, String sql, String[] args) {
        // try-with-resources closes the cursor even when a read throws. Rows are appended to out,
        // which is never cleared, so earlier contents stay in front.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column is read as a string, so map values are Strings, or null for SQL
                    // NULL.
                    row.put(c.getColumnName(i), c.getString(i));
                }
                out.add(row);
            }
        }
    }
}
