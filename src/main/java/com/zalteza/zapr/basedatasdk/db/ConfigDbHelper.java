package com.zalteza.zapr.basedatasdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteza.zapr.basesdk.Log;

/**
 * Persistent key/value store of the Data SDK's settings. Every value is stored as its string form
 * and parsed back by the opt methods, which return the given default for a missing or unparsable
 * value.
 */
public class ConfigDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "ConfigDbHelper";
    private static final String DATABASE_NAME = "zapr_data_sdk_config.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONFIG = "data_sdk_config";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    private static ConfigDbHelper instance;

    private ConfigDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized ConfigDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores String.valueOf(value) under key, replacing any earlier value.
     *
     * @return the row id, or -1 on failure
     */
    public long put(String key, Object value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_KEY, key);
            contentValues.put(COLUMN_VALUE, String.valueOf(value));
            return getWritableDatabase().insertWithOnConflict(TABLE_CONFIG, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "put: Error while storing " + key + " due to - " + e.getMessage());
            Log.printStackTrace(e);
            return -1;
        }
    }

    public String optString(String key, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_CONFIG, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?",
                    new String[]{key}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "optString: Error while reading " + key + " due to - " + e.getMessage());
            Log.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    public int optInt(String key, int defaultValue) {
        try {
            String value = optString(key, null);
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e(TAG, "optInt: " + key + " is not an int");
            return defaultValue;
        }
    }

    public long optLong(String key, long defaultValue) {
        try {
            String value = optString(key, null);
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e(TAG, "optLong: " + key + " is not a long");
            return defaultValue;
        }
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        String value = optString(key, null);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return true when a record was deleted
     */
    public boolean deleteRecordFromDb(String key) {
        try {
            return getWritableDatabase().delete(TABLE_CONFIG, COLUMN_KEY + " = ?", new String[]{key}) > 0;
        } catch (Exception e) {
            Log.e(TAG, "deleteRecordFromDb: Error while deleting " + key + " due to - " + e.getMessage());
            Log.printStackTrace(e);
            return false;
        }
    }
}
