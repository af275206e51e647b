/*
 * Schedules and cancels the JobScheduler jobs behind four kinds of background work, each under a
 * fixed job ID: a config refresh (2370) run by ConfigJobService, a registration or sync job (2360)
 * and a delayed retry of it (2380), both run by SyncJobService, and a periodic time sync (2500)
 * run by TimeSyncPeriodicRequestJobService. The config, sync and retry methods act only on API 26
 * (O) and above, and their set methods cancel their ID before scheduling again. The time sync pair
 * runs on any API level and reports each step to the debug event manager. Each set and cancel pair
 * shares its ID, so changing one number means changing both.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

/**
 * JobService utility class
 * From here Jobs and their corresponding services are set and canceled
 */
public class BaseDataSDKJobUtils {

    private static final String TAG = "BaseDataSDKJobUtils";
    public static final String NEXT_ALARM_DELAY = "next_alarm_delay";

    /**
     * It will set the JobService for DynamicConfig Call
     *
     * @param context
     */
    public static void setConfigJobService(Context context, Log log) {
        Log.v(TAG, "setConfigJobService started");
        // Below API 26 nothing is scheduled and the method only writes its start and end log
        // lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling first drops any existing config job, so repeated calls leave one job
                // with ID 2370 and the settings below.
                jobScheduler.cancel(2370);
                // Runs hourly (3,600,000 ms) inside a ten-minute flex window (600,000 ms), needs
                // any network, and survives reboot through setPersisted, which the platform allows
                // only when the app holds the boot-completed permission; a scheduling failure
                // propagates to the caller.
                jobScheduler.schedule(new JobInfo.Builder(2370,
                        new ComponentName(context, ConfigJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(3600000, 600000)
                        .setPersisted(true).build());
            }
        }
        Log.v(TAG, "setConfigJobService ended");
    }

    /**
     * It will cancel the JobService for DynamicConfig Call
     *
     * @param context
     */
    public static void cancelConfigJobService(Context context, Log log) {
        Log.v(TAG, "cancelConfigJobService started");
        // Any Error or Exception, including one from the service lookup, is printed and not
        // rethrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(2370);
                }
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
        }
        Log.v(TAG, "cancelConfigJobService ended");
    }

    /**
     * It will set the JobService for Register/Sync Call
     *
     * @param context
     * @param log
     * @param syncType
     */
    public static void setSyncJobService(Context context, Log log, int syncType, long timeInMillis) {
        Log.v(TAG, "setSyncJobService started. SyncType: " + syncType + " TimeMillis: " + timeInMillis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Removing the previous sync job means a new syncType or interval replaces the old
                // settings rather than running beside them.
                jobScheduler.cancel(2360);
                PersistableBundle extras = new PersistableBundle();
                // SyncJobService reads this SYNC_TYPE extra and treats 0 as registration and any
                // other value as a sync call.
                extras.putInt("SYNC_TYPE", syncType);
                // Type 0 schedules a one-off job that runs once any network is available;
                // timeInMillis is not used in this branch.
                if (syncType == 0) {
                    // Failed runs are retried by the platform with exponential backoff starting at
                    // 30,000 ms.
                    jobScheduler.schedule(new JobInfo.Builder(2360, new ComponentName(context, SyncJobService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setPersisted(true)
                            .setExtras(extras)
                            .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
                    // The debug event has its own catch, so a logging failure cannot undo the job
                    // that was just scheduled.
                    try {
                        Util.logEventInEventManagerForDebug(context,
                                "acr",
                                context.getString(R.string.syncJobSrvcSetForRegistration),
                                DebugLevel.VERBOSE);
                    } catch (Throwable ex) {
                        Log.printStackTrace(ex);
                    }
                } else {
                    // Other types repeat every timeInMillis with a 600,000 ms flex; the platform
                    // raises periods below its fifteen-minute minimum to that minimum, so a value
                    // of 60,000 runs about every fifteen minutes.
                    jobScheduler.schedule(new JobInfo.Builder(2360, new ComponentName(context, SyncJobService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setPeriodic(timeInMillis, 600000)
                            .setPersisted(true)
                            .setExtras(extras)
                            .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
                    try {
                        Util.logEventInEventManagerForDebug(context,
                                "acr",
                                context.getString(R.string.syncJobSrvcSetForSyncCall),
                                DebugLevel.VERBOSE);
                    } catch (Throwable ex) {
                        Log.printStackTrace(ex);
                    }
                }
            }
        }
        Log.v(TAG, "setSyncJobService ended");
    }

    /**
     * It will cancel the JobService for Register/Sync Call
     *
     * @param context
     * @param log
     */
    public static void cancelSyncJobService(Context context, Log log) {
        Log.v(TAG, "cancelSyncJobService started");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(2360);
                }
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
        }
        Log.v(TAG, "cancelSyncJobService ended");
    }

    /**
     * It will set the retry JobService for Register/Sync Call
     *
     * @param context
     * @param log
     * @param syncType
     */
    public static void setRetrySyncJobService(Context context, Log log, int syncType, long timeInMillis) {
        Log.v(TAG, "setRetrySyncJobService started. SyncType: " + syncType + " TimeMillis: " + timeInMillis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // ID 2380 is separate from the regular sync ID 2360, so a pending retry and the
                // regular job can exist together, and cancelling one leaves the other in place.
                jobScheduler.cancel(2380);
                PersistableBundle extras = new PersistableBundle();
                extras.putInt("SYNC_TYPE", syncType);
                // A one-off job that cannot start before timeInMillis has passed, so 300,000 runs
                // no earlier than five minutes from now, and then only with a network.
                jobScheduler.schedule(new JobInfo.Builder(2380, new ComponentName(context, SyncJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(timeInMillis)
                        .setPersisted(true)
                        .setExtras(extras)
                        .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build());
            }
        }
        Log.v(TAG, "setRetrySyncJobService ended");
    }

    /**
     * It will cancel the retry JobService for Register/Sync Call
     *
     * @param context
     * @param log
     */
    public static void cancelRetrySyncJobService(Context context, Log log) {
        Log.v(TAG, "cancelRetrySyncJobService started");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(2380);
                }
            }
        } catch (Error | Exception e) {
            Log.printStackTrace(e);
        }
        Log.v(TAG, "cancelRetrySyncJobService ended");
    }

    /**
     * Schedules the periodic time sync job (ID 2500) every delay milliseconds unless
     * Util.isServiceRunning reports that ID, and cancels the existing job first when
     * shouldResetRunningJobs is true. All the work, including the null-context branch, sits inside
     * a Throwable catch, so failures are only logged and never reach the caller. Messages go to
     * the debug event manager under the tag basDtaSdkAlrmsHndlr_setTimSyncProdcJob, and to the
     * file log only when a Log is passed and the level is verbose or debug.
     */
    public static void setTimeSyncJobService(Context context, Log log, long delay, boolean shouldResetRunningJobs) {
        try {
            if (context != null) {
                // One builder serves every message of this call; Util.resetActions is called on it
                // with the same tag before each later message is appended.
                ZStringBuilder sb = ZStringBuilder.getInstance(context);
                sb.append("basDtaSdkAlrmsHndlr_setTimSyncProdcJob");
                sb.append(context.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(context, "base_data", sb.toString(), DebugLevel.INFO);
                if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                        Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    log.writeLogToFile(TAG, "setTimeSyncJobService called. " +
                            " Value of shouldResetRunningJobs: " + shouldResetRunningJobs);
                }
                // The cancel happens before the isServiceRunning check, so that check sees the
                // state after the cancel.
                if (shouldResetRunningJobs) {
                    Util.resetActions(sb, "basDtaSdkAlrmsHndlr_setTimSyncProdcJob");
                    sb.append(context.getString(R.string._shudResetJobTru_cnclng_jobSrvc));
                    Util.logEventInEventManagerForDebug(context, "base_data", sb.toString(), DebugLevel.VERBOSE);
                    cancelTimeSyncJobService(context, log);
                }
                // When the check reports ID 2500 as running, nothing is scheduled and only the
                // already-running message is logged, so the given delay is not applied.
                if (!Util.isServiceRunning(context, 2500)) {
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                            Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "setTimeSyncJobService called." +
                                " Job will be scheduled to be executed in + " + delay + " milliSeconds");
                    }
                    Log.d(TAG, "setTimeSyncJobService called." +
                            " Job will be scheduled to be executed in + " + delay + " milliSeconds");
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    if (jobScheduler != null) {
                        // Repeats every delay ms with a 600,000 ms flex and retries failed runs
                        // with exponential backoff from 10,000 ms; a delay below the platform's
                        // fifteen-minute minimum is raised to that minimum.
                        jobScheduler.schedule(
                                new JobInfo.Builder(2500,
                                        new ComponentName(context, TimeSyncPeriodicRequestJobService.class))
                                        .setPersisted(true)
                                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                        .setPeriodic(delay, 600000L)
                                        .setBackoffCriteria(10000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                                        .build());
                        if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                                Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            log.writeLogToFile(TAG, "setTimeSyncJobService called." +
                                    " timeSync Job scheduled periodically with ID 2500");
                        }

                        Util.resetActions(sb, "basDtaSdkAlrmsHndlr_setTimSyncProdcJob");
                        sb.append(context.getString(R.string._prodc_job_srvc_set));
                        Util.logEventInEventManagerForDebug(context, "base_data", sb.toString(), DebugLevel.VERBOSE);
                    }
                } else {
                    Log.d(TAG, "setTimeSyncJobService: TimeSyncPeriodicRequestJobService already running.");
                    if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                            Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                        log.writeLogToFile(TAG, "setTimeSyncJobService: TimeSyncPeriodicRequestJobService already running.");
                    }
                    Util.resetActions(sb, "basDtaSdkAlrmsHndlr_setTimSyncProdcJob");
                    sb.append(context.getString(R.string._job_srvc_already_runing));
                    Util.logEventInEventManagerForDebug(context, "base_data", sb.toString(), DebugLevel.VERBOSE);
                }
            } else {
                Log.d(TAG, "setTimeSyncJobService: Context is null");
                if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                        Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    log.writeLogToFile(TAG, "setTimeSyncJobService: Context is null");
                }
            }
        } catch (Throwable e) {
            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                    Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                log.writeLogToFile(TAG, "setTimeSyncJobService: exception occurred due to - " + e.getLocalizedMessage());
            }
            Log.e(TAG, "setTimeSyncJobService: exception occurred due to - " + e.getLocalizedMessage());
        }
    }

    /**
     * It will cancel the jobService for TimeSync call
     *
     * @param context
     */
    public static void cancelTimeSyncJobService(Context context, Log log) {
        // A null context makes this a no-op, and the cancel is written to the file log and the
        // debug event manager only when a JobScheduler was obtained.
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(2500);
                if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                        Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                    log.writeLogToFile(TAG, "cancelTimeSyncJobService called." +
                            " timeSync Job cancelled with ID 2500");
                }
                ZStringBuilder sb = ZStringBuilder.getInstance(context);
                sb.append("basDtaSdkAlrmsHndlr_cnclTimSyncProdcJob");
                sb.append(context.getString(R.string._cncld_time_sync_job_srvc));
                Util.logEventInEventManagerForDebug(context, "base_data", sb.toString(), DebugLevel.INFO);
            }
        }
    }
}
