/*
 * Runs the registration or sync work that the utility class schedules under IDs 2360 and 2380,
 * choosing the kind of work from the job's SYNC_TYPE extra. onStartJob records the type, hands a
 * worker to a lazily created single-thread executor and returns true, so the job stays open until
 * the worker calls jobFinished. The worker skips the call when a registration retry alarm time was
 * stored less than a minute earlier, and otherwise runs SyncHelper.handleSyncCall. Because the
 * executor has one thread, jobs started back to back run one after another.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.helper.SyncHelper;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class SyncJobService extends JobService {

    private final String TAG = "SyncJobService";
    private Context context;
    /**
     * -1 stands for no type; the worker skips all sync work for -1 and resets the field to -1 once
     * its work is done.
     */
    private int syncType = -1;
    private ExecutorService executorService;
    private Log mLog;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        context = getApplicationContext();
        if (context != null) {
            Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(context));
            try {
                Util.logEventInEventManagerForDebug(context,
                        "acr",
                        context.getString(R.string.syncJobSrvcOnStrtJobCld),
                        DebugLevel.VERBOSE);
            } catch (Throwable ex) {
                Log.printStackTrace(ex);
            }
        }
        Log.i(TAG, "SyncJobService started");
        mLog = new Log(context, "sync");
        if (jobParameters != null) {
            // A missing SYNC_TYPE key reads as 0, which is the registration type.
            syncType = jobParameters.getExtras().getInt("SYNC_TYPE");
        }
        // This job's worker keeps the type it was started with, whatever later starts set.
        final int jobSyncType = syncType;
        Log.checkAndSetOnDeviceLogLevel(context);
        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
            mLog.writeLogToFile(TAG, "SyncJobService: Starting SyncHandler. SyncType: "
                    + syncType);
        }
        startAsync(new Runnable() {
            @Override
            public void run() {
                if (jobSyncType != -1) {
                    ConfigDbHelper dbHelper = ConfigDbHelper.getInstance(context);
                    long lastRetryAlarmScheduledTime = dbHelper.
                            optLong("registration_retry_alarm_time", 0L);

                    // For example, a stored time of 1,000,000 ms and a current time of 1,030,000
                    // ms give 1,060,000 > 1,030,000, so the run is skipped; with no stored value
                    // the default of 0 makes the test false and the sync goes ahead.
                    if ((lastRetryAlarmScheduledTime + 60 * 1000) > System.currentTimeMillis()) {
                        //Ignore call
                        if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                                Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                            mLog.writeLogToFile(TAG, "Immediate execution of Registration/Sync Retry Job Service ignored");
                        }
                        try {
                            ZStringBuilder sb = ZStringBuilder.getInstance(context);
                            sb.append(context.getString(R.string.syncJobSrvcImedtExctnIgnrd));
                            if (jobSyncType == 0) {
                                sb.append(context.getString(R.string._forRgstrtn));
                            } else {
                                sb.append(context.getString(R.string._forSyncCall));
                            }
                            Util.logEventInEventManagerForDebug(context,
                                    "acr",
                                    sb.toString(),
                                    DebugLevel.VERBOSE);
                        } catch (Throwable ex) {
                            Log.printStackTrace(ex);
                        }
                        if (jobSyncType == 0) {
                            if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose ||
                                    Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                                mLog.writeLogToFile(TAG, "SyncJobService: SyncJob too frequent. Setting Registration Retry Alarm.");
                            }
                            // Only registration gets a new retry alarm, set 1,800,000 ms (thirty
                            // minutes) out.
                            BaseDataSDKAlarmsHandler.setSyncRetryAlarm(context, mLog, 30 * 60 * 1000L, 0);
                        }
                        // Deleting the stored time means the next run is not blocked by the same
                        // value.
                        dbHelper.deleteRecordFromDb("registration_retry_alarm_time");
                        // Passing false tells the platform not to reschedule this run.
                        jobFinished(jobParameters, false);
                        return;
                    }
                    new SyncHelper(context).
                            handleSyncCall(jobSyncType);
                }
                // Runs on the executor thread after the work and clears the shared field for the
                // next start.
                syncType = -1;
                jobFinished(jobParameters, false);
            }
        });
        return true;
    }

    /**
     * Creation is locked on the service instance so concurrent starts share one executor; execute
     * runs outside the lock.
     */
    private void startAsync(Runnable runnable) {
        synchronized (this) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
        }
        executorService.execute(runnable);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the platform to reschedule the job under its backoff policy; the
        // queued worker is not interrupted here.
        return true;
    }

    /**
     * Queued sync work still finishes; then the executor's thread ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
    }

}
