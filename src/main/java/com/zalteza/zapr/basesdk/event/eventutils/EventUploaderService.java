/*
 * Runs a scheduled background job that checks whether an upload to the server may run and, if so,
 * asks EventHandler to perform it. onStartJob hands one runnable to a lazily created single-thread
 * executor and returns at once. The runnable first checks the SDK-alive flag and the stored
 * "last_uploaded_time", which it reads through BaseConfigContentProvider, so that uploads are at
 * least 900000 ms (15 minutes) apart. It then calls EventHandler.startUploadingToServer and ends
 * the job with jobFinished, asking for no reschedule. Debug trace text is built with
 * ZStringBuilder and sent to Util.logEventInEventManagerForDebug at each step.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Bundle;

import com.zalteza.zapr.adsdk.R;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventUploaderService extends JobService {
    private static String TAG = "EventUploaderService";
    /**
     * Created inside the runnable, so it stays null until the first run gets that far; this is why
     * every use is null-checked.
     */
    private Log mLog = null;
    /**
     * Created on the first startAsync call and shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Set on the executor thread by the first try block; the second block reads it and builds its
     * trace only when it was set.
     */
    private Context context;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // JobService callbacks run on the main thread, so the checks and the upload run on the
        // executor instead.
        startAsync(new Runnable() {
            @Override
            public void run() {

                // This block guards only the preconditions; if it throws an Error or Exception,
                // the failure is logged and the upload below still runs.
                try {
                    context = getApplicationContext();
                    if (context != null) {
                        ZStringBuilder stringBuilder = ZStringBuilder.getInstance(context);
                        stringBuilder.append("eventUplodrSrvc_onStrtJob");
                        stringBuilder.append(context.getString(R.string._invoked));
                        Util.logEventInEventManagerForDebug(context, "base",
                                stringBuilder.toString(), DebugLevel.INFO);
                        mLog = new Log(context, "event_uploader");
                        AtomicBoolean isSdkAlive = Util.getIsSDKAlive(context);
                        // A null flag counts as alive; only an explicit false stops the job.
                        if (isSdkAlive != null && !isSdkAlive.get()) {
                            if (mLog != null) {
                                mLog.writeLogToFile(TAG, "Cannot run upload as sdk is not alive");
                            }
                            Util.resetActions(stringBuilder, "eventUplodrSrvc_onStrtJob");
                            stringBuilder.append(context.getString(R.string._ret_due_to_sdkNotAlive));
                            Util.logEventInEventManagerForDebug(context, "base",
                                    stringBuilder.toString(), DebugLevel.INFO);
                            // The job ends here without an upload, and false means the system does
                            // not reschedule it.
                            EventUploaderService.this.jobFinished(jobParameters, false);
                            return; // cannot run upload if sdk is not alive
                        }

                        Bundle eventsUploadTimeBundle = BaseConfigContentProvider.getRecordsFromConfigContentProvider(context,
                                context.getContentResolver(),
                                new String[]{"last_uploaded_time"});

                        // A missing bundle or key leaves 0, so the time check below passes.
                        long lastUploadTime = 0l;
                        if (eventsUploadTimeBundle != null)
                            lastUploadTime = eventsUploadTimeBundle.getLong("last_uploaded_time", 0);

                        // Example: with the last upload at 1,000,000 ms, a run at 1,500,000 stops
                        // here, and any run from 1,900,000 onward continues.
                        if (System.currentTimeMillis() < lastUploadTime + 900000L) {
                            if (mLog != null) {
                                mLog.writeLogToFile(TAG, "Frequent upload check failed..." +
                                        "Last upload was less than 900000 millis ago");
                            }
                            EventUploaderService.this.jobFinished(jobParameters, false);
                            Util.resetActions(stringBuilder, "eventUplodrSrvc_onStrtJob");
                            stringBuilder.append(context.getString(R.string._ret_due_to_frqnt_uplod_chck_failed));
                            Util.logEventInEventManagerForDebug(context, "base",
                                    stringBuilder.toString(), DebugLevel.INFO);
                            return;
                        } else {
                            if (mLog != null) {
                                mLog.writeLogToFile(TAG, "Frequent upload check pass...");
                            }
                        }
                    }
                } catch (Error | Exception e) {
                    if (mLog != null) {
                        mLog.writeLogToFile(TAG, "Got error while checking last upload time.");
                    }
                }

                // EventHandler instance performs the upload to server
                try {
                    // Fetches its own application context, so the upload is attempted even if the
                    // first block failed.
                    EventHandler eventHandler = EventHandler.getInstance(getApplicationContext());
                    if (eventHandler != null) {
                        if (context != null) {
                            ZStringBuilder stringBuilder = ZStringBuilder.getInstance(context);
                            stringBuilder.append("eventUplodrSrvc_onStrtJob");
                            stringBuilder.append(context.getString(R.string._clng_strtUplodingToSrvr));
                            Util.logEventInEventManagerForDebug(context, "base",
                                    stringBuilder.toString(), DebugLevel.INFO);
                        }
                        // mLog may still be null here if the first block threw before creating it.
                        eventHandler.startUploadingToServer(mLog);
                    }
                } catch (Error | Exception e) {
                    if (mLog != null) {
                        mLog.writeLogToFile(TAG, "Got error while Uploading fingerPrints to server");
                    }
                }

                // Reached after every upload attempt, so the job is always released; a throwable
                // from jobFinished is only logged.
                try {
                    EventUploaderService.this.jobFinished(jobParameters, false);
                } catch (Throwable e) {
                    if (mLog != null) {
                        mLog.writeLogToFile(TAG, TAG + " -------- finished");
                    }
                }

            }
        });
        // True tells the system that the work continues on another thread and the job stays held
        // until jobFinished is called.
        return true;
    }

    /**
     * Creation is synchronized so that concurrent calls share one executor; its single thread runs
     * the runnables one at a time, in submission order.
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
     * Returning true asks the system to reschedule a job that was stopped early; the running
     * runnable is not interrupted.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    /**
     * Queued work still finishes; then the executor's thread ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
    }

}
