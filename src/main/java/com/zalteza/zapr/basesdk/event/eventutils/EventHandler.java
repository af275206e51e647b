/*
 * Uploads the events that EventsManager stored, one kind at a time. It reads every stored row of
 * that kind, posts them in a single JSON body with the package name and SDK version, and deletes
 * exactly those rows once the request call returns without throwing. Uploads are serialized on the
 * singleton. Only a successful non-critical upload records last_uploaded_time. The target URL
 * comes from the base config when it holds url_analytics, and from the build otherwise.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;
import android.os.Bundle;

import com.zalteza.zapr.adsdk.BuildConfig;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the stored events to the analytics server and deletes them once the server has taken
 * them.
 */
public class EventHandler {

    private static final String TAG = "EventHandler";

    private static EventHandler instance;

    private final Context mContext;

    private EventHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EventHandler getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new EventHandler(context);
        }
        return instance;
    }

    /**
     * Uploads the non-critical events and stores the upload time, on which the upload services
     * throttle.
     */
    public void startUploadingToServer(Log log) {
        // An empty table and a failed request both return false, so last_uploaded_time moves only
        // when events were actually posted.
        if (uploadEvents(false, log)) {
            DatabaseManager.getInstance(mContext).put("last_uploaded_time", System.currentTimeMillis());
        }
    }

    public void startUploadingCriticalEventToServer() {
        // The result is ignored and no Log is passed, so a critical upload writes no file log and
        // stores no upload time.
        uploadEvents(true, null);
    }

    /**
     * Posts the events of one kind in one request. True when the server took them.
     */
    private synchronized boolean uploadEvents(boolean critical, Log log) {
        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext);
            // This snapshot fixes which rows get deleted. Events stored while the request runs are
            // not in the list and survive for the next upload.
            List<Event> events = databaseManager.getEvents(critical);
            if (events.isEmpty()) {
                Log.d(TAG, "uploadEvents: nothing to upload. critical: " + critical);
                return false;
            }
            JSONArray eventsArray = new JSONArray();
            for (Event event : events) {
                eventsArray.put(event.toJson());
            }
            JSONObject body = new JSONObject();
            body.put("package", mContext.getPackageName());
            body.put("sdk_version", BuildConfig.VERSION_NAME);
            body.put("events", eventsArray);

            // The rows are deleted only after this call returns. If it throws, the catch below
            // returns false and every row stays stored.
            Util.makeHttpRequest(getAnalyticsUrl(), body.toString());
            databaseManager.deleteEvents(events);
            if (log != null) {
                // A Log is present only for the non-critical path, and it gets the count of events
                // posted.
                log.writeLogToFile(TAG, "Uploaded " + events.size() + " events. critical: " + critical);
            }
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "uploadEvents: Error occurred due to - " + e.getLocalizedMessage());
            if (log != null) {
                log.writeLogToFile(TAG, "Events upload failed due to - " + e.getLocalizedMessage());
            }
            return false;
        }
    }

    /**
     * A stored "url_analytics" overrides the build's analytics URL.
     */
    private String getAnalyticsUrl() {
        Bundle bundle = BaseConfigContentProvider.getRecordsFromConfigContentProvider(mContext,
                mContext.getContentResolver(), new String[]{"url_analytics"});
        // A stored url_analytics wins. The build URL is used both when nothing is stored and when
        // the returned bundle lacks the key.
        return bundle != null ? bundle.getString("url_analytics", BuildConfig.STRING_PROPS_URL_ANALYTICS)
                : BuildConfig.STRING_PROPS_URL_ANALYTICS;
    }
}
