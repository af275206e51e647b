/*
 * Started-service path for the same critical-event upload as the job service. An intent with the
 * critical-upload action and an event_upload_bundle_extra whose schedule_type is CRITICAL queues a
 * background task. That task uploads through EventHandler and then sets the next alarm trigger
 * time. onStartCommand stops the service right after queuing, and binding is not supported.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalteza.zapr.adsdk.R;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CriticalEventsUploadService extends Service {

    private static final String TAG = "CriticalEventsUploadService";
    /**
     * Set on each onStartCommand and read later by the background task.
     */
    private Context mContext = null;
    /**
     * Created only when the log level is verbose or debug; otherwise it stays null and is passed
     * to the alarm setter as null.
     */
    private Log mLog;

    protected ExecutorService executorService;

    /**
     * Android instantiates services through a public no-argument constructor.
     */
    public CriticalEventsUploadService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            mContext = getApplicationContext();
            if (null != mContext) {
                ZStringBuilder actions = ZStringBuilder.getInstance(mContext);
                actions.append("crtclEvntsUplodSrvc_onStrtCmnd");
                actions.append(mContext.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(mContext, "base", actions.toString(), DebugLevel.INFO);
                if (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug) {
                    mLog = new Log(mContext, "event_uploader");
                }
                // Any other action, or the null intent of a restart, skips the upload and alarm, and
                // the service just stops.
                if (null != intent && "z.basesdk.event.eventutils.zaprProcess.ACTION_CRITICAL_EVENTS_UPLOAD_SERVICE".equals(intent.getAction())) {
                    final Bundle bundle = intent.getBundleExtra("event_upload_bundle_extra");
                    if (null != bundle && bundle.containsKey("schedule_type")) {
                        String scheduleType = bundle.getString("schedule_type");
                        if (!TextUtils.isEmpty(scheduleType) && Constants.ScheduleType.CRITICAL.name().equals(scheduleType)) {
                            startAsync(new Runnable() {
                                @Override
                                public void run() {
                                    // The alarm is set whenever mContext is non-null, even if
                                    // EventHandler.getInstance returns null and no upload runs;
                                    // 3600000 ms is 60 × 60 × 1000, or one hour.
                                    if (null != mContext) {
                                        EventHandler eventHandler = EventHandler.getInstance(mContext);
                                        if (eventHandler != null) {
                                            Util.resetActions(actions, "crtclEvntsUplodSrvc_onStrtCmnd");
                                            actions.append(mContext.getString(R.string._clng_strtUplodingCrtclEvntToSrvr));
                                            Util.logEventInEventManagerForDebug(mContext, "base", actions.toString(), DebugLevel.INFO);
                                            eventHandler.startUploadingCriticalEventToServer();
                                        }
                                        // next alarm one hour from now
                                        Util.setCriticalEventNextAlarmTriggerTime(mContext, mLog, System.currentTimeMillis() + 3600000L);
                                    }
                                }
                            });
                        }
                    }
                }
            }
            // stopSelf leads to onDestroy, whose shutdown still lets the queued task run.
            stopSelf();
            // The system does not recreate the service after its process is killed unless new
            // start intents are pending.
            return Service.START_NOT_STICKY;
        } catch (Throwable throwable) {
            Log.e(TAG, "onStartCommand: Error occurred due to - " + throwable.getLocalizedMessage());
            Log.printStackTrace(throwable);
        }
        // Reached only when a throwable skipped stopSelf, which leaves the service running. STICKY
        // lets the system recreate it later with a null intent, and that start ends in stopSelf.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects binding; the service works only through start commands.
        return null;
    }

    /**
     * Same lazy single-thread executor as in the job service: one per instance, with tasks run in
     * the order they were submitted.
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
     * stopSelf leads here: the queued task still finishes, then the executor's thread ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
