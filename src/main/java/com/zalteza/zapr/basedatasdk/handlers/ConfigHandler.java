/*
 * Fetches a JSON object of settings with a GET from the URL stored as "url_setting", or the build
 * default when none is stored, and writes every key into ConfigDbHelper. handleActionUpdateConfig
 * does the fetch and hands the parsed object to storeSettings. SyncServerHandler also calls
 * storeSettings with the settings of a sync answer. storeSettings compares the time sync values
 * from before and after the write, and resets the time sync jobs only when one of them changed.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;

import com.zalteza.zapr.adsdk.BuildConfig;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fetches the settings from the settings URL into ConfigDbHelper.
 */
public class ConfigHandler {

    private static final String TAG = "ConfigHandler";
    /**
     * Only the first getInstance call creates this, so the context and log passed to any later
     * call are ignored, and a null log from that first call stays null.
     */
    private static ConfigHandler instance;

    private Context mAppContext;
    private Log mLog;

    private ConfigHandler(Context context, Log log) {
        // The application context is kept because the singleton lives as long as the process.
        mAppContext = context.getApplicationContext();
        mLog = log;
    }

    public static synchronized ConfigHandler getInstance(Context context, Log log) {
        if (instance == null) {
            instance = new ConfigHandler(context, log);
        }
        return instance;
    }

    /**
     * Makes the request synchronously, so it must not run on the main thread. The settings are
     * stored through storeSettings.
     */
    public void handleActionUpdateConfig() {
        try {
            ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(mAppContext);
            // A settings answer that carries "url_setting" is stored with the other keys, so it
            // changes where the next fetch goes.
            String url = configDbHelper.optString("url_setting", BuildConfig.STRING_PROPS_URL_SETTING);
            if (mLog != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                mLog.writeLogToFile(TAG, "handleActionUpdateConfig: fetching settings from " + url);
            }
            // A non-2xx answer throws IOException and a body that is not a JSON object throws
            // JSONException; either way the catch runs and nothing is stored.
            JSONObject settings = new JSONObject(Util.makeHttpRequest(url, null));

            storeSettings(mAppContext, mLog, settings);
            Log.i(TAG, "handleActionUpdateConfig: stored " + settings.length() + " settings");
            Util.logEventInEventManagerForDebug(mAppContext, "base_data", "configHndlr_updtConfig_sucs", DebugLevel.INFO);
        } catch (Exception e) {
            Log.e(TAG, "handleActionUpdateConfig: Error while updating config due to - " + e.getMessage());
            Log.printStackTrace(e);
            if (mLog != null) {
                mLog.writeLogToFile(TAG, "handleActionUpdateConfig: Error while updating config due to - " + e.getMessage());
            }
            Util.logEventInEventManagerForDebug(mAppContext, "base_data", "configHndlr_updtConfig_fail", DebugLevel.INFO);
        }
    }

    /**
     * Stores every setting. When that changes timesync_freq or timesync_algo (read with the
     * defaults the scheduling uses), the time sync jobs are reset so they take the new values.
     */
    static void storeSettings(Context context, Log log, JSONObject settings) throws JSONException {
        ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
        // These are read before the loop so that a change can be detected. For example, with
        // nothing stored the value reads as 30; if the answer has timesync_freq 60, it reads 60
        // after the loop and the jobs are reset. An answer of 30 leaves them alone.
        int timeSyncFreq = configDbHelper.optInt("timesync_freq", 30);
        int timeSyncAlgo = configDbHelper.optInt("timesync_algo", 2);
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys missing from the answer keep their stored values and no key is removed. If a
            // put throws partway through, the keys already written stay written.
            configDbHelper.put(key, settings.get(key));
        }
        if (timeSyncFreq != configDbHelper.optInt("timesync_freq", 30)
                || timeSyncAlgo != configDbHelper.optInt("timesync_algo", 2)) {
            if (log != null && (Log.getLogLevel() == Log.LOG_LEVEL.verbose || Log.getLogLevel() == Log.LOG_LEVEL.debug)) {
                log.writeLogToFile(TAG, "storeSettings: time sync settings changed. Resetting time sync jobs");
            }
            BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs(context, log, true);
        }
    }
}
