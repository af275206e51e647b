package com.zalteza.zapr.basedatasdk.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.ServiceHandler;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import java.util.List;

/**
 * Lets the apps that carry this SDK agree on which one runs it: each app tells the others its
 * priority, and an app that hears of a higher priority than its own stops its service. Also
 * receives the alarm of BaseDataSDKAlarmsHandler.setPriorityReceiverAlarm, which starts the Data
 * SDK service.
 */
public class PriorityReceiver extends BroadcastReceiver {

    private static final String TAG = "PriorityReceiver";
    public static final String ACTION_SDK_PRIORITY = "z.broadcast.action.SDK_PRIORITY";
    public static final String ACTION_DATA_SDK_SERVICE_START = "z.service.action.PR_DATA_SDK_SERVICE_START";
    public static final String EXTRA_PRIORITY = "priority";
    public static final String EXTRA_PACKAGE = "package";

    /**
     * Sends this app's priority to the PriorityReceiver of every other app that declares one. Each
     * gets its own explicit copy, since from Oreo on an implicit broadcast does not reach receivers
     * declared in a manifest.
     */
    public static void sendPriorityBroadcast(int priority, Context context, Log log) {
        try {
            if (context != null) {
                Intent intent = new Intent(ACTION_SDK_PRIORITY);
                intent.putExtra(EXTRA_PRIORITY, priority);
                intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
                List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                int sent = 0;
                if (receivers != null) {
                    for (ResolveInfo receiver : receivers) {
                        if (receiver.activityInfo == null || context.getPackageName().equals(receiver.activityInfo.packageName))
                            continue;
                        Intent explicitIntent = new Intent(intent);
                        explicitIntent.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
                        context.sendBroadcast(explicitIntent);
                        sent++;
                    }
                }
                Log.v(TAG, "sendPriorityBroadcast: priority " + priority + " sent to " + sent + " apps");
                if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    log.writeLogToFile(TAG, "sendPriorityBroadcast: priority " + priority + " sent to " + sent + " apps");
                }
                Util.logEventInEventManagerForDebug(context, "base_data", "priorityRcvr_sendPriorityBrdcst", DebugLevel.INFO);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while sending priority broadcast due to - " + e.getMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * A priority from another app that is higher than this app's stops the service; a lower or
     * equal one, or this app's own, is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        try {
            final String action = intent.getAction();
            Log mLog = new Log(context, "sync");
            if (ACTION_SDK_PRIORITY.equals(action)) {
                String senderPackage = intent.getStringExtra(EXTRA_PACKAGE);
                int senderPriority = intent.getIntExtra(EXTRA_PRIORITY, Integer.MIN_VALUE);
                if (senderPackage == null || senderPackage.equals(context.getPackageName()))
                    return;
                int sdkPriority = ConfigDbHelper.getInstance(context).optInt("sdk_priority", BaseDataSDKConst.DefaultValues.SDK_PRIORITY);
                Log.v(TAG, "onReceive: priority " + senderPriority + " from " + senderPackage + ", own priority " + sdkPriority);
                if (senderPriority > sdkPriority) {
                    if (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug) {
                        mLog.writeLogToFile(TAG, "Higher priority " + senderPriority + " from " + senderPackage + ". Stopping Data SDK Service");
                    }
                    Util.logEventInEventManagerForDebug(context, "base_data", "priorityRcvr_higherPriorityStop", DebugLevel.INFO);
                    new ServiceHandler(context, mLog).stopService();
                }
            } else if (ACTION_DATA_SDK_SERVICE_START.equals(action)) {
                Util.logEventInEventManagerForDebug(context, "base_data", "priorityRcvr_dataSdkServiceStart", DebugLevel.INFO);
                new ServiceHandler(context, mLog).initialStart();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while handling " + intent.getAction());
            Log.printStackTrace(e);
        }
    }
}
