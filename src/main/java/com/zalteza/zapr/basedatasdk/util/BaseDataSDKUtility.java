package com.zalteza.zapr.basedatasdk.util;

import android.content.Context;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.Log;

public class BaseDataSDKUtility {

    private static final String TAG = "BaseDataSDKUtility";

    /**
     * True when the SDK is alive, the user is opted in (assumed when the flag is absent) and the
     * service is not stopped, the same check SyncHelper makes before a sync call.
     */
    public static boolean shouldContinueExecution(String tag, ConfigDbHelper configDbHelper, Log log) {
        boolean isSdkAlive = configDbHelper.optBoolean("is_sdk_alive", false);
        boolean isUserOptedIn = configDbHelper.optBoolean("is_user_opted_in", true);
        boolean stopService = configDbHelper.optBoolean("stop_service", false);
        Log.v(tag, "shouldContinueExecution: isSdkAlive: " + isSdkAlive + " isUserOptedIn : " + isUserOptedIn
                + " stopService : " + stopService);
        if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
            log.writeLogToFile(tag, "shouldContinueExecution: isSdkAlive: " + isSdkAlive + " isUserOptedIn : "
                    + isUserOptedIn + " stopService : " + stopService);
        }
        return isSdkAlive && isUserOptedIn && !stopService;
    }

    /**
     * Sends the intent as it is; failures are only logged.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        try {
            if (context != null && intent != null) {
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendBroadcast: Error while sending " + (intent != null ? intent.getAction() : null));
            Log.printStackTrace(e);
        }
    }
}
