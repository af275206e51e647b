/*
 * Performs a periodic time sync when started with the periodic time-sync action. Each run logs an
 * "invoked" debug event. A matching intent then logs a second event and asks the TimeSyncManager
 * singleton to make the call, while other or null intents produce only the first event. Errors of
 * any kind are caught and logged.
 */
package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalteza.zapr.basedatasdk.R;
import com.zalteza.zapr.basedatasdk.TimeSyncManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder;

/**
 *
 * An {@link IntentService} subclass for when the alarm is invoked periodically. This
 * service tries to do time sync call
 */
public class TimeSyncPeriodicRequestAlarmService extends IntentService {
    private static final String TAG = "TimeSyncPeriodicRqstAlrmSrvc";
    /**
     * This is set from the application context on each intent; when that context is null, only
     * stopSelf runs.
     */
    private Context mContext = null;

    public static final String ACTION_PERIODIC_TIME_SYNC_CALL = "z.basedatasdk.services.ACTION_PERIODIC_TIME_SYNC_CALL";

    public TimeSyncPeriodicRequestAlarmService() {
        super("PeriodicRequestAlarmService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            mContext = getApplicationContext();
            if(null != mContext)
            {
                ZStringBuilder zsb = ZStringBuilder.getInstance(mContext);
                zsb.append("timSyncPeriodicRqstAlrmSrvc_onHndlIntnt");
                zsb.append(mContext.getString(R.string._invoked));
                Util.logEventInEventManagerForDebug(mContext, "base_data", zsb.toString(), DebugLevel.INFO);

                if (intent != null && ACTION_PERIODIC_TIME_SYNC_CALL.equals(intent.getAction()))
                {
                    // The shared builder goes back through Util.resetActions with the same prefix
                    // before the next message is appended.
                    Util.resetActions(zsb, "timSyncPeriodicRqstAlrmSrvc_onHndlIntnt");
                    zsb.append(mContext.getString(R.string._caling_doTimeSyncCall));
                    Util.logEventInEventManagerForDebug(mContext, "base_data", zsb.toString(), DebugLevel.INFO);

                    TimeSyncManager.getInstance(mContext).doTimeSyncCall();
                }
            }
            stopSelf();
        }
        catch (Throwable e)
        {
            // Throwable is caught so that errors from the manager or from resource lookups end in
            // a log line instead of escaping the worker thread.
            Log.e(TAG, "onHandleIntent: Error occurred due to - " + e.getLocalizedMessage());
            Log.printStackTrace(e);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
