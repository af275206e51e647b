package com.zalteza.zapr.basedatasdk.jobSchedulers;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

@SuppressLint("NewApi")
public class ConfigJobService extends JobService {

    private final String TAG = "ConfigJobService";
    private Context context;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.i(TAG, "onStartJob in ConfigJobService started");
        context = getApplicationContext();
        if (context != null) {
            // This replaces the process-wide default uncaught exception handler each time the job
            // starts.
            Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(context));
        }
        final Log configLog = new Log(context.getApplicationContext(), "config");
        // The config update runs off the main thread. jobFinished is called from onPostExecute on
        // the main thread once the update returns.
        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ConfigHandler.getInstance(context, configLog).handleActionUpdateConfig();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The work is done; "wantsReschedule" is false so the job is not retried
                jobFinished(jobParameters, false);
            }
        };
        asyncTask.execute();
        Log.i(TAG, "onStartJob in ConfigJobService completed");
        // Since ConfigHandler runs in the background, we should return true here. If we return false, the system assumes that the work has already been completed.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped mid-run is not retried. The periodic schedule still
        // fires in the next interval.
        return false;
    }
}
