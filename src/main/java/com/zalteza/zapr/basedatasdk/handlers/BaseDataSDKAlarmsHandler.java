/*
 * Schedules and cancels the SDK's deferred work: periodic sync, sync or registration retries,
 * hourly config updates, periodic time sync, a priority receiver wake-up, and delayed service
 * start and registration. It also sends two broadcasts to the content detection module. Every
 * method is static, and the class keeps no state beyond its TAG constant. Below Android Oreo, the
 * sync, retry, config and time sync methods build a PendingIntent for a service and hand it to
 * AlarmManager; from Oreo on they delegate to BaseDataSDKJobUtils. Each set method has a cancel
 * counterpart that rebuilds the same request code, component and action, because AlarmManager
 * finds an alarm by PendingIntent equality and extras play no part in that match. Most paths also
 * append step names to a ZStringBuilder for Util.logEventInEventManagerForDebug, and the public
 * methods catch and log failures rather than throwing them to callers.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basedatasdk.services.TimeSyncPeriodicRequestAlarmService;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

public class BaseDataSDKAlarmsHandler {

    private static final String TAG = "BaseDataSDKAlarmsHandler";

    /**
     * @return true if version is less than Android Oreo else false
     */
    public static boolean isBuildVersionLessThanOreo() {
        // Most branches below key on this check. Below API 26 they schedule through AlarmManager
        // directly; from API 26 on they go through the BaseDataSDKJobUtils job methods instead.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }


    /**
     * Sets a one-time sync/registration retry alarm (or job on Oreo+) after the given intervalMillis.
     * A syncType of 0 means registration, any other value means sync call.
     *
     * @param context
     * @param log
     * @param intervalMillis
     * @param syncType
     */
    public static void setSyncRetryAlarm(Context context, Log log, long intervalMillis, int syncType) {
        try {
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("baseDataSdkAlrmsHndlr_setSyncRtryAlrm");

                // Any non-zero type is folded to 1, so SyncService, the job utilities and the
                // debug text only ever see 0 (registration) or 1 (sync). For example, a syncType
                // of 3 is treated as 1 and reported as a sync call.
                if (0 == syncType) {
                    syncType = 0;
                } else {
                    syncType = 1;
                }

                log.writeLogToFile(TAG, "Setting Sync/Registration Retry Alarm. Type: " + syncType);

                if (isBuildVersionLessThanOreo()) {
                    log.writeLogToFile(TAG, "Build version is lesser than oreo");

                    Intent i = new Intent(context, SyncService.class);
                    i.setAction(SyncService.ACTION_SYNC_RETRY_CALL);
                    i.putExtra(SyncService.PARAM_SYNC_TYPE_INT, syncType);
                    // Request code 102 and the ACTION_SYNC_RETRY action must stay identical to
                    // those in cancelSyncRetryAlarm, or that cancel will not find this alarm. Code
                    // 101 belongs to the periodic sync alarm, so the two never replace each other.
                    // FLAG_UPDATE_CURRENT so that an earlier retry's PendingIntent takes this SYNC_TYPE.
                    PendingIntent pendingIntent = PendingIntent.getService(context, 102, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager != null) {
                        // Cancelling first drops any pending retry for this PendingIntent before
                        // the new time is set. A second call within the interval therefore moves
                        // the single retry to the new time rather than adding another.
                        alarmManager.cancel(pendingIntent);
                        // RTC counts wall-clock time and does not wake a sleeping device, so the
                        // retry runs at now plus intervalMillis, or at the next wake after that.
                        // With intervalMillis 60000, it is due one minute after the call.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, pendingIntent);
                    }

                    // The debug text is the step name followed by a resource suffix for the
                    // mechanism and one for the type. It is sent as a single event once either
                    // branch has finished appending.
                    zStringBuilder.append(context.getString(R.string._setRetrySyncAlrm));

                    if (1 == syncType) {
                        zStringBuilder.append(context.getString(R.string._forSyncCall));

                    } else {
                        zStringBuilder.append(context.getString(R.string._forRgstrtn));

                    }
                } else {
                    log.writeLogToFile(TAG, "Build version is Oreo+");
                    // stores the time at which the retry was scheduled, for debugging
                    ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
                    configDbHelper.put("registration_retry_alarm_time", System.currentTimeMillis());

                    // The normalised syncType and the same delay go to the job utilities.
                    // cancelSyncRetryAlarm later removes this job through
                    // cancelRetrySyncJobService, not through AlarmManager.
                    BaseDataSDKJobUtils.setRetrySyncJobService(context, log, syncType, intervalMillis);

                    zStringBuilder.append(context.getString(R.string._setRetrySyncJobSrvc));

                    if (1 == syncType) {
                        zStringBuilder.append(context.getString(R.string._forSyncCall));

                    } else {
                        zStringBuilder.append(context.getString(R.string._forRgstrtn));

                    }
                }

                // One event per call, at INFO under the "base_data" tag, carrying whichever
                // suffixes the chosen branch appended.
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
            }
            log.writeLogToFile(TAG, "Sync/Registration Retry Alarm is set. Type: " + syncType);

        } catch (Error | Exception e) {
            // Error is caught as well as Exception, so failures of either kind are logged here and
            // never reach the caller.
            Log.printStackTrace(e);

            if (log != null) {
                log.writeLogToFile(TAG, "Error while setting sync/registration retry alarm : " + e.getMessage());
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * cancelling scheduled sync/registration calls
     *
     * @param context
     * @param log
     */
    public static void cancelSyncRetryAlarm(Context context, Log log) {
        try {
            log.writeLogToFile(TAG, "cancelling Registration Retry Alarm");
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("baseDataSdkAlrmsHndlr_cnclSyncRtryAlrm");

                if (isBuildVersionLessThanOreo()) {
                    log.writeLogToFile(TAG, "Build version is lesser than oreo");

                    Intent i = new Intent(context, SyncService.class);
                    i.setAction(SyncService.ACTION_SYNC_RETRY_CALL);
                    // Both cancels here use request code 102 and ACTION_SYNC_RETRY_CALL, as
                    // setSyncRetryAlarm does. The type extra differs between them, but extras are
                    // ignored when PendingIntents are compared, so either one matches the retry
                    // alarm whatever type it was set with.
                    i.putExtra(SyncService.PARAM_SYNC_TYPE_INT, 0);
                    PendingIntent pendingIntent = PendingIntent.getService(context, 102, i, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null)
                        alarmManager.cancel(pendingIntent);

                    i.setAction(SyncService.ACTION_SYNC_RETRY_CALL);
                    i.putExtra(SyncService.PARAM_SYNC_TYPE_INT, 1);
                    pendingIntent = PendingIntent.getService(context, 102, i, 0);
                    if (alarmManager != null)
                        alarmManager.cancel(pendingIntent);

                    zStringBuilder.append(context.getString(R.string._cnclRtrySyncAlrm));

                } else {
                    log.writeLogToFile(TAG, "Build version is oreo");

                    // On Oreo and later only the retry job is cancelled, since setSyncRetryAlarm
                    // never creates an AlarmManager alarm on that path.
                    BaseDataSDKJobUtils.cancelRetrySyncJobService(context, log);

                    zStringBuilder.append(context.getString(R.string._cnclRtrySyncJobSrvc));

                }
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
            }
            log.writeLogToFile(TAG, "cancelled Registration Retry Alarm");

        } catch (Exception e) {
            if (log != null) {
                log.writeLogToFile(TAG, "cancelling Registration Retry Alarm failed due to error - " + e.getMessage());
            }
            Log.printStackTrace(e);
        }
    }

    /**
     * setting sync alarm
     *
     * @param context
     * @param log
     * @param intervalMillis sync interval time of the sync call
     */
    public static void setSyncAlarm(Context context, Log log, long intervalMillis) {
        try {
            log.writeLogToFile(TAG, "setting Sync Alarm");
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("baseDataSdkAlrmsHndlr_setSyncAlrm");

                if (isBuildVersionLessThanOreo()) {
                    log.writeLogToFile(TAG, "Build version is lesser than oreo");
                    Intent i = new Intent(context, SyncService.class);
                    i.setAction(SyncService.ACTION_SYNC_CALL);
                    i.putExtra(SyncService.PARAM_SYNC_TYPE_INT, 1);
                    // Request code 101 with ACTION_SYNC_CALL pairs this alarm with cancelSyncAlarm
                    // and keeps it apart from the retry alarm on 102. The type extra is always 1,
                    // the sync call.
                    PendingIntent pendingIntent = PendingIntent.getService(context, 101, i, 0);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // setRepeating fires first one interval from now and then every
                    // intervalMillis; with 3600000, it runs an hour after the call and hourly
                    // after that. Scheduling the same PendingIntent again replaces the earlier
                    // alarm, so repeated calls do not stack. From KitKat on, the platform may
                    // shift repeating times.
                    if (alarmManager != null)
                        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);

                    zStringBuilder.append(context.getString(R.string._setSyncSrvcAlrm));
                    zStringBuilder.append(context.getString(R.string._forSyncCall));

                } else {
                    log.writeLogToFile(TAG, "Build version is oreo");
                    // The job path also always passes type 1, with the same interval used as its
                    // period.
                    BaseDataSDKJobUtils.setSyncJobService(context, log, 1, intervalMillis);

                    zStringBuilder.append(context.getString(R.string._setSyncJobSrvc));
                    zStringBuilder.append(context.getString(R.string._forSyncCall));
                }
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);

            }
            log.writeLogToFile(TAG, "Sync Alarm is set");

        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            if (log != null) {
                log.writeLogToFile(TAG, "error while calling setSyncAlarm due to - " + e.getMessage());
            }
        }
    }

    /**
     * cancelling scheduled sync calls
     *
     * @param context
     * @param log
     */
    public static void cancelSyncAlarm(Context context, Log log) {
        try {
            log.writeLogToFile(TAG, "cancelling Sync Alarm");
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("baseDataSdkAlrmsHndlr_cnclSyncAlrm");

                if (isBuildVersionLessThanOreo()) {
                    log.writeLogToFile(TAG, "Build version is lesser than oreo");

                    Intent i = new Intent(context, SyncService.class);
                    i.setAction(SyncService.ACTION_SYNC_CALL);
                    i.putExtra(SyncService.PARAM_SYNC_TYPE_INT, 1);
                    // Rebuilt with the same request code, component and action as in setSyncAlarm,
                    // so this cancel finds that repeating alarm.
                    PendingIntent pendingIntent = PendingIntent.getService(context, 101, i, 0);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null)
                        alarmManager.cancel(pendingIntent);

                    zStringBuilder.append(context.getString(R.string._cnclSyncAlrm));
                    zStringBuilder.append(context.getString(R.string._forSyncCall));

                } else {
                    log.writeLogToFile(TAG, "Build version is oreo");
                    // On Oreo and later the sync job is cancelled instead, matching the job that
                    // setSyncAlarm creates there.
                    BaseDataSDKJobUtils.cancelSyncJobService(context, log);

                    zStringBuilder.append(context.getString(R.string._cnclSyncJobSrvc));
                    zStringBuilder.append(context.getString(R.string._forSyncCall));

                }
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
            }
            log.writeLogToFile(TAG, "cancelled Sync Alarm");

        } catch (Exception e) {
            if (log != null) {
                log.writeLogToFile(TAG, "cancelling Sync Alarm failed due to error - " + e.getMessage());
            }
            Log.printStackTrace(e);
        }
    }

    /**
     * Sets a one-shot alarm that fires PriorityReceiver after 15 sec
     *
     * @param context
     * @param log
     */
    public static void setPriorityReceiverAlarm(Context context, Log log) {
        // Both context and log must be non-null here; if either is missing, only a debug line is
        // written and nothing is scheduled.
        if (context != null && log != null) {
            try {
                Intent i = new Intent(context, PriorityReceiver.class);
                i.setAction(PriorityReceiver.ACTION_DATA_SDK_SERVICE_START);
                // A broadcast PendingIntent on request code 5 with FLAG_ONE_SHOT, which lets it be
                // sent only once. cancelPriorityReceiverAlarm and
                // cancelDataSDKServiceStartAlarmOnPriorityReceiver both rebuild this same intent
                // to remove it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, i, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    // Fires 15000 ms (15 s) after now on the RTC clock, so on a sleeping device it
                    // waits for the next wake. This one-shot alarm is scheduled on every Android
                    // version, with no job path on Oreo.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 15000L, pendingIntent);
                    // The file log and debug event are written only when AlarmManager was
                    // obtained, so their absence means nothing was scheduled.
                    log.writeLogToFile(TAG, "PriorityReceiver Alarm is set");

                    Util.logEventInEventManagerForDebug(context, "base_data", "baseDataSdkAlrmsHndlr_setPriorityRcvrAlrm", DebugLevel.INFO);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting setPriorityReceiverAlarm Alarm due to - " + e.getMessage());
                Log.printStackTrace(e);
            }
        } else {
            Log.d(TAG, "setPriorityReceiverAlarm: Cannot set alarm. Context or log is null");
        }
    }

    /**
     * <p>
     * Cancels the PriorityReceiver alarm
     *
     * @param context
     * @param log
     */
    public static void cancelPriorityReceiverAlarm(Context context, Log log) {
        if (context != null && log != null) {
            try {
                Intent i = new Intent(context, PriorityReceiver.class);
                i.setAction(PriorityReceiver.ACTION_DATA_SDK_SERVICE_START);
                // Same request code, component, action and flag as in setPriorityReceiverAlarm, so
                // the cancel matches that pending broadcast.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, i, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    log.writeLogToFile(TAG, "PriorityReceiver Alarm is cancelled");

                    Util.logEventInEventManagerForDebug(context, "base_data", "baseDataSdkAlrmsHndlr_cnclPriorityRcvrAlrm", DebugLevel.INFO);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error cancelling setPriorityReceiverAlarm Alarm due to - " + e.getMessage());
                Log.printStackTrace(e);
            }
        } else {
            Log.d(TAG, "cancelPriorityReceiverAlarm: Cannot cancel alarm. Context or log is null");
        }
    }

    /**
     * <p>
     * Set alarm for updating the config parameters
     *
     * @param context
     * @param log
     */
    public static void setConfigAlarm(Context context, Log log) {
        try {
            // Progress goes to Log.v rather than the file log, and the file log is written only
            // when log is non-null.
            Log.v(TAG, "setting Config Alarm");
            if (isBuildVersionLessThanOreo()) {

                Log.v(TAG, "Build version is lesser than Oreo");

                Intent i = new Intent(context, ConfigUpdateService.class);
                i.setAction(ConfigUpdateService.ACTION_UPDATE_CONFIG);
                // Request code 111 and ACTION_UPDATE_CONFIG pair this alarm with
                // cancelConfigAlarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 111, i, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    // 3600000 ms is one hour: the first run is an hour from now and later runs are
                    // hourly. Setting it again replaces any earlier config alarm built from the
                    // same PendingIntent.
                    alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 3600000L, 3600000L, pendingIntent);
                    if (log != null) {
                        log.writeLogToFile(TAG, "Config Alarm is set");
                    }
                }

            } else {
                Log.v(TAG, "Build version is more than Oreo");

                // On Oreo and later the period is left to setConfigJobService; this method passes
                // no interval to it.
                BaseDataSDKJobUtils.setConfigJobService(context, log);

                if (log != null) {
                    log.writeLogToFile(TAG, "ConfigJob is set");
                }

            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            if (log != null) {
                log.writeLogToFile(TAG, "error while calling setConfigAlarm due to - " + e.getMessage());
            }
        }
    }

    /**
     * cancelling Config Job
     *
     * @param context
     * @param log
     */
    public static void cancelConfigAlarm(Context context, Log log) {
        try {
            log.writeLogToFile(TAG, "cancelling Config Alarm");
            if (isBuildVersionLessThanOreo()) {
                log.writeLogToFile(TAG, "Build version is lesser than oreo");

                Intent i = new Intent(context, ConfigUpdateService.class);
                i.setAction(ConfigUpdateService.ACTION_UPDATE_CONFIG);
                // Matches the request code, component and action used in setConfigAlarm, so the
                // hourly alarm is the one removed.
                PendingIntent pendingIntent = PendingIntent.getService(context, 111, i, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            } else {
                log.writeLogToFile(TAG, "Build version is oreo");

                // On Oreo and later the config job is cancelled instead, matching the job that
                // setConfigAlarm sets there.
                BaseDataSDKJobUtils.cancelConfigJobService(context, log);
            }
            log.writeLogToFile(TAG, "cancelled Config Alarm");

        } catch (Exception e) {
            if (log != null) {
                log.writeLogToFile(TAG, "cancelling Config Alarm failed due to error - " + e.getMessage());
            }
            Log.printStackTrace(e);
        }
    }

    /**
     * Cancels the Data SDK service start alarm
     *
     * @param context
     * @param log
     */
    public static void cancelDataSDKServiceStartAlarmOnPriorityReceiver(Context context, Log log) {
        // When context or log is null the method just returns, without writing any log line.
        if (context != null && log != null) {
            try {
                log.writeLogToFile(TAG, "Cancelling Data SDK Service Start Alarm");
                // The PriorityReceiver component, as setPriorityReceiverAlarm gives it, makes this match that alarm.
                Intent intent = new Intent(PriorityReceiver.ACTION_DATA_SDK_SERVICE_START, null, context, PriorityReceiver.class);
                // Request code 5 and FLAG_ONE_SHOT also match setPriorityReceiverAlarm. This
                // removes the same alarm that cancelPriorityReceiverAlarm does, even though the
                // intent is built through the four-argument constructor.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    log.writeLogToFile(TAG, "Cancelled Data SDK Service Start Alarm");

                    Util.logEventInEventManagerForDebug(context, "base_data", "baseDataSdkAlrmsHndlr_cnclPrioritySdkSrvcStrtAlrm", DebugLevel.INFO);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while cancelling Data SDK Service start alarm.");
                Log.printStackTrace(e);
            }
        }
    }


    public static void setPriorityCheckAlarm(Context context, Log log) {
        Log.i(TAG, "setPriorityCheckAlarm: Cannot set priority check alarm as USE_PRIORITY_CHECKER_SERVICE is false");
    }


    public static void cancelPriorityCheckAlarm(Context context, Log log) {
    }

    /**
     * Sets an alarm for the delayed start of the Data SDK service
     *
     * @param context
     */
    public static void delayedStartSDKService(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, BaseSDKBroadcastReceiver.class);
                intent.setAction(BaseSDKBroadcastReceiver.ACTION_DELAYED_START);
                // Request code 150 and ACTION_DELAYED_START pair this one-shot broadcast with
                // cancelDelayedStartServiceAlarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 150, intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // RTC_WAKEUP wakes the device if needed, so BaseSDKBroadcastReceiver gets the
                    // broadcast about 7000 ms (7 s) after the call even on a sleeping device. The
                    // other short one-shot alarms here use plain RTC.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7000L, pendingIntent);
                }
                Log.i(TAG, "Alarm set for delayed start of Data SDK Service");
            } else {
                Log.i(TAG, "delayedStartSDKService: Cannot set alarm as context is null");
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while setting ACTION_BASE_DELAYED_START in delayedStartSDKService method due to - " + e.getMessage());
        }
    }

    /**
     * method to cancel an alarm for delayed start of data sdk service
     *
     * @param context
     */
    public static void cancelDelayedStartServiceAlarm(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, BaseSDKBroadcastReceiver.class);
                intent.setAction(BaseSDKBroadcastReceiver.ACTION_DELAYED_START);
                // Same request code, component, action and flag as in delayedStartSDKService, so
                // this cancel finds the pending delayed-start broadcast.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 150, intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                Log.i(TAG, "cancelling delayed alarm of Data SDK Service");

            } else {
                Log.i(TAG, "cancelDelayedStartServiceAlarm: Cannot cancel alarm as context is null");
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while calling cancelDelayedStartServiceAlarm due to - " + e.getMessage());
        }
    }

    /**
     * Sets an alarm for the delayed registration of the SDK after 5 sec
     *
     * @param context
     */
    public static void startDelayedSDKRegistration(Context context) {
        try {
            if (context != null) {
                // This event goes under the "start" tag at VERBOSE, and it is sent before the
                // alarm is set, so it appears even if scheduling then fails.
                Util.logEventInEventManagerForDebug(context, "start", "start_delayed_sdk_registration", DebugLevel.VERBOSE);
                Intent intent = new Intent(context, BaseSDKBroadcastReceiver.class);
                intent.setAction(BaseSDKBroadcastReceiver.ACTION_DELAYED_REGISTRATION);
                // Request code 175 with ACTION_DELAYED_REGISTRATION keeps this alarm apart from
                // the delayed start on 150, and pairs it with cancelDelayedSDKRegistrationAlarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 175, intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // From KitKat on, set() may defer and batch alarms, so setExact keeps the 5000
                    // ms (5 s) delay. On older versions set() is already exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 5000L, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5000L, pendingIntent);
                    }
                }
                Log.i(TAG, "Alarm set for delayed registration of Data SDK Service");

            } else {
                Log.i(TAG, "startDelayedSDKRegistration: Cannot set alarm as context is null");
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while setting ACTION_BASE_DELAYED_REGISTRATION in startDelayedSDKRegistrationAlarm method due to - " + e.getMessage());
        }
    }

    /**
     * cancelling  delayed sdk registration alarm
     *
     * @param context
     */
    public static void cancelDelayedSDKRegistrationAlarm(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, BaseSDKBroadcastReceiver.class);
                intent.setAction(BaseSDKBroadcastReceiver.ACTION_DELAYED_REGISTRATION);
                // Rebuilt exactly as in startDelayedSDKRegistration, so only the delayed
                // registration broadcast is cancelled.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 175, intent, PendingIntent.FLAG_ONE_SHOT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                Log.i(TAG, "cancelling delayed registration alarm of Data SDK Service");

            } else {
                Log.i(TAG, "startDelayedSDKRegistration: Cannot cancel alarm as context is null");
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
            Log.e(TAG, "error while calling cancelDelayedSDKRegistrationAlarm due to - " + e.getMessage());
        }
    }

    /**
     * Sends a broadcast to stop the content detection sdk
     *
     * @param context
     * @param log
     */
    public static void stoppingContentDetectionService(Context context, Log log) {
        try {
            if (context != null) {
                log.writeLogToFile(TAG, "stopping content detection module");

                // No alarm is involved here. The stop request is an intent that carries only this
                // action and no component, handed to BaseDataSDKUtility.sendBroadcast.
                Intent intent = new Intent("z.broadcast.action.KILL_CONTENT_DETECTION_SDK");
                BaseDataSDKUtility.sendBroadcast(context, intent);

                log.writeLogToFile(TAG, "Sending base action broadcast to stop content detection sdk .");
            } else {
                Log.i(TAG, "stoppingContentDetectionService: Cannot send broadcast as context is null");
            }
        } catch (Exception e) {
            if (log != null) {
                log.writeLogToFile(TAG, " cancelContentDetectionSDKAlarms : due to error - " + e.getMessage());
            }
            Log.printStackTrace(e);
        }
    }

    /**
     * Sends a broadcast to opt out of the content detection sdk
     *
     * @param context
     * @param log
     */
    public static void optOutContentDetectionService(Context context, Log log) {
        try {
            if (context != null) {
                log.writeLogToFile(TAG, "optout Content Detection service");

                // Built like the stop request, with only an action set and sent through the same
                // utility, but with the opt-out action.
                Intent intent = new Intent("z.broadcast.action.OPT_OUT_CONTENT_DETECTION_SDK");
                BaseDataSDKUtility.sendBroadcast(context, intent);

                log.writeLogToFile(TAG, "Sending base action broadcast to opt out content detection sdk .");
            } else {
                Log.i(TAG, "optOutContentDetectionService: Cannot send broadcast as context is null");
            }
        } catch (Exception e) {
            if (log != null) {
                log.writeLogToFile(TAG, " optOutContentDetectionService Exception : due to error - " + e.getMessage());
            }
            Log.printStackTrace(e);
        }
    }

    /**
     * Cancels the periodic time sync job on Oreo+, or the time sync alarm with request code 2510
     * on older versions.
     *
     * @param context
     * @param log
     */
    public static void cancelTimeSyncPeriodicJobs(Context context, Log log) {
        // With a null context nothing is done, not even logging.
        if (context != null) {
            try {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("basDtaSdkAlrmsHndlr_cnclTimSyncProdcJob");
                zStringBuilder.append(context.getString(R.string._invoked));
                // An "_invoked" event is sent on entry. Each branch then calls Util.resetActions
                // with the same step name before appending its own outcome suffix and sending a
                // second event.
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);

                Log.d(TAG, "cancelTimeSyncPeriodicJobs called");
                // File logging in the time sync methods happens only when log is non-null and the
                // global level is verbose or debug. Errors still go to Log.e whatever the level.
                if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    log.writeLogToFile(TAG, "cancelScheduledJobsForTimeSyncCall called");
                }

                // The same API 26 boundary as isBuildVersionLessThanOreo, tested directly. The
                // debug event is sent before the job is cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "Calling BaseDataSDKJobUtils.cancelTimeSyncJobService");
                    }
                    Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_cnclTimSyncProdcJob");
                    zStringBuilder.append(context.getString(R.string._vsrnAboveOreo_will_cncl_jobSrvc));
                    Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    BaseDataSDKJobUtils.cancelTimeSyncJobService(context, log);
                } else {
                    // Uses the shared getTimeSyncPendingIntent, so this cancel matches exactly
                    // what setTimeSyncAlarm scheduled with request code 2510.
                    PendingIntent pendingIntent = getTimeSyncPendingIntent(context);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager != null) {
                        // The inner catch of Throwable keeps a failed cancel away from the outer
                        // catch, so that failure gets its own error event instead of the generic
                        // log.
                        try {
                            alarmManager.cancel(pendingIntent);
                            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                                log.writeLogToFile(TAG, "cancelTimeSyncPeriodicJobs called. timeSync Alarm cancelled with requestCode 2510");
                            }
                            Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_cnclTimSyncProdcJob");
                            zStringBuilder.append(context.getString(R.string._cncld_alarm));
                            Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                        } catch (Throwable e) {
                            Log.e(TAG, "cancelTimeSyncPeriodicJobs: Error occurred in cancelling time sync Alarm due to" + e.getLocalizedMessage());
                            Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_cnclTimSyncProdcJob");
                            zStringBuilder.append(context.getString(R.string._err_cnclng_alrm));
                            Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "cancelTimeSyncPeriodicJobs: Error occurred due to - " + throwable.getMessage());
                Log.printStackTrace(throwable);
            }
        } // end of if (context != null)
    }

    /**
     * Builds the one PendingIntent that both setTimeSyncAlarm and cancelTimeSyncPeriodicJobs use:
     * request code 2510, the TimeSyncPeriodicRequestAlarmService component, its periodic action
     * and this app's package. Building it in one place keeps set and cancel identical on every
     * field AlarmManager compares.
     */
    private static PendingIntent getTimeSyncPendingIntent(Context context) {
        Intent intent = new Intent(context, TimeSyncPeriodicRequestAlarmService.class);
        intent.setAction(TimeSyncPeriodicRequestAlarmService.ACTION_PERIODIC_TIME_SYNC_CALL);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getService(context, 2510, intent, 0);
    }

    /**
     * sets time sync alarm
     *
     * @param context
     * @param log
     * @param shouldResetRunningJobs
     */
    public static void setTimeSyncAlarm(Context context, Log log, boolean shouldResetRunningJobs) {
        try {
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("basDtaSdkAlrmsHndlr_setTimSyncAlrm");
                zStringBuilder.append(context.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);

                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);

                // timesync_freq is read in minutes with a default of 30, and multiplying by the
                // long 60000L makes the product a long. The default gives 1800000 ms, and a stored
                // 50000 gives 3000000000 ms without int overflow.
                long timeSyncFreqInMillis = configDbHelper.optInt("timesync_freq", 30) * 60000L;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "setTimeSyncAlarm: Calling BaseDataSDKJobUtils.setTimeSyncJobService. Value of shouldResetRunningJobs: " + shouldResetRunningJobs + " timeSyncFreqInMillis: " + timeSyncFreqInMillis);
                    }
                    Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_setTimSyncAlrm");
                    zStringBuilder.append(context.getString(R.string._vsrnAboveOreo_will_set_jobSrvc));
                    Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    // Only this Oreo+ path uses shouldResetRunningJobs; the AlarmManager path
                    // below always cancels and reschedules whatever the flag says.
                    BaseDataSDKJobUtils.setTimeSyncJobService(context, log, timeSyncFreqInMillis, shouldResetRunningJobs);
                } else {
                    Log.d(TAG, "setTimeSyncAlarm called. Alarm will be scheduled to be executed in + " + timeSyncFreqInMillis + " milliSeconds");
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "setTimeSyncAlarm called. Alarm will be scheduled to be executed in + " + timeSyncFreqInMillis + " milliSeconds");
                    }

                    PendingIntent pendingIntent = getTimeSyncPendingIntent(context);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // any existing time sync alarm is cancelled before the repeating alarm is set again
                    if (alarmManager != null) {
                        try {
                            alarmManager.cancel(pendingIntent);
                        } catch (Throwable e) {
                            Log.e(TAG, "setTimeSyncAlarm: Exception in cancelling time sync alarm due to - " + e.getLocalizedMessage());
                        }
                        // The first run is one period from now and later runs follow every period.
                        // With the default 30 minutes, that is at +1800000 ms and every 1800000 ms
                        // after.
                        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + timeSyncFreqInMillis, timeSyncFreqInMillis, pendingIntent);

                        if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            log.writeLogToFile(TAG, "setTimeSyncAlarm called. timeSync Alarm scheduled with requestCode 2510");
                        }
                        Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_setTimSyncAlrm");
                        zStringBuilder.append(context.getString(R.string._repetng_alrm_set));
                        Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    }
                }
            } else {
                Log.d(TAG, "setTimeSyncAlarm: context is null");
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "setTimeSyncAlarm: Error occurred due to - " + throwable.getMessage());
            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                log.writeLogToFile(TAG, "setTimeSyncAlarm: Error occurred due to - " + throwable.getMessage());
            }
            // The failure event uses a fresh builder from getInstance, because the one from the
            // try block is out of scope here. It is sent only when context is non-null.
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("basDtaSdkAlrmsHndlr_setTimSyncAlrm");
                zStringBuilder.append("_throwable");
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
            }
        }
    }

    /**
     * Cancels the periodic time sync jobs if the time sync algo is 1, otherwise sets the time sync
     * alarm if execution should continue.
     *
     * @param context
     * @param log
     * @param shouldResetTimeSyncFreq true means running jobs for time sync periodic fetch are reset
     */
    public static void manageTimeSyncPeriodicJobs(Context context, Log log, boolean shouldResetTimeSyncFreq) {
        try {
            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                log.writeLogToFile(TAG, "manageTimeSyncPeriodicJobs called with shouldResetTimeSyncFreq " + shouldResetTimeSyncFreq);
            }
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("basDtaSdkAlrmsHndlr_mngTimSyncProdcJob");
                zStringBuilder.append(context.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);

                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
                // timesync_algo defaults to 2 when absent. Only the value 1 turns periodic time
                // sync off, by cancelling the job or alarm and returning at once; any other value,
                // such as 2, goes on to the shouldContinueExecution check.
                int timeSyncAlgo = configDbHelper.optInt("timesync_algo", 2);
                if (1 == timeSyncAlgo) {
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "manageTimeSyncPeriodicJobs: Calling BaseDataSDKAlarmsHandler.cancelTimeSyncPeriodicJobs as timeSyncAlgo is - " + timeSyncAlgo);
                    }
                    Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_mngTimSyncProdcJob");
                    zStringBuilder.append(context.getString(R.string._algo_withFP_cnclng_prodc_jobs));
                    Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                    cancelTimeSyncPeriodicJobs(context, log);
                    return;
                }

                // Set TimeSyncAlarm only if shouldContinueExecution is true
                if (BaseDataSDKUtility.shouldContinueExecution(TAG, configDbHelper, log)) {
                    Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_mngTimSyncProdcJob");
                    zStringBuilder.append(context.getString(R.string._clng_stAlrmMthd_shudResetJob));
                    zStringBuilder.append(context.getString(R.string.underscore));
                    zStringBuilder.append(shouldResetTimeSyncFreq);
                    Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);

                    // shouldResetTimeSyncFreq is passed through as setTimeSyncAlarm's
                    // shouldResetRunningJobs, which only its Oreo+ job path reads.
                    BaseDataSDKAlarmsHandler.setTimeSyncAlarm(context, log, shouldResetTimeSyncFreq);
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "manageTimeSyncPeriodicJobs: BaseDataSDKAlarmsHandler.setTimeSyncAlarm() called");
                    }
                } else {
                    // When execution should not continue, an existing time sync alarm or job is
                    // left in place; only the log and the debug event record the skip.
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "manageTimeSyncPeriodicJobs: Cannot set TimeSyncAlarm/jobs as shouldContinueExecution is false");
                    }
                    Util.resetActions(zStringBuilder, "basDtaSdkAlrmsHndlr_mngTimSyncProdcJob");
                    zStringBuilder.append(context.getString(R.string._cant_set_alrm_as_shud_cont_exctn_fls));
                    Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
                }
            }
        } catch (Error | Exception e) {
            // Error and Exception are both caught. A "_throwable" event is sent through a fresh
            // builder when context is non-null, so failures show up in the same debug stream as
            // normal steps.
            Log.e(TAG, "manageTimeSyncPeriodicJobs: Got error while managing timeSync alarms due to - " + e.getLocalizedMessage());
            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                log.writeLogToFile(TAG, "manageTimeSyncPeriodicJobs: Got error while managing timeSync alarms due to - " + e.getLocalizedMessage());
            }
            if (context != null) {
                ZStringBuilder zStringBuilder = ZStringBuilder.getInstance(context);
                zStringBuilder.append("basDtaSdkAlrmsHndlr_mngTimSyncProdcJob");
                zStringBuilder.append("_throwable");
                Util.logEventInEventManagerForDebug(context, "base_data", zStringBuilder.toString(), DebugLevel.INFO);
            }
        }
    }
}
