package com.zalteza.zapr.basesdk;

/**
 * Crash reporter callback for notifying any unhandled crash which happened
 */
public interface CrashListener
{
    /**
     * Called when encounters an unhandled error
     * @param e The encountered error
     */
    public void onUnhandledCrashed( Throwable e );
}
