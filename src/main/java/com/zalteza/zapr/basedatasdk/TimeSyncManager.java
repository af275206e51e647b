package com.zalteza.zapr.basedatasdk;

import android.content.Context;
import android.os.Looper;

import com.zalteza.zapr.adsdk.BuildConfig;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the time sync server for its clock and stores "time_offset", the server's time minus the
 * device's, in ms.
 */
public class TimeSyncManager {

    private static final String TAG = "TimeSyncManager";
    private static TimeSyncManager instance;

    private final Context mAppContext;
    private ExecutorService executorService;

    private TimeSyncManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized TimeSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeSyncManager(context);
        }
        return instance;
    }

    /**
     * Called on the main thread (TimeSyncPeriodicRequestJobService), the request goes to a
     * background thread; called on a worker thread (TimeSyncPeriodicRequestAlarmService), it runs
     * there.
     */
    public void doTimeSyncCall() {
        Runnable timeSyncCall = new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(mAppContext);
                    String url = configDbHelper.optString("url_time_sync", BuildConfig.STRING_PROPS_URL_TIME_SYNC);
                    long requestTime = System.currentTimeMillis();
                    String response = Util.makeHttpRequest(url, null);
                    long responseTime = System.currentTimeMillis();
                    long serverTime = new JSONObject(response).getLong("server_time");
                    // The server read its clock about halfway through the round trip.
                    long timeOffset = serverTime - (requestTime + responseTime) / 2;
                    configDbHelper.put("time_offset", timeOffset);
                    Log.i(TAG, "doTimeSyncCall: time_offset: " + timeOffset + " round trip: " + (responseTime - requestTime));
                    Util.logEventInEventManagerForDebug(mAppContext, "base_data", "timeSyncMngr_doTimeSyncCall_sucs", DebugLevel.INFO);
                } catch (Throwable e) {
                    Log.e(TAG, "doTimeSyncCall: Error occurred due to - " + e.getLocalizedMessage());
                    Log.printStackTrace(e);
                    Util.logEventInEventManagerForDebug(mAppContext, "base_data", "timeSyncMngr_doTimeSyncCall_throwable", DebugLevel.INFO);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized (this) {
                if (executorService == null) {
                    executorService = Executors.newSingleThreadExecutor();
                }
            }
            executorService.execute(timeSyncCall);
        } else {
            timeSyncCall.run();
        }
    }
}
