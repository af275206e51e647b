/*
 * Puts a crash recorder in front of the default uncaught-exception handler. The first getInstance
 * call captures whatever default handler exists at that moment. Each uncaught exception is then
 * written as a critical event through EventsManager before it is passed to that captured handler.
 * A failure while recording is swallowed, so it never stops the hand-off.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * Records an uncaught exception as a critical event, then hands it on to the handler that was the
 * default before this one was first created.
 */
public class EventsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "EventsUncaughtExceptionHandler";

    private static EventsUncaughtExceptionHandler instance;

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private EventsUncaughtExceptionHandler(Context context) {
        mContext = context.getApplicationContext();
        // The handler is captured once, when the singleton is built, so it is the default that
        // existed before this object.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized EventsUncaughtExceptionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new EventsUncaughtExceptionHandler(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            EventsManager eventsManager = EventsManager.getInstance(mContext);
            if (eventsManager != null) {
                eventsManager.logCrash(throwable, new Event.EventBuilder().setEvent("base").setAction("uncaught_exception"));
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        // Skipping itself avoids endless recursion if this object was already the default handler
        // when it was constructed.
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
