/*
 * Starts and tears down the SDK's scheduled work for a caller that holds an application Context
 * and a Log. initialStart reads flags from the config database. When
 * BaseDataSDKUtility.shouldContinueExecution allows it, initialStart broadcasts the stored
 * priority, schedules the config, sync and periodic time-sync work, and announces initialization.
 * When it does not, initialStart only reschedules config fetching if the SDK is marked alive.
 * destroy cancels five alarms and stops content detection, while stopService cancels a narrower
 * set. Most steps also record a debug event, built in a shared ZStringBuilder under the method's
 * action name.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

/**
 * Wrapper around the service handling
 */
public class ServiceHandler {

    private static final String TAG = "ServiceHandler";
    /**
     * Holds the application-level context taken from the caller's; initialStart, destroy and
     * stopService do nothing when it or mLog is null.
     */
    private Context mAppContext;
    private Log mLog;
    /**
     * Set only when the application context is non-null; initialStart reads sdk_priority and
     * sync_freq through it, and its own null check on mAppContext guarantees this field was set.
     */
    private ConfigDbHelper configDb;

    public ServiceHandler(Context context, Log log) {
        mAppContext = context.getApplicationContext();
        mLog = log;
        if (mAppContext != null) {
            configDb = ConfigDbHelper.getInstance(mAppContext);
        }
    }

    public void initialStart() {
        Log.v(TAG, "InitialStart called");
        if (mAppContext != null && mLog != null) {
            try {
                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(mAppContext);
                // Defaults to false when absent; it only matters when the gate below refuses,
                // where it decides whether config fetching is still scheduled.
                boolean isSdkAlive = configDbHelper.optBoolean("is_sdk_alive", false);
                Log.v(TAG, "initialStart: isSdkAlive: " + isSdkAlive);
                if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    mLog.writeLogToFile(TAG, "initialStart: isSdkAlive: " + isSdkAlive);
                }
                // Everything from the priority broadcast through the periodic time-sync jobs runs
                // only when this gate passes.
                if (BaseDataSDKUtility.shouldContinueExecution(TAG, configDbHelper, mLog)) {
                    //send PriorityReceiver broadcast with SdkPriority
                    int sdkPriority = configDb.optInt("sdk_priority", BaseDataSDKConst.DefaultValues.SDK_PRIORITY);
                    ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(mAppContext);
                    zStringBuilder.append("serviceHandler_initialStart");
                    zStringBuilder.append(mAppContext.getString(R.string._invoked));
                    Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    // The priority broadcast goes out before any alarm is scheduled in this
                    // method.
                    PriorityReceiver.sendPriorityBroadcast(sdkPriority, mAppContext, mLog);
                    initialiseConfigFetch();
                    // sync_freq is stored in minutes and converted to milliseconds; with the
                    // default of 360 the sync alarm gets 360 * 60,000 = 21,600,000 ms, six hours.
                    long mDelayConfigSync = configDb.optLong("sync_freq", 360L) * DateUtils.MINUTE_IN_MILLIS;
                    // The sync alarm is set after the config alarm, and both come before the
                    // SDK-initialized broadcast.
                    BaseDataSDKAlarmsHandler.setSyncAlarm(mAppContext, mLog, mDelayConfigSync);
                    //broadcast the sdk initialization call received
                    Util.broadcastForSdkInitialized(mAppContext);
                    if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        mLog.writeLogToFile(TAG, "initialStart: calling BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs. Value of shouldResetRunningJobs: " + false);
                    }
                    // Reuses the shared builder for a second debug message under the same action
                    // name before appending the time-sync text.
                    Util.resetActions(zStringBuilder, "serviceHandler_initialStart");
                    zStringBuilder.append(mAppContext.getString(R.string._calin_manage_prodc_timeSync_jobs));
                    zStringBuilder.append(mAppContext.getString(R.string._shud_resetJobs_fls));
                    Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    // Passes false, the same shouldResetRunningJobs value written to the file log
                    // just above.
                    BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs(mAppContext, mLog, false);
                } else {
                    // When the gate refuses, an SDK still marked alive keeps its config alarm; no
                    // priority broadcast, sync alarm or time-sync job is set up.
                    if (isSdkAlive) {
                        initialiseConfigFetch();
                    }
                }
            } catch (Exception e) {
                // Any exception stops the remaining startup steps and is reported as a crash with
                // action action_base_initial_start_crash instead of reaching the caller.
                Log.e(TAG, "Error in InitialStart");
                Log.printStackTrace(e);
                if (mAppContext != null) {
                    EventsManager eventsManager = EventsManager.getInstance(mAppContext.getApplicationContext());
                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                    eventBuilder.setEvent("base_data").setAction("action_base_initial_start_crash");
                    if (eventsManager != null) {
                        eventsManager.logCrash(e, eventBuilder);
                    }
                }
            }
        }
    }

    /**
     * Only schedules the config alarm; unlike the other public methods it does not check
     * mAppContext or mLog first.
     */
    public void initialiseConfigFetch() {
        BaseDataSDKAlarmsHandler.setConfigAlarm(mAppContext, mLog);
    }

    public void destroy() {
        if (mAppContext != null && mLog != null) {
            Log.v(TAG, "Destroy called");
            ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(mAppContext);
            zStringBuilder.append("serviceHandler_destroy");
            zStringBuilder.append(mAppContext.getString(R.string._invoked));
            Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            // Each cancellation has its own try block, so a failure in one still lets the later
            // ones run; such errors are only printed.
            try {
                BaseDataSDKAlarmsHandler.cancelDelayedSDKRegistrationAlarm(mAppContext);
                Log.i(TAG, "Stopped Ariel Alarm");
                // Each later step passes the same serviceHandler_destroy action to
                // Util.resetActions before appending its own text to the shared builder.
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._cnclDlydSdkRegAlrm));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                BaseDataSDKAlarmsHandler.cancelDelayedStartServiceAlarm(mAppContext);
                Log.i(TAG, "Stopped Ariel Alarm");
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._cnclDlydStrtSrvcAlrm));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                BaseDataSDKAlarmsHandler.cancelConfigAlarm(mAppContext, mLog);
                Log.i(TAG, "Stopped Config update Alarm");
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._cnclConfigAlrm));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                BaseDataSDKAlarmsHandler.cancelSyncAlarm(mAppContext, mLog);
                Log.i(TAG, "Stopped sync Alarm");
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._cnclSyncAlrm));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                BaseDataSDKAlarmsHandler.cancelSyncRetryAlarm(mAppContext, mLog);
                Log.i(TAG, "Stopped Sync retry alarm");
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._cnclRtrySyncAlrm));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            try {
                // Stopping content detection is the last step; an Exception from it or from its
                // debug event is discarded without printing.
                BaseDataSDKAlarmsHandler.stoppingContentDetectionService(mAppContext, mLog);
                Util.resetActions(zStringBuilder, "serviceHandler_destroy");
                zStringBuilder.append(mAppContext.getString(R.string._stopContntDtctnSrvc));
                Util.logEventInEventManagerForDebug(mAppContext, "base_data", zStringBuilder.toString(), DebugLevel.DEFAULT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels only the delayed-start, sync and sync-retry alarms; the config alarm, the delayed
     * registration alarm and content detection, which destroy also handles, stay in place.
     */
    public void stopService() {
        try {
            if (mAppContext != null && mLog != null) {
                BaseDataSDKAlarmsHandler.cancelDelayedStartServiceAlarm(mAppContext);
                Log.i(TAG, "StopService: Stopping Ariel Alarm");
                BaseDataSDKAlarmsHandler.cancelSyncAlarm(mAppContext, mLog);
                Log.i(TAG, "StopService: Stopping Sync Alarm");
                BaseDataSDKAlarmsHandler.cancelSyncRetryAlarm(mAppContext, mLog);
                Log.i(TAG, "Cancelling sync retry alarm");
                Util.logEventInEventManagerForDebug(mAppContext, "base_data",
                        "base_data_sdk_stop", DebugLevel.INFO);
            }
        } catch (Throwable e) {
            // A failure while cancelling is reported as a crash under the same base_data_sdk_stop
            // action that the normal path logs as a debug event.
            if (mAppContext != null) {
                EventsManager eventsManager = EventsManager.getInstance(mAppContext.getApplicationContext());
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setEvent("base_data").setAction("base_data_sdk_stop");
                if (eventsManager != null) {
                    eventsManager.logCrash(e, eventBuilder);
                }
            }
        }
    }
}
