/*
 * Wraps a StringBuilder for debug trace text so that the work is skipped when debug logging is
 * off. getInstance returns a new, working builder on every call when EventsManager reports debug
 * logging enabled. Otherwise it returns one shared instance whose inner builder is null, so append
 * and setLength do nothing and toString returns an empty string. Every method catches Throwable
 * and logs it instead of throwing, so a trace can never break the caller's flow.
 */
package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.EventsManager;

public class ZStringBuilder {
    /**
     * The shared no-op instance, created lazily on the first call that does not return a working
     * builder.
     */
    private static ZStringBuilder zStringBuilder = null;
    private final String TAG = "ZStringBuilder";

    /**
     * Null in the shared no-op instance; every method checks it before use.
     */
    private StringBuilder stringBuilder;

    /**
     * Leaves stringBuilder null, which is what makes an instance a no-op.
     */
    private ZStringBuilder() {

    }

    /**
     * getInstance calls this only with a non-null context, so the builder is always created on
     * that path.
     */
    private ZStringBuilder(Context mContext) {
        try {
            if (mContext != null) {
                stringBuilder = new StringBuilder();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in creating instance of ZStringBuilder due to - " + e.getLocalizedMessage());
        }
    }

    public static ZStringBuilder getInstance(Context mContext) {
        if (mContext != null) {
            EventsManager eventsManager = EventsManager.getInstance(mContext);
            if (eventsManager != null && eventsManager.isDebugLogEnabled()) {
                // A fresh builder on every call, so callers never share trace text while debugging
                // is on.
                return new ZStringBuilder(mContext);
            }
            if (zStringBuilder == null) {
                zStringBuilder = new ZStringBuilder();
            }
            return zStringBuilder;
        } else {
            // A null context always gets the shared no-op instance.
            if (zStringBuilder == null) {
                zStringBuilder = new ZStringBuilder();
            }
            return zStringBuilder;
        }
    }

    public void append(String anyString) {
        try {
            if (stringBuilder != null) {
                stringBuilder.append(anyString);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in creating instance of ZStringBuilder due to - " + e.getLocalizedMessage());
        }
    }

    public void append(boolean value) {
        try {
            if (stringBuilder != null) {
                stringBuilder.append(value);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in creating instance of ZStringBuilder due to - " + e.getLocalizedMessage());
        }
    }

    public void append(int value) {
        try {
            if (stringBuilder != null) {
                stringBuilder.append(value);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in creating instance of ZStringBuilder due to - " + e.getLocalizedMessage());
        }
    }

    public void append(long value) {
        try {
            if (stringBuilder != null) {
                stringBuilder.append(value);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in creating instance of ZStringBuilder due to - " + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        try {
            if (stringBuilder != null) {
                return stringBuilder.toString();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in stringBuilder.toString due to - " + e.getLocalizedMessage());
        }
        // Returned both for the no-op instance and when the inner toString threw.
        return "";
    }

    /**
     * With a live builder, setLength(0) clears the text for reuse; a negative length throws inside
     * and is only logged.
     */
    public void setLength(int length) {
        try {
            if (stringBuilder != null) {
                stringBuilder.setLength(length);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
            Log.e(TAG, "Error occurred in calling stringBuilder.setLength due to - " + e.getLocalizedMessage());
        }
    }
}
