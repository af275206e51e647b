/*
 * Runs config updates on the IntentService worker thread. An intent is acted on only when the
 * config store says the SDK is alive. In that case the process-wide uncaught exception handler is
 * installed, and for the update action ConfigHandler performs the update using the "config" logger
 * built here.
 */
package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

public class ConfigUpdateService extends IntentService {
    public static final String ACTION_UPDATE_CONFIG = "z.service.action.UPDATE_CONFIG";
    private final String TAG = "ConfigUpdateService";
    private Log mLog;
    public ConfigUpdateService(){
        super("ConfigUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            // The log level is refreshed before the logger is built, so the logger handed to
            // ConfigHandler reflects the current on-device setting.
            Log.checkAndSetOnDeviceLogLevel(getApplicationContext());
            mLog = new Log(getApplicationContext(), "config");

            // Getting SDK alive status
            boolean isSdkAlive = false;
            if(getApplicationContext() != null) {
                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(getApplicationContext());
                // An absent key counts as not alive, so the service does nothing until that flag
                // has been stored as true.
                isSdkAlive = configDbHelper.optBoolean("is_sdk_alive", false);
            }

            final String action = intent.getAction();
            if(isSdkAlive) {
                //Set Default Uncaught Exception Handler.
                if(getApplicationContext() != null) {
                    Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(getApplicationContext()));
                }
                // Any other action is ignored, though the exception handler has already been set
                // by this point.
                if (ACTION_UPDATE_CONFIG.equals(action)) {

                    final ConfigHandler configHandler = ConfigHandler.getInstance(getApplicationContext(), mLog);
                    configHandler.handleActionUpdateConfig();
                }
            }
        }
    }
}
