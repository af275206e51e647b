/*
 * Groups static helpers: debug event logging, an app-local broadcast announcing SDK
 * initialization, a lookup of this app's scheduled jobs, reading the alive flag from the base
 * config provider, scheduling the next event upload, and the blocking HTTP call. The two public
 * upload schedulers pass fixed ids, classes and actions to one private method, which picks an
 * alarm or a job by OS version. The logging, broadcast and scheduling helpers swallow their
 * errors, while makeHttpRequest throws to its caller.
 */
package com.zalteza.zapr.basesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.zalteza.zapr.adsdk.BuildConfig;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.basesdk.event.eventutils.CriticalEventJobService;
import com.zalteza.zapr.basesdk.event.eventutils.CriticalEventsUploadService;
import com.zalteza.zapr.basesdk.event.eventutils.EventUploaderService;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUploaderIntentService;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers shared by the base and data SDKs.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Job id and alarm request code of the next (non-critical) event upload.
     */
    public static final int EVENT_UPLOAD_ID = 2400;
    /**
     * Job id and alarm request code of the next critical event upload.
     */
    public static final int CRITICAL_EVENT_UPLOAD_ID = 2410;

    /**
     * Any Throwable, including one from EventsManager.getInstance, is swallowed so that debug
     * logging cannot break the caller; a null manager means the event is skipped.
     */
    public static void logEventInEventManagerForDebug(Context context, String event, String action, DebugLevel debugLevel) {
        try {
            EventsManager eventsManager = EventsManager.getInstance(context);
            if (eventsManager != null) {
                eventsManager.logDebugEvent(event, action, debugLevel);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Empties the builder and starts it again with the prefix, so the next debug event does not
     * carry the text of the one before.
     */
    public static void resetActions(ZStringBuilder actions, String prefix) {
        actions.setLength(0);
        actions.append(prefix);
    }

    public static void broadcastForSdkInitialized(Context context) {
        try {
            Intent intent = new Intent("z.broadcast.action.SDK_INITIALIZED");
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * True when the job scheduler holds a job with this id.
     */
    public static boolean isServiceRunning(Context context, int jobId) {
        // JobScheduler exists only from Lollipop on, so older devices and a null context report
        // false.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Despite the method's name, this checks the ids of this app's scheduled jobs, not
            // running services.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == jobId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The base config's "is_sdk_alive", or null when it is not stored.
     */
    public static AtomicBoolean getIsSDKAlive(Context context) {
        // The context must be non-null, since getContentResolver is called on it here.
        Bundle bundle = BaseConfigContentProvider.getRecordsFromConfigContentProvider(context,
                context.getContentResolver(), new String[]{"is_sdk_alive"});
        // Returning null for a missing key lets callers tell "not stored" apart from a stored
        // false.
        if (bundle != null && bundle.containsKey("is_sdk_alive")) {
            return new AtomicBoolean(bundle.getBoolean("is_sdk_alive"));
        }
        return null;
    }

    public static void setDefaultEventNextAlarmTriggerTime(Context context, Log log, long triggerAtMillis) {
        // A null schedule type means no "schedule_type" extra is added to the alarm intent or the
        // job.
        setEventUploadTriggerTime(context, log, triggerAtMillis, EVENT_UPLOAD_ID, null,
                EventsUploaderIntentService.class, "z.basesdk.event.eventutils.zaprProcess.ACTION_EVENTS_UPLOAD",
                EventUploaderService.class);
    }

    public static void setCriticalEventNextAlarmTriggerTime(Context context, Log log, long triggerAtMillis) {
        // The critical schedule travels as the enum name "CRITICAL" in the "schedule_type" extra.
        setEventUploadTriggerTime(context, log, triggerAtMillis, CRITICAL_EVENT_UPLOAD_ID, Constants.ScheduleType.CRITICAL,
                CriticalEventsUploadService.class, "z.basesdk.event.eventutils.zaprProcess.ACTION_CRITICAL_EVENTS_UPLOAD_SERVICE",
                CriticalEventJobService.class);
    }

    /**
     * Below Oreo an RTC alarm at triggerAtMillis starts the upload service; from Oreo on a one-shot
     * job starts the upload job service. The same id is cancelled first, so one of each is pending.
     */
    private static void setEventUploadTriggerTime(Context context, Log log, long triggerAtMillis, int id,
                                                  Constants.ScheduleType scheduleType, Class<?> serviceClass,
                                                  String action, Class<?> jobServiceClass) {
        try {
            if (context == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(context, serviceClass);
                intent.setAction(action);
                // Only the critical upload gets the extra bundle.
                if (scheduleType != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("schedule_type", scheduleType.name());
                    intent.putExtra("event_upload_bundle_extra", bundle);
                }
                // PendingIntent matching ignores extras but uses the request code and the intent's
                // action and component. The id therefore picks out the earlier alarm of the same
                // kind, which cancel removes. The two kinds never cancel each other.
                PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    // RTC does not wake the device, so the alarm fires at the first wake after
                    // triggerAtMillis.
                    alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
                }
            } else {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Cancelling the id first leaves at most one pending job per upload kind.
                    jobScheduler.cancel(id);
                    PersistableBundle extras = new PersistableBundle();
                    if (scheduleType != null) {
                        extras.putString("schedule_type", scheduleType.name());
                    }
                    // The latency is the time until the trigger, clamped at zero. A trigger 60000
                    // ms ahead gives a 60000 ms latency, and a past trigger gives 0, so the job
                    // runs once any network is present. setPersisted keeps the job across reboots.
                    jobScheduler.schedule(new JobInfo.Builder(id, new ComponentName(context, jobServiceClass))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setMinimumLatency(Math.max(0L, triggerAtMillis - System.currentTimeMillis()))
                            .setPersisted(true)
                            .setExtras(extras)
                            .build());
                }
            }
            // This entry is written at every log level, unlike the other file logs, which need
            // verbose or debug.
            if (log != null) {
                log.writeLogToFile(TAG, "Next event upload set at " + triggerAtMillis + " with id " + id);
            }
        } catch (Throwable e) {
            // Scheduling failures are only logged; the caller is not told that no upload is
            // pending.
            Log.e(TAG, "setEventUploadTriggerTime: Error occurred due to - " + e.getLocalizedMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * The one HTTP call of the SDKs: a GET when postBody is null, else a POST of that JSON.
     * Returns the answer's body on a 2xx answer and throws otherwise.
     */
    public static String makeHttpRequest(String url, String postBody) throws IOException {
        // openConnection does not connect yet. A malformed URL throws before the try block, where
        // there is no connection to disconnect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(BuildConfig.INTEGER_PROPS_CONNECTION_TIMEOUT);
            connection.setReadTimeout(BuildConfig.INTEGER_PROPS_READ_TIMEOUT);
            // With no body the default GET is used.
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The stream is closed once the body is written, before the response code is read.
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(postBody.getBytes("UTF-8"));
                }
            }
            // This sends the request if it has not gone out yet, and blocks until the status line
            // arrives.
            int responseCode = connection.getResponseCode();
            // For example, 204 passes and 304 throws "HTTP 304"; the body of a failed answer is
            // never read.
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("HTTP " + responseCode);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream inputStream = connection.getInputStream()) {
                // The whole body is collected in memory, 4096 bytes per read.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
            }
            // The body is decoded as UTF-8 whatever charset the answer declares.
            return response.toString("UTF-8");
        } finally {
            // The connection is released on the error paths too.
            connection.disconnect();
        }
    }
}
