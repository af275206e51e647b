/*
 * A thread that gives itself a message loop: run prepares a Looper, builds a HandlerThread on it
 * with the stored context, settings manager and alive flag, then loops. mHandler is null until run
 * has created it, so callers must wait after start before posting to it.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;

public class LooperThread extends Thread {
    public Handler mHandler;
    private final BaseSettingsManager baseSettingsManager;
    private final boolean isSdkAlive;
    private final Context context;


    public LooperThread(Context context, BaseSettingsManager baseSettingsManager, final boolean isSdkAlive ) {
        this.baseSettingsManager = baseSettingsManager;
        this.isSdkAlive = isSdkAlive;
        this.context = context;
    }

    public void run() {
        Looper.prepare();

        mHandler = new HandlerThread(context, Looper.myLooper(), isSdkAlive, baseSettingsManager);

        // Blocks here, dispatching messages, until the looper quits.
        Looper.loop();
    }
}
