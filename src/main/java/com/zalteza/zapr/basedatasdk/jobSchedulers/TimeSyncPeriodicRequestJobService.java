/*
 * Handles each run of the periodic time sync job: it logs the invocation to the debug event
 * manager and calls TimeSyncManager.doTimeSyncCall within onStartJob itself.
 */
package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.TimeSyncManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

@SuppressLint("NewApi")
public class TimeSyncPeriodicRequestJobService extends JobService {

    private static final String TAG = "TimeSyncPeriodicRqstJobSrvc";
    private Context context;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob called");
        context = getApplicationContext();
        // Without an application context nothing runs; any Throwable from logging or from the sync
        // call is logged, and the job still ends normally.
        if(context != null) {
            try {
                ZStringBuilder sb = ZStringBuilder.getInstance(context);
                sb.append("timSyncPeriodicRqstJobSrvc_onStrtJob");
                sb.append(context.getString(R.string._invoked));
                sb.append(context.getString(R.string._caling_doTimeSyncCall));
                Util.logEventInEventManagerForDebug(context, "base_data",
                        sb.toString(), DebugLevel.INFO);
                TimeSyncManager.getInstance(context).doTimeSyncCall();
            } catch (Throwable e) {
                Log.e(TAG, "onStartJob: Error occurred due to - " + e.getLocalizedMessage());
                Log.printStackTrace(e);
            }
        }
        // Returning false tells the platform the work is finished when this method returns, so no
        // jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried; the job keeps its periodic schedule.
        return false;
    }

}
