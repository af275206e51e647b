package com.zalteza.zapr.basesdk.event;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager;

/**
 * Records debug events and crashes in the events table, from where EventHandler uploads them. The
 * first event of each kind schedules its upload, and so does any later one while no upload job is
 * pending.
 */
public class EventsManager {

    private static final String TAG = "EventsManager";

    private static EventsManager instance;

    private final Context mContext;
    private boolean uploadScheduled;
    private boolean criticalUploadScheduled;

    private EventsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A null context yields null, so callers must check the result.
     */
    public static synchronized EventsManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new EventsManager(context);
        }
        return instance;
    }

    /**
     * Reads "debug_log_enabled" and "debug_level" from the base config. Null when neither is stored.
     */
    private Bundle getDebugConfig() {
        return BaseConfigContentProvider.getRecordsFromConfigContentProvider(mContext, mContext.getContentResolver(),
                new String[]{"debug_log_enabled", "debug_level"});
    }

    public boolean isDebugLogEnabled() {
        Bundle debugConfig = getDebugConfig();
        return debugConfig != null && debugConfig.getBoolean("debug_log_enabled", false);
    }

    /**
     * Stores a debug event when debug logging is on and the level is at least the configured one
     * (DEFAULT when none is stored).
     */
    public void logDebugEvent(String event, String action, DebugLevel level) {
        Bundle debugConfig = getDebugConfig();
        if (debugConfig != null && debugConfig.getBoolean("debug_log_enabled", false)
                && level.getValue() >= DebugLevel.valueOf(debugConfig.getInt("debug_level", 0)).getValue()) {
            record(new Event.EventBuilder().setEvent(event).setAction(action).build(false, null));
        }
    }

    /**
     * Stores a critical event carrying the stack trace. Runs on the calling thread, so the event is
     * stored before an uncaught exception ends the process.
     */
    public void logCrash(Throwable throwable, Event.EventBuilder eventBuilder) {
        record(eventBuilder.build(true, android.util.Log.getStackTraceString(throwable)));
    }

    private synchronized void record(Event event) {
        try {
            DatabaseManager.getInstance(mContext).insertEvent(event);
            if (event.critical) {
                if (!isUploadPending(Util.CRITICAL_EVENT_UPLOAD_ID, criticalUploadScheduled)) {
                    criticalUploadScheduled = true;
                    Util.setCriticalEventNextAlarmTriggerTime(mContext, null, System.currentTimeMillis() + 3600000L);
                }
            } else if (!isUploadPending(Util.EVENT_UPLOAD_ID, uploadScheduled)) {
                uploadScheduled = true;
                Util.setDefaultEventNextAlarmTriggerTime(mContext, null, System.currentTimeMillis() + 900000L);
            }
        } catch (Throwable e) {
            Log.e(TAG, "record: Error occurred due to - " + e.getLocalizedMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * Below Oreo the upload services set their own next alarm, so one schedule per process is
     * enough. From Oreo on a finished job is gone, so the job scheduler is asked.
     */
    private boolean isUploadPending(int jobId, boolean scheduled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Util.isServiceRunning(mContext, jobId);
        }
        return scheduled;
    }
}
