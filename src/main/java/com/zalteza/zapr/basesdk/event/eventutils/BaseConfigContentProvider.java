package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalteza.zapr.basesdk.Log;

public class BaseConfigContentProvider extends ContentProvider {

    private static final String TAG = "BaseConfigContentProvider";

    public static final String CONFIG_CONTRACT_DATATYPE_STRING = "STRING";

    public static final String CONFIG_CONTRACT_DATATYPE_DOUBLE = "DOUBLE";

    public static final String CONFIG_CONTRACT_DATATYPE_FLOAT = "FLOAT";

    public static final String CONFIG_CONTRACT_DATATYPE_INT = "INT";

    public static final String CONFIG_CONTRACT_DATATYPE_BOOLEAN = "BOOLEAN";
    public static final String CONFIG_CONTRACT_DATATYPE_LONG = "LONG";

    public static final int URI_MATCH_CONFIG_RECORD_BY_ROW_ID = 100;

    /**
     * Fallback authority, used only when the package lookup throws while isUnitTesting is set.
     */
    private static final String DUMMY_AUTHORITY = BaseConfigContentProvider.class.getCanonicalName();

    public static final int URI_MATCH_CONFIG_RECORDS = 200;

    private static final String CONTENT_PREFIX = "content://";

    private static final String CONTENT_DATA_TYPE = "config";

    /**
     * Static, so one URI is shared by every instance and static caller; once set it is never
     * cleared, and later calls ignore their Context.
     */
    private static Uri mCachedUri;

    private static String mCachedAuthority;


    /**
     * Package-private switch; when true, a failed package lookup yields DUMMY_AUTHORITY instead of
     * leaving the authority empty.
     */
    static boolean isUnitTesting;

    private UriMatcher uriMatcher = null;
    private DatabaseManager mDbHelper;
    private Context mAppContext;

    public static synchronized Uri getContentUri(Context context) {
        if (null == mCachedUri && context != null) {
            try {
                if (TextUtils.isEmpty(mCachedAuthority)) {
                    mCachedAuthority = getContentProviderAuthority(context);
                }
                if (!TextUtils.isEmpty(mCachedAuthority)) {
                    mCachedUri = Uri.withAppendedPath(Uri.parse(CONTENT_PREFIX + mCachedAuthority), CONTENT_DATA_TYPE);
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
        return mCachedUri;
    }

    /**
     * Compares the providers declared in this app's own package against this class's canonical
     * name, ignoring case, so a provider registered under a subclass name is not found. If several
     * entries match, the last one's authority wins. With no match the cache stays empty and a
     * later call scans again.
     */
    private static synchronized String getContentProviderAuthority(Context context) {
        if (TextUtils.isEmpty(mCachedAuthority)) {
            try {
                PackageInfo packageInfo = context
                        .getPackageManager().getPackageInfo(
                                context.getPackageName(),
                                PackageManager.GET_PROVIDERS);
                if (packageInfo != null &&
                        packageInfo.providers != null &&
                        packageInfo.providers.length > 0) {
                    for (int i = 0; i < packageInfo.providers.length; i++) {
                        ProviderInfo providerInfo = packageInfo.providers[i];
                        if (BaseConfigContentProvider.class.getCanonicalName().equalsIgnoreCase(providerInfo.name)) {
                            mCachedAuthority = providerInfo.authority;
                        }
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
                if (isUnitTesting) {
                    mCachedAuthority = DUMMY_AUTHORITY;
                }
            }
        }
        return mCachedAuthority;
    }

    /**
     * Returns false and leaves uriMatcher null when no Context is attached. The authority lookup
     * here fills the same static cache that getContentUri reads.
     */
    @Override
    public boolean onCreate() {
        Log.v(TAG, " Initializing.");
        if (getContext() != null) {
            mAppContext = getContext().getApplicationContext();
            mDbHelper = DatabaseManager.getInstance(getContext());
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            String authority = getContentProviderAuthority(mAppContext);
            uriMatcher.addURI(authority, CONTENT_DATA_TYPE + "/#", URI_MATCH_CONFIG_RECORD_BY_ROW_ID);
            uriMatcher.addURI(authority, CONTENT_DATA_TYPE, URI_MATCH_CONFIG_RECORDS);
            return true;
        }
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        Log.i(TAG, " Insert. Match: " + match);
        switch (match) {
            // Both URI shapes insert the same way; a row id in the URI is ignored.
            case URI_MATCH_CONFIG_RECORD_BY_ROW_ID:
            case URI_MATCH_CONFIG_RECORDS:
                return insertConfigRecord(values);
            default:
                Log.e(TAG, "Insertion is not supported for " + uri);
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Stores a record only when key, value and data_type are all present and non-empty; otherwise
     * returns null. data_type is matched after upper-casing, so int and INT both parse as an
     * integer, and an unknown type stores the raw string. A value that fails to parse, such as INT
     * with 12a, throws NumberFormatException, which is caught, so null is returned. BOOLEAN never
     * fails: any text other than true, in any case, stores false.
     */
    private Uri insertConfigRecord(ContentValues initialValues) {
        Uri result = null;
        long id = -1;
        try {
            if (mDbHelper != null &&
                    initialValues != null &&
                    initialValues.containsKey("key") &&
                    initialValues.containsKey("value") &&
                    initialValues.containsKey("data_type")) {
                String key = initialValues.getAsString("key");
                String value = initialValues.getAsString("value");
                String dataType = initialValues.getAsString("data_type");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(dataType)) {
                    switch (dataType.toUpperCase()) {
                        case CONFIG_CONTRACT_DATATYPE_STRING:
                            id = mDbHelper.put(key, value);
                            break;
                        case CONFIG_CONTRACT_DATATYPE_DOUBLE:
                            id = mDbHelper.put(key, Double.parseDouble(value));
                            break;
                        case CONFIG_CONTRACT_DATATYPE_FLOAT:
                            id = mDbHelper.put(key, Float.parseFloat(value));
                            break;
                        case CONFIG_CONTRACT_DATATYPE_INT:
                            id = mDbHelper.put(key, Integer.parseInt(value));
                            break;
                        case CONFIG_CONTRACT_DATATYPE_BOOLEAN:
                            id = mDbHelper.put(key, Boolean.parseBoolean(value));
                            break;
                        case CONFIG_CONTRACT_DATATYPE_LONG:
                            id = mDbHelper.put(key, Long.parseLong(value));
                            break;
                        default:
                            id = mDbHelper.put(key, value);
                            break;
                    }
                    if (id > 0 && getContext() != null && getContentUri(mAppContext) != null) {
                        result = ContentUris.withAppendedId(getContentUri(mAppContext), id);
                        getContext().getContentResolver().notifyChange(result, null /* observer */);
                    }
                }
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * A row-id URI deletes nothing and returns 0. For the collection URI the selection string is
     * ignored and each selectionArgs element is taken as a key. The count is how many
     * deleteBaseConfigRecordFromDb calls returned true, so a repeated key is tried again and is
     * counted again if it reports true. Null or empty selectionArgs returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = uriMatcher.match(uri);
        Log.i(TAG, " Delete. Match: " + match);
        switch (match) {
            case URI_MATCH_CONFIG_RECORD_BY_ROW_ID:
                break;
            case URI_MATCH_CONFIG_RECORDS:
                if (mDbHelper != null && selectionArgs != null && selectionArgs.length > 0) {
                    for (String key : selectionArgs) {
                        count += mDbHelper.deleteBaseConfigRecordFromDb(key) ? 1 : 0;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        return count;
    }

    /**
     * Returns the item type for a single row-id URI and the dir type for the collection; any other
     * URI throws.
     */
    @Override
    public String getType(Uri uri) {
        Log.i(TAG, " Get Type.");
        switch (uriMatcher.match(uri)) {
            case URI_MATCH_CONFIG_RECORD_BY_ROW_ID:
                return "vnd.android.cursor.item/config.record";
            case URI_MATCH_CONFIG_RECORDS:
                return "vnd.android.cursor.dir/config.records";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * projection and sortOrder are not used, so every column comes back in the database's own
     * order. An unmatched URI, a missing DatabaseManager or any throwable yields a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.v(TAG, " Query.");
        Cursor cursor = null;
        try {
            if (mDbHelper != null) {
                SQLiteDatabase db = mDbHelper.getReadableDatabase();
                int queryMatch = uriMatcher.match(uri);
                Log.i(TAG, " Query. Match: " + queryMatch);
                switch (queryMatch) {
                    case URI_MATCH_CONFIG_RECORD_BY_ROW_ID:
                        cursor = db.query("zapr_base_config", null, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                                DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}), null, null, null);
                        break;
                    case URI_MATCH_CONFIG_RECORDS:
                        cursor = db.query("zapr_base_config", null, selection, selectionArgs, null, null, null);
                        break;
                }
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int match = uriMatcher.match(uri);
        Log.i(TAG, " Update. Match: " + match);
        switch (match) {
            // Both URI shapes go to updateConfigRecord, which picks the record by the key in
            // values; the URI's row id, selection and selectionArgs do not choose the rows.
            case URI_MATCH_CONFIG_RECORD_BY_ROW_ID:
            case URI_MATCH_CONFIG_RECORDS:
                count = updateConfigRecord(uri, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return count;
    }

    /**
     * Needs key, value and data_type all present and non-empty. Unlike insert, data_type is not
     * upper-cased here: it must pass DatabaseManager.doesEnumContainType and is then resolved with
     * DATA_TYPE.valueOf. An unrecognized type updates nothing and returns 0. The value is handed
     * over as its raw string, and observers of the caller's URI are notified only when rows
     * changed.
     */
    private int updateConfigRecord(Uri uri, ContentValues newValues, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        try {
            if (mDbHelper != null && uri != null && newValues != null
                    && newValues.containsKey("key")
                    && newValues.containsKey("value")
                    && newValues.containsKey("data_type")) {
                String key = newValues.getAsString("key");
                String value = newValues.getAsString("value");
                String dataType = newValues.getAsString("data_type");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(dataType)) {
                    if (DatabaseManager.doesEnumContainType(dataType)) {
                        rowsAffected = mDbHelper.updateBaseConfigRecord(DatabaseManager.DATA_TYPE.valueOf(dataType), key, value);
                        // notify update
                        if (rowsAffected > 0 && getContext() != null) {
                            getContext().getContentResolver().notifyChange(uri, null /* observer */);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return rowsAffected;
    }

    /**
     * Returns null when contentResolver or keys is null, keys is empty, no content URI can be
     * built, no row matches, or the query throws. The selection key IN (?, ?) has exactly two
     * placeholders, which are bound in order to the elements of keys.
     */
    public static Bundle getRecordsFromConfigContentProvider(Context context, ContentResolver contentResolver, String[] keys) {
        Bundle configRecordsBundle = null;
        if (contentResolver != null && keys != null) {
            try {
                if (keys.length > 0 && getContentUri(context) != null) {
                    Cursor cursor = contentResolver.query(getContentUri(context), null, "key IN (?, ?)", keys, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        configRecordsBundle = new Bundle();
                        do {
                            String key = cursor.getString(cursor.getColumnIndex("key"));
                            String dataType = cursor.getString(cursor.getColumnIndex("data_type"));
                            // Rows without a data_type are skipped. Type names are compared
                            // case-sensitively here, and any name outside the listed ones is read
                            // back as a string. If a throwable interrupts the loop, the rows
                            // already put stay in the bundle that is returned.
                            if (dataType != null) {
                                switch (dataType) {
                                    case CONFIG_CONTRACT_DATATYPE_INT:
                                        configRecordsBundle.putInt(key, cursor.getInt(cursor.getColumnIndex("value")));
                                        break;
                                    case CONFIG_CONTRACT_DATATYPE_LONG:
                                        configRecordsBundle.putLong(key, cursor.getLong(cursor.getColumnIndex("value")));
                                        break;
                                    case CONFIG_CONTRACT_DATATYPE_FLOAT:
                                        configRecordsBundle.putFloat(key, cursor.getFloat(cursor.getColumnIndex("value")));
                                        break;
                                    case CONFIG_CONTRACT_DATATYPE_DOUBLE:
                                        configRecordsBundle.putDouble(key, cursor.getDouble(cursor.getColumnIndex("value")));
                                        break;
                                    case CONFIG_CONTRACT_DATATYPE_BOOLEAN:
                                        // Parses the stored text as a boolean: true in any case
                                        // gives true, and anything else gives false.
                                        configRecordsBundle.putBoolean(key, Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")).toLowerCase()));
                                        break;
                                    case CONFIG_CONTRACT_DATATYPE_STRING:
                                    default:
                                        configRecordsBundle.putString(key, cursor.getString(cursor.getColumnIndex("value")));
                                        break;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Error while getting records from content provider");
                Log.printStackTrace(e);
            }
        }
        return configRecordsBundle;
    }
}
