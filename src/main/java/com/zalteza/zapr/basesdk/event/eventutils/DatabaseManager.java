/*
 * Keeps the base SDK's SQLite database behind one process-wide SQLiteOpenHelper. The config table
 * stores every value as text next to the name of its DATA_TYPE, and a write replaces any row of
 * the same key. The events table is filled by EventsManager, and EventHandler reads it and then
 * clears it. Event rows are only appended and later deleted by row id, so deleteEvents depends on
 * the _id that getEvents reads back. onCreate builds both tables together at schema version 1.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteza.zapr.basesdk.event.datamodels.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The base SDK's database: the "zapr_base_config" key/value table that BaseConfigContentProvider
 * serves (one row per key, tagged with a DATA_TYPE name) and the "zapr_events" table that
 * EventsManager fills and EventHandler uploads.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * putRecord and updateBaseConfigRecord write these constant names into the data_type column,
     * so renaming a constant changes which stored rows match it.
     */
    public enum DATA_TYPE {
        STRING, DOUBLE, FLOAT, INT, BOOLEAN, LONG
    }

    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        // The file is opened or created lazily, on the first getWritableDatabase or
        // getReadableDatabase call, and not in this constructor.
        super(context, "zapr_base.db", null, 1);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps only the application context, and any later call ignores its
            // context argument.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, which is what lets putRecord's CONFLICT_REPLACE swap the whole row for a
        // key instead of adding a second row.
        db.execSQL("CREATE TABLE zapr_base_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE NOT NULL, value TEXT, data_type TEXT)");
        // This column order fixes the positions that getEvents reads: 0 _id, 1 event, 2 action, 3
        // critical, 4 timestamp, 5 data.
        db.execSQL("CREATE TABLE zapr_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, action TEXT, critical INTEGER, timestamp INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Case-sensitive, like DATA_TYPE.valueOf.
     */
    public static boolean doesEnumContainType(String type) {
        for (DATA_TYPE dataType : DATA_TYPE.values()) {
            if (dataType.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public long put(String key, String value) {
        return putRecord(key, value, DATA_TYPE.STRING);
    }

    /**
     * Numbers are stored as their String.valueOf text. For example, put("k", 1.5) stores "1.5"
     * tagged DOUBLE, and put("k", true) stores "true" tagged BOOLEAN.
     */
    public long put(String key, double value) {
        return putRecord(key, String.valueOf(value), DATA_TYPE.DOUBLE);
    }

    public long put(String key, float value) {
        return putRecord(key, String.valueOf(value), DATA_TYPE.FLOAT);
    }

    public long put(String key, int value) {
        return putRecord(key, String.valueOf(value), DATA_TYPE.INT);
    }

    public long put(String key, boolean value) {
        return putRecord(key, String.valueOf(value), DATA_TYPE.BOOLEAN);
    }

    public long put(String key, long value) {
        return putRecord(key, String.valueOf(value), DATA_TYPE.LONG);
    }

    /**
     * Replaces any row of the same key and returns the new row id, or -1 on failure.
     */
    private long putRecord(String key, String value, DATA_TYPE dataType) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("data_type", dataType.name());
        // On a duplicate key, REPLACE deletes the old row and inserts a new one. With
        // AUTOINCREMENT, the replacing row therefore gets a fresh _id.
        return getWritableDatabase().insertWithOnConflict("zapr_base_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean deleteBaseConfigRecordFromDb(String key) {
        // Returns true only when a row matched, so a key that was never stored gives false.
        return getWritableDatabase().delete("zapr_base_config", "key=?", new String[]{key}) > 0;
    }

    public int updateBaseConfigRecord(DATA_TYPE dataType, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("data_type", dataType.name());
        // Returns the number of rows changed. Unlike put, this never creates a row, so an absent
        // key gives 0.
        return getWritableDatabase().update("zapr_base_config", values, "key=?", new String[]{key});
    }

    public long insertEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("event", event.event);
        values.put("action", event.action);
        // critical is stored as 1 or 0, and that is the value getEvents selects on through its
        // critical=? argument.
        values.put("critical", event.critical ? 1 : 0);
        values.put("timestamp", event.timestamp);
        values.put("data", event.data);
        // Returns the new row id, or -1 when the insert fails. The Event passed in keeps its id of
        // 0.
        return getWritableDatabase().insert("zapr_events", null, values);
    }

    /**
     * The stored critical or non-critical events, oldest first.
     */
    public List<Event> getEvents(boolean critical) {
        List<Event> events = new ArrayList<>();
        // Passing a null projection returns every column in table order. Sorting by the
        // AUTOINCREMENT _id gives the order in which the rows were inserted.
        Cursor cursor = getReadableDatabase().query("zapr_events", null, "critical=?",
                new String[]{critical ? "1" : "0"}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                events.add(new Event(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3) == 1, cursor.getLong(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void deleteEvents(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();
        for (Event event : events) {
            // Deletes one row per event by its id. Rows inserted after the list was read are
            // untouched and stay for the next upload.
            db.delete("zapr_events", "_id=?", new String[]{String.valueOf(event.id)});
        }
    }
}
