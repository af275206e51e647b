/*
 * Handles upload intents on IntentService's worker thread, but runs the work on a separate
 * single-thread executor and blocks until it ends. The runnable logs a debug trace and refreshes
 * the on-device log level. When the SDK-alive flag is present, it stops early if the flag is false
 * or if less than 900000 ms have passed since "last_uploaded_time". For the events-upload action
 * it then asks EventHandler to upload and sets the next default alarm 900000 ms ahead. Both
 * IntentService's own queue and the blocking get in startAsync keep runs strictly one after
 * another.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalteza.zapr.adsdk.R;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventsUploaderIntentService extends IntentService {

    private Log mLog;
    private final String TAG = "EventsUploaderIntentService";
    /**
     * Package-private; set on the executor thread at the start of each run.
     */
    Context context;
    private ExecutorService executorService;

    /**
     * IntentService uses this name for its worker thread.
     */
    public EventsUploaderIntentService() {
        super("EventsUploaderIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The runnable goes to a separate single-thread executor, and onHandleIntent waits for it,
        // so the service does not stop while the upload runs.
        startAsync(new Runnable() {
            @Override
            public void run() {

                // A null intent does nothing, and neither does a null application context.
                if (intent != null) {
                    context = getApplicationContext();
                    if(context != null) {
                        ZStringBuilder stringBuilder = ZStringBuilder.getInstance(context);
                        stringBuilder.append("eventUplodrIntntSrvc_onHndlIntnt");
                        stringBuilder.append(context.getString(R.string._invoked));
                        Util.logEventInEventManagerForDebug(context, "base",
                                stringBuilder.toString(), DebugLevel.INFO);
                    // Refreshes the log level before the upload logs anything.
                    Log.checkAndSetOnDeviceLogLevel(context);

                    AtomicBoolean isSdkAlive = Util.getIsSDKAlive(context);
                    // When the flag is null, both the alive check and the frequency check are
                    // skipped and the action switch runs directly.
                    if (isSdkAlive != null) {

                        if (!isSdkAlive.get()) {

                            if (mLog != null) {
                                mLog.writeLogToFile(TAG, "Cannot run upload as sdk is not alive");
                            }
                            Util.resetActions(stringBuilder, "eventUplodrIntntSrvc_onHndlIntnt");
                            stringBuilder.append(context.getString(R.string._ret_due_to_sdkNotAlive));
                            Util.logEventInEventManagerForDebug(context, "base",
                                    stringBuilder.toString(), DebugLevel.INFO);
                            // This returns only from the runnable; get then returns and
                            // onHandleIntent ends without setting an alarm.
                            return; // cannot run upload if sdk is not alive
                        }

                        Bundle eventsUploadTimeBundle = BaseConfigContentProvider.getRecordsFromConfigContentProvider(context,
                                context.getContentResolver(),
                                new String[]{"last_uploaded_time"});

                        // A missing bundle or key leaves 0, so the frequency check passes.
                        long lastUploadTime = 0l;
                        if (eventsUploadTimeBundle != null)
                            lastUploadTime = eventsUploadTimeBundle.getLong("last_uploaded_time", 0);

                        // Example: with the last upload at 1,000,000 ms, a run at 1,500,000
                        // returns here, and any run from 1,900,000 onward goes on to the switch.
                        if (System.currentTimeMillis() < lastUploadTime + 900000L) {
                            if (mLog != null) {
                                mLog.writeLogToFile(TAG, "Frequent upload check failed..." +
                                        "Last upload was less than 900000 millis ago");
                            }
                            Util.resetActions(stringBuilder, "eventUplodrIntntSrvc_onHndlIntnt");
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

                        final String action = intent.getAction();
                        // Only the events-upload action does any work; any other action leaves the
                        // switch without an upload or an alarm.
                        switch (action) {
                            case "z.basesdk.event.eventutils.zaprProcess.ACTION_EVENTS_UPLOAD": {
                                // EventHandler instance performs the upload to server
                                EventHandler eventHandler = EventHandler.getInstance(context);
                                if (eventHandler != null) {
                                    Util.resetActions(stringBuilder, "eventUplodrIntntSrvc_onHndlIntnt");
                                    stringBuilder.append(context.getString(R.string._clng_strtUplodingToSrvr));
                                    Util.logEventInEventManagerForDebug(context, "base",
                                            stringBuilder.toString(), DebugLevel.INFO);
                                    eventHandler.startUploadingToServer(mLog);
                                }
                                // Runs even when no EventHandler was returned. Example: at now =
                                // 5,000,000 the next trigger is 5,900,000, which matches the
                                // 900000 ms frequency window.
                                Util.setDefaultEventNextAlarmTriggerTime(context, mLog,
                                        System.currentTimeMillis() + 900000L);
                                break;
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Lazily creates one single-thread executor per service instance, so queued runnables run one
     * at a time in order. Returns once the runnable has run.
     */
    private void startAsync(Runnable runnable) {
        synchronized (this) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
        }
        try {
            // Failures from the runnable arrive wrapped from get() and are only printed, so
            // onHandleIntent itself does not throw.
            executorService.submit(runnable).get();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing is left queued at this point because startAsync waits for each runnable, so
        // shutdown just lets the executor's thread end.
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
