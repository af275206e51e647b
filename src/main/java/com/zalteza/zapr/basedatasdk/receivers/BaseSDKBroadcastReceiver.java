/*
 * Routes each broadcast by its action string to one of two start paths and ignores any other
 * action. Both paths record a debug event first. Both use a file logger writing to "sync.log",
 * made fresh for each broadcast.
 */
package com.zalteza.zapr.basedatasdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.handlers.ServiceHandler;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

/**
 * Receives the alarms of BaseDataSDKAlarmsHandler.delayedStartSDKService (starts the Data SDK
 * service) and BaseDataSDKAlarmsHandler.startDelayedSDKRegistration (starts registration, through
 * SyncService below Oreo and the one-shot registration job on Oreo and above).
 */
public class BaseSDKBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseSDKBroadcastReceiver";
    public static final String ACTION_DELAYED_START = "z.broadcast.action.DELAYED_START";
    public static final String ACTION_DELAYED_REGISTRATION = "z.broadcast.action.DELAYED_REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        try {
            final String action = intent.getAction();
            Log.v(TAG, "onReceive: Action: " + action);
            // Each broadcast builds its own Log; nothing is carried between deliveries.
            Log mLog = new Log(context, "sync");
            if (ACTION_DELAYED_START.equals(action)) {
                Util.logEventInEventManagerForDebug(context, "base_data", "baseSdkBrdcstRcvr_delayedStart", DebugLevel.INFO);
                new ServiceHandler(context, mLog).initialStart();
            } else if (ACTION_DELAYED_REGISTRATION.equals(action)) {
                Util.logEventInEventManagerForDebug(context, "base_data", "baseSdkBrdcstRcvr_delayedRegistration", DebugLevel.INFO);
                if (BaseDataSDKAlarmsHandler.isBuildVersionLessThanOreo()) {
                    // Sync type 0 is the registration call of SyncServerHandler.
                    SyncService.startSyncAction(context, 0);
                } else {
                    // The same registration type 0 is handed to the job path, which is used from
                    // Oreo on.
                    BaseDataSDKJobUtils.setSyncJobService(context, mLog, 0, 0);
                }
            }
        } catch (Exception e) {
            // Every failure is only logged, so onReceive never throws back to the system. The
            // intent is known to be non-null at this point.
            Log.e(TAG, "Error while handling " + intent.getAction());
            Log.printStackTrace(e);
        }
    }
}
