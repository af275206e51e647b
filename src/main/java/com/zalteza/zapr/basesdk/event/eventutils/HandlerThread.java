/*
 * A Handler tied to the looper it is given, which acts on msg.what. GET_AD_SETTINGS fetches
 * settings from BaseSettingsManager synchronously on the looper thread and keeps the result.
 * GET_COMMON_PARAMS sends a task to the executor from CustomThreadPoolExecutor.getExecutor, and
 * that task prints five lines with the message type. The two checks are independent ifs, so other
 * message types are ignored. LooperThread builds this handler on its own thread.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.CustomThreadPoolExecutor;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class HandlerThread extends Handler {

    private static final String TAG = "HandlerThread";
    private Context mContext;
    public Handler mHandler;
    /**
     * Null until the first GET_AD_SETTINGS message; each later one overwrites it.
     */
    private BaseSettingsManagerModel baseSettingsManagerModel;
    private boolean isSdkAlive;

    /**
     * Fetched on the first GET_COMMON_PARAMS message and reused for later ones.
     */
    protected ScheduledThreadPoolExecutor customThreadPoolExecutor;

    private BaseSettingsManager baseSettingsManager;

    /**
     * Package-private; the handler's messages are dispatched on the given looper's thread.
     */
    HandlerThread(Context context, Looper looper, boolean isSdkAlive, BaseSettingsManager baseSettingsManager) {
        super(looper);
        this.mContext = context;
        this.baseSettingsManager = baseSettingsManager;
        this.isSdkAlive = isSdkAlive;
    }

    @Override
    public void handleMessage(Message msg) {
        // Process message here
        if(msg.what == Constants.HANDLER_MESSAGE_TYPE.GET_AD_SETTINGS.getValue()){
            Log.i(TAG, "GET_AD_SETTINGS");
            // This runs on the looper thread, so later messages wait until the settings call
            // returns.
            baseSettingsManagerModel = baseSettingsManager.getAdsSettings();
        }
        if(msg.what == Constants.HANDLER_MESSAGE_TYPE.GET_COMMON_PARAMS.getValue()){
            startPoolAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        print(Constants.HANDLER_MESSAGE_TYPE.GET_COMMON_PARAMS.getValue());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * The lock covers both creating the executor and submitting the task, so two callers cannot
     * fetch it twice.
     */
    private void startPoolAsync(Runnable runnable) {
        synchronized (this) {
            if (customThreadPoolExecutor == null) {
                customThreadPoolExecutor = CustomThreadPoolExecutor.getExecutor();
            }
            customThreadPoolExecutor.execute(runnable);
        }
    }

    private void print(int messageType) throws InterruptedException {
        // Prints counts 0 through 4, tagged with the message type.
        for(int i =0; i< 5; i++){
            System.out.println("Thread count for:  " + messageType + ", count: "+i);
        }
    }
}
