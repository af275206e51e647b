/*
 * Runs registration (type 0) and sync (type 1) server calls and turns their results into alarm
 * changes. handleSyncCall checks flags in the config database. triggeredSyncCall then hands the
 * type and this helper's callback to SyncServerHandler before starting the call. On success the
 * stored registered flag decides whether anything changes: a registration cancels the retry alarm
 * and schedules the delayed SDK service start, and a sync only cancels the retry alarm. On failure
 * a retry alarm thirty minutes out is set for type 0 or 1, and every outcome is recorded as a
 * debug event.
 */
package com.zalteza.zapr.basedatasdk.helper;

import android.content.Context;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.handlers.SyncServerHandler;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

public class SyncHelper {

    private String TAG = "SyncHelper";
    private Log mLog = null;
    private Context context = null;

    public SyncHelper(Context mContext) {
        this.context = mContext;
        // mLog is still null when the constructor body runs, so each helper creates its own log
        // under the sync name.
        if (mLog == null) {
            mLog = new Log(mContext, "sync");
        }

    }

    /**
     * Routes both API results back to this helper by sync type alone; requestCode and the message
     * strings are not used.
     */
    private SyncServerHandler.ISyncServerHandler mSyncCallbacks = new SyncServerHandler.ISyncServerHandler() {
        @Override
        public void onApiCallSuccess(int requestCode, String message, int mSyncType) {
            onSyncSuccess(mSyncType);
        }

        @Override
        public void onApiCallFail(int requestCode, String errorMessage, int mSyncType) {
            onSyncFailed(mSyncType);
        }
    };

    public void handleSyncCall(int mSyncType) {

        ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
        // Defaults are is_sdk_alive false, is_user_opted_in true and stop_service false, so a sync
        // call with no stored flags is skipped because the SDK does not count as alive.
        boolean mIsSdkAlive = configDbHelper.optBoolean("is_sdk_alive", false);
        boolean mIsUserOptedIn = configDbHelper.optBoolean("is_user_opted_in", true);
        boolean mStopService = configDbHelper.optBoolean("stop_service", false);

        // Written to the file log at any log level, unlike the other file writes in this class,
        // which need verbose or debug level.
        mLog.writeLogToFile(TAG, "handleSyncCall validate the prerequisite condition before stating the registration/sync call " +
                "isSdkAlive : " + mIsSdkAlive + " isUserOptedIn : " + mIsUserOptedIn + " stopService : " + mStopService);

        Log.v(TAG, "handleSyncCall: isSdkAlive: " + mIsSdkAlive + " isUserOptedIn : " +
                mIsUserOptedIn + " stopService : " + mStopService);

        // Registration (type 0) always proceeds; sync calls need the SDK to be alive and enabled
        if (mSyncType == 0)
            triggeredSyncCall(mSyncType);
        else if (mIsSdkAlive && mIsUserOptedIn && !mStopService)
            triggeredSyncCall(mSyncType);

    }

    private void triggeredSyncCall(int mSyncType) {
        // The type and callback are set before makeSyncServerCall so the result reaches
        // mSyncCallbacks with the matching type; if getInstance returns null, no call is made and
        // no callback fires.
        SyncServerHandler mSyncServerHandler = SyncServerHandler.getInstance(context);
        if (mSyncServerHandler != null) {
            mSyncServerHandler.setSyncType(mSyncType);
            mSyncServerHandler.setSyncCallback(mSyncCallbacks);
            mSyncServerHandler.makeSyncServerCall(context, mSyncType);
        }

    }

    private void onSyncSuccess(final int mSyncType) {
        try {
            if (context != null) {
                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("syncHelper_onSyncSucs");
                // Success changes alarms only when the config database already records the
                // registration; otherwise the outcome is only logged together with its type.
                if (configDbHelper.optBoolean("registered", false)) {
                    // Registration call
                    if (mSyncType == 0) {
                        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            mLog.writeLogToFile(TAG, "Cancelling Registration Retry Alarm.");
                        }
                        BaseDataSDKAlarmsHandler.cancelSyncRetryAlarm(context, mLog);

                        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            mLog.writeLogToFile(TAG, "Registration Successful. Starting Data SDK Service");
                        }
                        // Cancelling the registration retry comes before scheduling the delayed
                        // service start; the debug event here uses base_data, while the other
                        // success branches log under start.
                        BaseDataSDKAlarmsHandler.delayedStartSDKService(context);

                        Util.logEventInEventManagerForDebug(context, "base_data", "user_sync_registration_successful",
                                DebugLevel.DEFAULT);

                    }
                    //Sync call
                    else {
                        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            mLog.writeLogToFile(TAG, "Sync call Successful");
                        }
                        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            mLog.writeLogToFile(TAG, "Cancelling Sync Retry Alarm.");
                        }
                        BaseDataSDKAlarmsHandler.cancelSyncRetryAlarm(context, mLog);
                        zStringBuilder.append(context.getString(R.string._syncSucsCnclRtryAlarm));
                        Util.logEventInEventManagerForDebug(context, "start", zStringBuilder.toString(), DebugLevel.DEFAULT);

                    }
                } else {
                    // The message records which call type succeeded while the registered flag was
                    // still false.
                    zStringBuilder.append(context.getString(R.string._isRegistered_false));
                    if (mSyncType == 0) {
                        zStringBuilder.append(context.getString(R.string._forRgstrtn));
                    } else {
                        zStringBuilder.append(context.getString(R.string._forSyncCall));
                    }
                    Util.logEventInEventManagerForDebug(context, "start", zStringBuilder.toString(), DebugLevel.INFO);
                }
            }
        } catch (Exception e) {
            // A failure while handling success is logged as error_sync_success_callback, and no
            // retry alarm is set in that case.
            Log.e(TAG, "SyncJobService: Error while receiving SyncServerHandler success callback");
            Log.printStackTrace(e);
            Util.logEventInEventManagerForDebug(context, "base_data", "error_sync_success_callback", DebugLevel.DEFAULT);
        }

    }


    private void onSyncFailed(int mSyncType) {
        if (mSyncType == 0) {
            if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                mLog.writeLogToFile(TAG, "SyncJobService: Registration Failed. Setting Registration Retry Alarm.");
            }
            // Retries after 1,800,000 ms, which is 30 minutes, passing the same type as the last
            // argument.
            BaseDataSDKAlarmsHandler.setSyncRetryAlarm(context, mLog, 1800000L, 0);
        }
        //sync call
        else if (mSyncType == 1) {
            if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                mLog.writeLogToFile(TAG, "SyncJobService: Sync call Failed. Setting Sync Retry Alarm.");
            }

            BaseDataSDKAlarmsHandler.setSyncRetryAlarm(context, mLog, 1800000L, 1);
        }

        // A type other than 0 or 1 sets no retry alarm but is still logged here as
        // sync_server_call_unsuccessful.
        Util.logEventInEventManagerForDebug(context, "base_data",
                mSyncType == 0 ? "user_sync_registration_unsuccessful" : "sync_server_call_unsuccessful",
                DebugLevel.DEFAULT);
    }
}
