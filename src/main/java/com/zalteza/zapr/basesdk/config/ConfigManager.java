/*
 * Writes key-value configuration rows through the base config content provider, using one shared
 * instance that keeps the application context in a static field. getInstance must be called with a
 * non-null context before the other methods can reach the provider. The location-access flag is
 * written on a lazily created single background thread, while generic inserts and deletes run on
 * the caller's thread. Every write catches and logs any Throwable, so callers never see failures.
 */
package com.zalteza.zapr.basesdk.config;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that stores base configuration values through the base config content provider.
 */
public class ConfigManager {

    public static String TAG = "ConfigManager";

    /**
     * Created at most once, by getInstance under mutex, and never reset in this class.
     */
    private static ConfigManager configManager;
    /**
     * Static so that instance methods read the context set by the constructor; the application
     * context is kept rather than the caller's, so no short-lived context is held.
     */
    private static Context mContext;
    private static final Object mutex = new Object();
    /**
     * Null until the first startAsync call, then reused so later async writes run one at a time in
     * submission order.
     */
    protected ExecutorService executorService;

    /**
     * Keeps the application context of the given context
     *
     * @param context
     *            Application context
     */
    private ConfigManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the instance of the config manager
     *
     * @param context
     *            Application context
     * @return ConfigManager
     */
    public static ConfigManager getInstance(Context context) {

        // A null context yields null rather than an instance, so callers must check the result.
        if (context == null)
            return null;

        // The outer check skips locking once the instance exists; the inner check under mutex
        // stops two threads that both saw null from each creating one. Later calls ignore their
        // context argument and return the first instance.
        if (configManager == null) {
            synchronized (mutex) {
                if (configManager == null) {
                    configManager = new ConfigManager(context.getApplicationContext());
                }
            }
        }

        return configManager;
    }


    public void saveLocationAccessToDb(final boolean enable) {

        try {
            // Returns silently if getInstance has not yet built the instance, so no row is
            // written.
            if(configManager == null || mContext == null)
                return;

            // The insert runs on the background thread, so this method returns before the row
            // exists and the result URI is only logged.
            startAsync(new Runnable() {
                @Override
                public void run() {
                    insertLocationAccessValueToDb(enable);
                }
            });
        }catch (Throwable exception){
            Log.e(TAG,exception.getMessage());
            Log.printStackTrace(exception);
        }

    }

    private void insertLocationAccessValueToDb(boolean enable) {

        try {
            final ContentValues contentValues = new ContentValues();
            // data_type holds the enum constant's name, for example "BOOLEAN", telling readers of
            // the row how to interpret value.
            contentValues.put("data_type",  DatabaseManager.DATA_TYPE.BOOLEAN.name());
            contentValues.put("key", "location_access");
            contentValues.put("value", enable);


            // The returned URI is used only for logging; nothing here checks whether the insert
            // succeeded.
            Uri resultUri = mContext.getContentResolver().insert(BaseConfigContentProvider.getContentUri(mContext),
                    contentValues );

            Log.d(TAG, "saveLocationAccess resultUri: " + resultUri);
            new Log(mContext,TAG).writeLogToFile(TAG,"location access value saved to db "+resultUri);

        } catch (Throwable exception) {
            Log.printStackTrace(exception);
        }
    }

    public void insertBaseConfigIntoDb(String key, Object value, String dataType) {

        try {

            final ContentValues contentValues = new ContentValues();
            contentValues.put("key", key);

            // Only String, Integer, Boolean, Float and Long are stored; any other type, or null,
            // leaves out the value column and inserts a row with just key and data_type. dataType
            // is stored as given and not checked against the value's type.
            if(value instanceof String)
                contentValues.put("value", (String)value);
            else if (value instanceof Integer)
                contentValues.put("value", (Integer) value);
            else if(value instanceof Boolean)
                contentValues.put("value", (Boolean) value);
            else if(value instanceof Float)
                contentValues.put("value", (Float) value);
            else if(value instanceof Long)
                contentValues.put("value", (Long) value);

            contentValues.put("data_type",
                    dataType);

            // Unlike saveLocationAccessToDb, this runs on the caller's thread and reads mContext
            // directly, so the instance must already have been constructed.
            Uri resultUri = mContext.getContentResolver().insert(BaseConfigContentProvider.getContentUri(mContext),
                    contentValues );

            Log.v(TAG, "Insert: Key: "+ key + " URI:+ " + resultUri);

        } catch (Throwable exception) {
            Log.printStackTrace(exception);
        }

    }

    public void clearBaseConfigValueFromDb( String key) {

        try {
            if(mContext != null) {
                if(BaseConfigContentProvider.getContentUri(mContext) != null) {
                    // Removes every row whose key equals the argument; a key with no rows deletes
                    // nothing.
                    mContext.getContentResolver().delete(BaseConfigContentProvider.getContentUri(mContext), "key=?", new String[]{key});
                }
                else {
                    Log.e(TAG, "ContentUri is null");
                }
            }
            else {
                Log.e(TAG, "App context is null");
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void startAsync(Runnable runnable) {
        // Locking on this keeps two first callers from each creating an executor; execute runs
        // outside the lock because the field is never replaced once set.
        synchronized (this) {
            if (executorService == null)
                executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(runnable);
    }
}
