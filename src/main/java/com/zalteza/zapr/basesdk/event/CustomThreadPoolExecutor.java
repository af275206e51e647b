package com.zalteza.zapr.basesdk.event;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CustomThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private static ScheduledThreadPoolExecutor mExecutor;

    private CustomThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    public static ScheduledThreadPoolExecutor getExecutor() {

        if(mExecutor != null) {
            // Every caller shares the one executor until stopExecutor, so no caller's tasks are
            // dropped by another's call.
            return mExecutor;
        }

        int processorCount = Runtime.getRuntime().availableProcessors();

        int corePoolSize = 4;
        mExecutor = new CustomThreadPoolExecutor(corePoolSize);
        int max = Math.max(processorCount, corePoolSize);
        mExecutor.setMaximumPoolSize(max);
        return mExecutor;

    }

    public static void stopExecutor() {
        if(mExecutor != null) {
            // Already queued tasks still finish. Clearing the field makes the next getExecutor
            // create a new executor.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
}
