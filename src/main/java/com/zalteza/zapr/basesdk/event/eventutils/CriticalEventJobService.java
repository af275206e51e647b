/*
 * Handles scheduled jobs whose extras carry a schedule_type equal to the CRITICAL name by running
 * EventHandler's critical-event upload on a background thread. onStartJob queues the upload, logs
 * debug actions, and returns true only when it queued work. The queued task then calls jobFinished
 * itself without asking for a reschedule. Each service instance owns a lazily created
 * single-thread executor, which onDestroy shuts down.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.zalteza.zapr.adsdk.R;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CriticalEventJobService extends JobService {

    private static final String TAG = "EventsJobService";

    /**
     * Created on first use by startAsync and shut down in onDestroy; it is protected, so
     * subclasses share the same field.
     */
    protected ExecutorService executorService;


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "EventsJobService started");
        boolean uploadQueued = false;
        Context context = getApplicationContext();
        if (null != context) {
            try {
                // The background task reuses this builder through Util.resetActions with the same
                // tag before it appends its own message.
                ZStringBuilder actions = ZStringBuilder.getInstance(context);
                actions.append("crtclEvntsJobSrvc_onStrtJob");
                actions.append(context.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(context, "base", actions.toString(), DebugLevel.INFO);
                if (null != jobParameters) {
                    final PersistableBundle bundle = jobParameters.getExtras();
                    // A missing bundle, a missing or empty schedule_type, or any value other than
                    // CRITICAL queues nothing, so the method returns false.
                    if (null != bundle && bundle.containsKey("schedule_type")) {
                        String scheduleType = bundle.getString("schedule_type");
                        if (!TextUtils.isEmpty(scheduleType) && Constants.ScheduleType.CRITICAL.name().equals(scheduleType)) {
                            startAsync(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != context) {
                                        EventHandler eventHandler = EventHandler.getInstance(context);
                                        if (eventHandler != null) {
                                            Util.resetActions(actions, "crtclEvntsJobSrvc_onStrtJob");
                                            actions.append(context.getString(R.string._clng_strtUplodingCrtclEvntToSrvr));
                                            Util.logEventInEventManagerForDebug(context, "base", actions.toString(), DebugLevel.INFO);
                                            eventHandler.startUploadingCriticalEventToServer();
                                        }
                                    }
                                    // Runs even when EventHandler.getInstance returns null, so the
                                    // job always ends once the task has run; false asks for no
                                    // reschedule.
                                    jobFinished(jobParameters, false);
                                }
                            });
                            uploadQueued = true;
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "onStartJob: Error occurred due to - " + throwable.getLocalizedMessage());
                Log.printStackTrace(throwable);
            }
        }

        // True keeps the job, and its wakelock, until the queued upload calls jobFinished. False
        // tells the scheduler that no work is pending for this job.
        return uploadQueued;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the scheduler not to reschedule a job stopped before jobFinished; a task
        // already on the executor is not cancelled here.
        return false;
    }

    /**
     * The lock guards only the creation of the executor, so concurrent callers share one. Its
     * single thread runs queued uploads one at a time, in the order they were submitted.
     */
    private void startAsync(Runnable runnable) {
        synchronized (this) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
        }
        executorService.execute(runnable);
    }

    /**
     * Queued uploads still finish; then the executor's thread ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
