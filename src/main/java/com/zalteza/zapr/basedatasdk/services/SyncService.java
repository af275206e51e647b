/*
 * Runs base-data sync requests off the main thread. Callers use startSyncAction, which queues an
 * intent carrying the sync type and then logs a debug event. onHandleIntent checks the stored
 * alive flag, installs the uncaught exception handler and passes sync or retry intents to
 * handleActionSyncCall. That method builds a "sync" file logger and hands the type to SyncHelper.
 * Type 0 means registration, and a missing extra defaults to 1, a regular sync call.
 */
package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.helper.SyncHelper;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

public class SyncService extends IntentService {

    public static final String ACTION_SYNC_CALL = "ACTION_SYNC";
    public static final String ACTION_SYNC_RETRY_CALL = "ACTION_SYNC_RETRY";
    public static final String PARAM_SYNC_TYPE_INT = "SYNC_TYPE";
    private static final String TAG = "SyncService";
    private Context mAppContext;
    private Log mLog = null;

    public SyncService() {
        super("SyncService");
    }

    /**
     * Invokes the service to start a sync call of the given type.
     *
     * @param context  the context
     * @param syncType the type of the sync call (0 for registration)
     */
    public static void startSyncAction(Context context, int syncType) {
        // If starting the service fails, the method returns early, so no debug event reports a
        // sync that was never queued.
        try {
            Log.v(TAG, "SyncAction: Type: " + syncType);
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_SYNC_CALL);
            intent.putExtra(PARAM_SYNC_TYPE_INT, syncType);
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error while starting SyncService");
            Log.printStackTrace(e);
            return;
        }
        // Debug logging is wrapped on its own and catches Throwable, so a logging failure cannot
        // reach the caller after the intent has already been sent.
        try {
            if (syncType == 0)
                Util.logEventInEventManagerForDebug(context, "acr", context.getString(R.string.strtngSyncServiceForRegistration),
                        DebugLevel.VERBOSE);
            else
                Util.logEventInEventManagerForDebug(context, "acr", context.getString(R.string.strtngSyncServiceForSyncCall),
                        DebugLevel.VERBOSE);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // mAppContext is also read by handleActionSyncCall, which passes it to SyncHelper, so it
        // must be set before that call.
        mAppContext = getApplicationContext();
        if (mAppContext == null)
            return;

        // This default matches the getIntExtra fallback below, so any value other than 0 is logged
        // and handled as a regular sync.
        int syncType = 1;
        try {

            // The same builder is reused for the second event below, after Util.resetActions is
            // called with the same prefix.
            ZStringBuilder zsb = ZStringBuilder.getInstance(mAppContext);
            zsb.append("syncService_onHndlIntnt");
            zsb.append(mAppContext.getString(R.string._invoked));
            Util.logEventInEventManagerForDebug(mAppContext, "base_data", zsb.toString(), DebugLevel.VERBOSE);

            // Set Log level from file(if any.)
            Log.checkAndSetOnDeviceLogLevel(mAppContext);

            // Getting SDK alive status
            ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(getApplicationContext());
            // This runs after the "invoked" debug event, so that event is logged even when the SDK
            // is not alive and no sync happens. A registration (type 0) passes, as it makes the SDK alive.
            if (!configDbHelper.optBoolean("is_sdk_alive", false)
                    && (intent == null || intent.getIntExtra(PARAM_SYNC_TYPE_INT, 1) != 0))
                return;

            //Set Default Uncaught Exception Handler.
            if(mAppContext != null) {
                Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(mAppContext));
            }

            // A null intent only gets this far when the SDK is alive, and it is dropped after the
            // handler has been installed.
            if (intent == null)
                return;

            final String action = intent.getAction();
            // Retry and first-attempt intents are handled the same way; only the action string
            // differs.
            if (ACTION_SYNC_CALL.equals(action) || ACTION_SYNC_RETRY_CALL.equals(action)) {
                syncType = intent.getIntExtra(PARAM_SYNC_TYPE_INT, 1);
                // The guard keeps the string concatenation from running unless the level is
                // verbose or debug.
                if (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug) {
                    Log.d(TAG, "SyncService onHandleIntent. Action: " + action
                            + " SyncType: " + syncType);
                }

                Util.resetActions(zsb, "syncService_onHndlIntnt");
                zsb.append(mAppContext.getString(R.string._hndlActnSyncCall));
                if (syncType == 0)
                    zsb.append(mAppContext.getString(R.string._forRgstrtn));
                else
                    zsb.append(mAppContext.getString(R.string._forSyncCall));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zsb.toString(), DebugLevel.VERBOSE);

                handleActionSyncCall(syncType);
            }
        } catch (Exception e) {
            // Failures from logging, the config lookup or the sync itself all end here, so the
            // worker thread keeps running; nothing is retried from this method.
            Log.e(TAG, "Error while starting handleActionSyncCall");
            Log.printStackTrace(e);
        }

    }

    /**
     * Handle the sync call.
     *
     * @param syncType the type of the sync call.
     */
    private void handleActionSyncCall(int syncType) {

        Context context = getApplicationContext();
        if (context == null)
            return;

        ZStringBuilder zsb = ZStringBuilder.getInstance(context);
        zsb.append("syncService_hndlActnSyncCall");
        zsb.append(context.getString(R.string._invoked));
        if (syncType == 0)
            zsb.append(context.getString(R.string._forRgstrtn));
        else
            zsb.append(context.getString(R.string._forSyncCall));
        Util.logEventInEventManagerForDebug(context, "base_data", zsb.toString(), DebugLevel.VERBOSE);

        // A new file logger tagged "sync" is created on each call.
        mLog = new Log(context, "sync");
        if (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug) {
            mLog.writeLogToFile(TAG, "Starting SyncHandler. SyncType: " + syncType);
        }
        // Invoke the SyncHelper.
        final SyncHelper syncHelper = new SyncHelper(mAppContext);
        // The type is passed through unchanged, and 0 requests registration.
        syncHelper.handleSyncCall(syncType);
    }
}
