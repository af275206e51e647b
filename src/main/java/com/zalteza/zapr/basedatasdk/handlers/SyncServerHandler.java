package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;

import com.zalteza.zapr.adsdk.BuildConfig;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;

import org.json.JSONObject;

/**
 * Makes the registration (sync type 0) and sync calls to the sync server, stores what the server
 * answers and reports the result to the callback that was set.
 */
public class SyncServerHandler {

    private static final String TAG = "SyncServerHandler";
    private static final int REQUEST_CODE_SYNC = 1;
    private static SyncServerHandler instance;

    private int mSyncType;
    private ISyncServerHandler mSyncCallback;

    public interface ISyncServerHandler {
        void onApiCallSuccess(int requestCode, String message, int syncType);

        void onApiCallFail(int requestCode, String errorMessage, int syncType);
    }

    private SyncServerHandler() {
    }

    public static synchronized SyncServerHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SyncServerHandler();
        }
        return instance;
    }

    public void setSyncType(int syncType) {
        mSyncType = syncType;
    }

    public void setSyncCallback(ISyncServerHandler syncCallback) {
        mSyncCallback = syncCallback;
    }

    /**
     * Posts the call synchronously, so it must not run on the main thread. The body carries 0 for
     * a registration and 1 for any other type, which is a sync call; the callback gets the type as
     * given. On a 2xx answer a registration stores "registered" = true, and every setting of the
     * answer is stored through ConfigHandler.storeSettings; any other answer or error reports a
     * failure.
     */
    public void makeSyncServerCall(Context context, int syncType) {
        ISyncServerHandler callback = mSyncCallback;
        try {
            ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
            String url = configDbHelper.optString("url_sync_server", BuildConfig.STRING_PROPS_URL_SYNC_SERVER);
            JSONObject body = new JSONObject();
            body.put("sync_type", syncType == 0 ? 0 : 1);
            body.put("package", context.getPackageName());
            body.put("sdk_version", BuildConfig.STRING_PROPS_SDK_VERSION);
            Log.v(TAG, "makeSyncServerCall: SyncType: " + syncType + " url: " + url);

            String response = Util.makeHttpRequest(url, body.toString());
            JSONObject settings = new JSONObject(response).optJSONObject("settings");
            if (settings != null) {
                ConfigHandler.storeSettings(context, new Log(context, "sync"), settings);
            }
            if (syncType == 0) {
                configDbHelper.put("registered", true);
            }
            Log.i(TAG, "makeSyncServerCall: successful. SyncType: " + syncType);
            if (callback != null) {
                callback.onApiCallSuccess(REQUEST_CODE_SYNC, response, syncType);
            }
        } catch (Exception e) {
            Log.e(TAG, "makeSyncServerCall: failed. SyncType: " + syncType + " due to - " + e.getMessage());
            Log.printStackTrace(e);
            if (callback != null) {
                callback.onApiCallFail(REQUEST_CODE_SYNC, e.getMessage(), syncType);
            }
        }
    }
}
