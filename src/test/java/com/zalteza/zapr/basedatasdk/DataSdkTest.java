/*
 * Exercises the data SDK's scheduling end to end under Robolectric: alarms, JobScheduler jobs,
 * intent services and the priority broadcast. The server is started with settings of is_sdk_alive
 * true, sync_freq 120 and timesync_freq 45. setUp points url_sync_server, url_setting and
 * url_time_sync at it, so a test can read back the JSON bodies posted to each path. Jobs are
 * looked up by id: 2360 is the sync or registration job, 2370 the config job, 2380 the sync retry
 * and 2500 the periodic time sync. Results are read from ConfigDbHelper, the pending jobs and the
 * shadow alarm manager.
 */
package com.zalteza.zapr.basedatasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.handlers.ServiceHandler;
import com.zalteza.zapr.basedatasdk.helper.SyncHelper;
import com.zalteza.zapr.basedatasdk.jobSchedulers.BaseDataSDKJobUtils;
import com.zalteza.zapr.basedatasdk.jobSchedulers.SyncJobService;
import com.zalteza.zapr.basedatasdk.receivers.PriorityReceiver;
import com.zalteza.zapr.basedatasdk.services.ConfigUpdateService;
import com.zalteza.zapr.basedatasdk.services.SyncService;
import com.zalteza.zapr.basedatasdk.services.TimeSyncPeriodicRequestAlarmService;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataSdkTest {

    /**
     * Intervals are checked in milliseconds, while sync_freq and timesync_freq are stored in
     * minutes. For example, sync_freq 120 is expected to give an interval of 120 * MINUTE.
     */
    private static final long MINUTE = 60000L;

    private Application app;
    private ConfigDbHelper db;
    private JobScheduler jobs;
    private ShadowAlarmManager alarms;
    private StandInServer server;
    private String base;
    private final Log log = new Log(null, "test");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAll();
        app = RuntimeEnvironment.getApplication();
        db = ConfigDbHelper.getInstance(app);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The 5000L passed here reappears as the time_offset that time sync stores, checked within
        // 500 ms.
        server = new StandInServer(new JSONObject("{is_sdk_alive:true,sync_freq:120,timesync_freq:45}"), 5000L);
        base = server.start();
        db.put("url_sync_server", base + "/sync");
        db.put("url_setting", base + "/settings");
        db.put("url_time_sync", base + "/timesync");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runJob(int id) throws Exception {
        TestSupport.runJob(jobs.getPendingJob(id));
    }

    /** Fires the next alarm, which must carry this action. */
    private void fireNextAlarm(String action) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
        alarm.operation.send();
        // Idles the main looper so the receiver reached by the alarm has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails a SyncService call of this type, then fires its retry alarm and runs the SyncService that it starts. */
    private void failAndRunRetryAlarm(int syncType) throws Exception {
        // The missing path makes the call fail, which sets the retry alarm. The working URL is
        // restored before the retry fires.
        db.put("url_sync_server", base + "/missing");
        Intent call = new Intent(SyncService.ACTION_SYNC_CALL).putExtra(SyncService.PARAM_SYNC_TYPE_INT, syncType);
        Robolectric.buildIntentService(SyncService.class, call).create().handleIntent();
        db.put("url_sync_server", base + "/sync");
        // Below Oreo the retry is an alarm that starts SyncService with the retry action. The
        // service that the alarm started is then run by hand.
        alarmOperation(SyncService.ACTION_SYNC_RETRY_CALL).send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.ACTION_SYNC_RETRY_CALL, started.getAction());
        Robolectric.buildIntentService(SyncService.class, started).create().handleIntent();
    }

    /** The operation of the scheduled alarm with this action, or null. */
    private PendingIntent alarmOperation(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }

    private boolean hasAlarm(String action) {
        return alarmOperation(action) != null;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // The loop keeps scanning, so the most recent matching broadcast is the one returned.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private int retryType() {
        // Reads the sync type the pending retry job will run, from its SYNC_TYPE extra.
        return jobs.getPendingJob(2380).getExtras().getInt("SYNC_TYPE");
    }

    private void sendPriority(int priority, String fromPackage) {
        // The intent is addressed explicitly, so only this app's PriorityReceiver gets it.
        // fromPackage lets a test act as another app.
        app.sendBroadcast(new Intent(PriorityReceiver.ACTION_SDK_PRIORITY).setComponent(new ComponentName(app, PriorityReceiver.class))
                .putExtra("priority", priority).putExtra("package", fromPackage));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationAlarmRegistersThroughTheJobThenItsDelayedStartStartsTheSdk() throws Exception {
        BaseDataSDKAlarmsHandler.startDelayedSDKRegistration(app);
        fireNextAlarm("z.broadcast.action.DELAYED_REGISTRATION");
        // Firing the delayed registration alarm must schedule job 2360 as a one-shot job with sync
        // type 0.
        JobInfo registration = jobs.getPendingJob(2360);
        assertFalse(registration.isPeriodic());
        assertEquals(0, registration.getExtras().getInt("SYNC_TYPE"));
        // A pending retry is set, and its time record is deleted so the run below is not skipped
        // as too close to a retry. The run must then cancel that retry.
        BaseDataSDKAlarmsHandler.setSyncRetryAlarm(app, log, 30 * MINUTE, 0);
        db.deleteRecordFromDb("registration_retry_alarm_time");

        runJob(2360);
        assertNull("the registration retry is cancelled", jobs.getPendingJob(2380));
        assertEquals(1, server.received("/sync").size());
        JSONObject body = server.received("/sync").get(0);
        assertEquals(0, body.getInt("sync_type"));
        assertEquals(app.getPackageName(), body.getString("package"));
        assertEquals("7.2.1", body.getString("sdk_version"));
        assertTrue(db.optBoolean("registered", false));
        assertTrue(db.optBoolean("is_sdk_alive", false));
        assertEquals(120, db.optInt("sync_freq", 0));

        // A successful registration set DELAYED_START. Firing it must turn 2360 into the periodic
        // sync at sync_freq and add the config and time sync jobs.
        fireNextAlarm("z.broadcast.action.DELAYED_START");
        assertEquals(120 * MINUTE, jobs.getPendingJob(2360).getIntervalMillis());
        assertNotNull(jobs.getPendingJob(2370));
        assertNotNull(jobs.getPendingJob(2500));
    }

    @Test
    public void initialStartSchedulesAndAnnouncesOnlyForALiveEnabledSdk() {
        // Registers another app's receiver for the priority action, so the announcement has a
        // target outside this app.
        ComponentName other = new ComponentName("com.other.app", "com.other.app.PriorityReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(PriorityReceiver.ACTION_SDK_PRIORITY));
        db.put("is_sdk_alive", true);
        db.put("sync_freq", 90);

        new ServiceHandler(app, log).initialStart();
        // The config job runs hourly, the sync job follows the stored 90-minute sync_freq with
        // type 1, and time sync uses 30 minutes while no timesync_freq is stored.
        assertEquals(3600000L, jobs.getPendingJob(2370).getIntervalMillis());
        JobInfo sync = jobs.getPendingJob(2360);
        assertEquals(90 * MINUTE, sync.getIntervalMillis());
        assertEquals(1, sync.getExtras().getInt("SYNC_TYPE"));
        assertEquals(30 * MINUTE, jobs.getPendingJob(2500).getIntervalMillis());
        assertNotNull(lastBroadcast("z.broadcast.action.SDK_INITIALIZED"));
        Intent priority = lastBroadcast(PriorityReceiver.ACTION_SDK_PRIORITY);
        assertEquals(other, priority.getComponent());
        // With no sdk_priority stored, the announced priority is 50000, sent with this app's
        // package name.
        assertEquals(50000, priority.getIntExtra("priority", 0));
        assertEquals(app.getPackageName(), priority.getStringExtra("package"));
        int copies = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            copies += PriorityReceiver.ACTION_SDK_PRIORITY.equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals("no copy to this app's own receiver", 1, copies);

        jobs.cancelAll();
        // With stop_service set on a live SDK, initialStart schedules only the config job.
        db.put("stop_service", true);
        new ServiceHandler(app, log).initialStart();
        assertEquals("a stopped live SDK keeps only its config job", 1, jobs.getAllPendingJobs().size());
        assertNotNull(jobs.getPendingJob(2370));

        jobs.cancelAll();
        shadowOf(app).clearBroadcastIntents();
        db.put("is_sdk_alive", false);
        // A dead SDK must neither schedule jobs nor send any broadcast, which is why the broadcast
        // list is cleared first.
        new ServiceHandler(app, log).initialStart();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void periodicSyncJobCallsTheServerCancelsThePendingRetryAndResetsTimeSync() throws Exception {
        db.put("is_sdk_alive", true);
        db.put("registered", true);
        // Sets the sync job at 180 minutes and a type-1 retry. The retry time is just over a
        // minute old, so the sync job is not skipped.
        BaseDataSDKAlarmsHandler.setSyncAlarm(app, log, 180 * MINUTE);
        BaseDataSDKAlarmsHandler.setSyncRetryAlarm(app, log, 30 * MINUTE, 1);
        db.put("registration_retry_alarm_time", System.currentTimeMillis() - MINUTE - 1000L);
        // Time sync starts at its 30-minute default, so the 45 that arrives in the sync response
        // shows up as a change.
        BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs(app, log, false);

        runJob(2360);
        assertEquals(1, server.received("/sync").get(0).getInt("sync_type"));
        assertNull(jobs.getPendingJob(2380));
        assertEquals(45, db.optInt("timesync_freq", 0));
        assertEquals("the new timesync_freq resets the time sync job", 45 * MINUTE, jobs.getPendingJob(2500).getIntervalMillis());
        assertFalse("a sync call does not restart the SDK", hasAlarm("z.broadcast.action.DELAYED_START"));
    }

    @Test
    public void configJobAndServiceStoreSettingsAndResetTimeSyncWhenItsSettingsChange() throws Exception {
        db.put("is_sdk_alive", true);
        BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs(app, log, false);
        // Time sync is pending at 30 minutes, and the config job is scheduled before it runs.
        BaseDataSDKAlarmsHandler.setConfigAlarm(app, log);
        assertEquals(30 * MINUTE, jobs.getPendingJob(2500).getIntervalMillis());

        runJob(2370);
        assertEquals(120, db.optInt("sync_freq", 0));
        assertEquals(45 * MINUTE, jobs.getPendingJob(2500).getIntervalMillis());

        // These new settings carry timesync_algo 1. The intent-service path must apply them just
        // as the job did, and it must drop periodic time sync.
        server.setSettings(new JSONObject("{is_sdk_alive:true,sync_freq:240,timesync_freq:45,timesync_algo:1}"));
        Robolectric.buildIntentService(ConfigUpdateService.class, new Intent(ConfigUpdateService.ACTION_UPDATE_CONFIG))
                .create().handleIntent();
        assertEquals(240, db.optInt("sync_freq", 0));
        assertNull("algo 1 has no periodic time sync", jobs.getPendingJob(2500));
    }

    @Test
    public void timeSyncJobAndAlarmServiceStoreTheServerClockOffset() throws Exception {
        db.put("is_sdk_alive", true);
        BaseDataSDKAlarmsHandler.manageTimeSyncPeriodicJobs(app, log, false);
        runJob(2500);
        // time_offset is stored asynchronously, so the test polls for it and then compares it with
        // the server's 5000 ms, within 500.
        TestSupport.idleUntil(() -> db.optString("time_offset", null) != null);
        assertEquals(5000L, db.optLong("time_offset", 0L), 500L);

        // The offset is deleted so that the alarm service's own write can be waited for.
        db.deleteRecordFromDb("time_offset");
        Robolectric.buildIntentService(TimeSyncPeriodicRequestAlarmService.class,
                new Intent(TimeSyncPeriodicRequestAlarmService.ACTION_PERIODIC_TIME_SYNC_CALL)).create().handleIntent();
        TestSupport.idleUntil(() -> db.optString("time_offset", null) != null);
        assertEquals(5000L, db.optLong("time_offset", 0L), 500L);
    }

    @Test
    public void stopServiceAndDestroyCancelWhatTheySay() {
        db.put("is_sdk_alive", true);
        ServiceHandler handler = new ServiceHandler(app, log);
        handler.initialStart();
        BaseDataSDKAlarmsHandler.startDelayedSDKRegistration(app);
        BaseDataSDKAlarmsHandler.delayedStartSDKService(app);
        BaseDataSDKAlarmsHandler.setSyncRetryAlarm(app, log, 30 * MINUTE, 1);

        // stopService must drop the delayed start, the sync job and the retry, yet keep the
        // registration alarm and the config job. destroy must then remove those too and broadcast
        // the kill action.
        handler.stopService();
        assertFalse(hasAlarm("z.broadcast.action.DELAYED_START"));
        assertNull(jobs.getPendingJob(2360));
        assertNull(jobs.getPendingJob(2380));
        assertTrue(hasAlarm("z.broadcast.action.DELAYED_REGISTRATION"));
        assertNotNull(jobs.getPendingJob(2370));

        handler.destroy();
        assertFalse(hasAlarm("z.broadcast.action.DELAYED_REGISTRATION"));
        assertNull(jobs.getPendingJob(2370));
        assertNotNull(lastBroadcast("z.broadcast.action.KILL_CONTENT_DETECTION_SDK"));
    }

    @Test
    public void onlyAHigherPriorityFromAnotherAppStopsTheSdkAndThePriorityAlarmStartsIt() throws Exception {
        db.put("is_sdk_alive", true);
        // This app's stored priority is 55000, and only a strictly higher value from another
        // package may stop it.
        db.put("sdk_priority", 55000);
        new ServiceHandler(app, log).initialStart();

        // None of these three may stop the sync job: this app's own package, even at 60000, an
        // equal priority, or a lower one.
        sendPriority(60000, app.getPackageName());
        sendPriority(55000, "com.other.app");
        sendPriority(52000, "com.other.app");
        assertNotNull(jobs.getPendingJob(2360));
        sendPriority(55001, "com.other.app");
        assertNull(jobs.getPendingJob(2360));

        jobs.cancelAll();
        BaseDataSDKAlarmsHandler.setPriorityReceiverAlarm(app, log);
        // After every job was cancelled, the start action of the priority alarm must bring the
        // sync job back.
        fireNextAlarm(PriorityReceiver.ACTION_DATA_SDK_SERVICE_START);
        assertNotNull(jobs.getPendingJob(2360));

        BaseDataSDKAlarmsHandler.setPriorityReceiverAlarm(app, log);
        // Cancelling must remove the alarm that was set just before.
        BaseDataSDKAlarmsHandler.cancelDataSDKServiceStartAlarmOnPriorityReceiver(app, log);
        assertFalse(hasAlarm(PriorityReceiver.ACTION_DATA_SDK_SERVICE_START));
    }

    @Test
    public void syncServiceLetsOnlyRegistrationPastADeadSdkAndSendsOtherTypesAsSync() throws Exception {
        Intent sync = new Intent(SyncService.ACTION_SYNC_CALL).putExtra(SyncService.PARAM_SYNC_TYPE_INT, 1);
        // The SDK is not alive by default, so a plain sync call sends nothing.
        Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();
        assertTrue(server.received("/sync").isEmpty());

        Intent registration = new Intent(SyncService.ACTION_SYNC_CALL).putExtra(SyncService.PARAM_SYNC_TYPE_INT, 0);
        // Registration goes through even though the SDK is not alive. Its success sets registered
        // and the delayed start.
        Robolectric.buildIntentService(SyncService.class, registration).create().handleIntent();
        assertEquals(0, server.received("/sync").get(0).getInt("sync_type"));
        assertTrue(db.optBoolean("registered", false));
        assertTrue("registration success sets the delayed start", hasAlarm("z.broadcast.action.DELAYED_START"));

        // The registration response made the SDK alive, so this call reaches the server. The
        // unknown type 5 is sent as sync type 1.
        sync.putExtra(SyncService.PARAM_SYNC_TYPE_INT, 5);
        Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();
        assertEquals(1, server.received("/sync").get(1).getInt("sync_type"));
    }

    @Test
    public void failedCallsSetTheThirtyMinuteRetryOfTheirNormalisedTypeAndOtherTypesNone() {
        db.put("url_sync_server", base + "/missing");
        // Against the missing URL, a failed registration leaves registered false and sets a type-0
        // retry 30 minutes out.
        new SyncHelper(app).handleSyncCall(0);
        assertFalse(db.optBoolean("registered", false));
        assertEquals(0, retryType());
        assertEquals(30 * MINUTE, jobs.getPendingJob(2380).getMinLatencyMillis());

        db.put("is_sdk_alive", true);
        // Now that the SDK is alive, a failed sync replaces the retry job with type 1.
        new SyncHelper(app).handleSyncCall(1);
        assertEquals(1, retryType());

        jobs.cancelAll();
        // A failed type-5 call sets no retry. Calling setSyncRetryAlarm directly with type 7
        // stores type 1.
        new SyncHelper(app).handleSyncCall(5);
        assertNull(jobs.getPendingJob(2380));
        BaseDataSDKAlarmsHandler.setSyncRetryAlarm(app, log, MINUTE, 7);
        assertEquals(1, retryType());
    }

    @Test
    public void syncSuccessBeforeRegistrationActsOnNothing() {
        db.put("is_sdk_alive", true);
        BaseDataSDKAlarmsHandler.setSyncRetryAlarm(app, log, 30 * MINUTE, 1);
        // A successful sync that comes before registration leaves the retry, the registered flag
        // and the delayed start untouched.
        new SyncHelper(app).handleSyncCall(1);
        assertEquals(1, server.received("/sync").size());
        assertFalse(db.optBoolean("registered", false));
        assertNotNull("the retry stays", jobs.getPendingJob(2380));
        assertFalse(hasAlarm("z.broadcast.action.DELAYED_START"));
    }

    @Test
    public void syncJobSkipsOnceWithinAMinuteOfARetryAndOnlyRegistrationIsRetried() throws Exception {
        db.put("is_sdk_alive", true);
        // A retry time 30 seconds old falls within the one-minute window, so the sync job skips
        // its call. For type 1 the skip also removes any retry.
        db.put("registration_retry_alarm_time", System.currentTimeMillis() - 30000L);
        BaseDataSDKJobUtils.setSyncJobService(app, log, 1, 180 * MINUTE);
        runJob(2360);
        assertNull(jobs.getPendingJob(2380));

        db.put("registration_retry_alarm_time", System.currentTimeMillis() - 30000L);
        // For registration, the skip instead schedules a 30-minute type-0 retry and clears the
        // retry time, so the next run goes ahead.
        BaseDataSDKJobUtils.setSyncJobService(app, log, 0, 0);
        runJob(2360);
        assertTrue(server.received("/sync").isEmpty());
        assertEquals(0, retryType());
        assertEquals(30 * MINUTE, jobs.getPendingJob(2380).getMinLatencyMillis());
        assertNull(db.optString("registration_retry_alarm_time", null));

        runJob(2360);
        // With the record cleared, this run sends the registration.
        assertEquals(0, server.received("/sync").get(0).getInt("sync_type"));
    }

    @Test
    public void twoSyncJobsStartedOnOneServiceEachRunTheirOwnType() throws Exception {
        db.put("is_sdk_alive", true);
        BaseDataSDKJobUtils.setSyncJobService(app, log, 0, 0);
        // The parameters of each job are captured before the next setSyncJobService call replaces
        // the pending 2360.
        JobParameters registration = TestSupport.jobParameters(jobs.getPendingJob(2360));
        BaseDataSDKJobUtils.setSyncJobService(app, log, 1, 180 * MINUTE);
        JobParameters sync = TestSupport.jobParameters(jobs.getPendingJob(2360));
        SyncJobService service = Robolectric.buildService(SyncJobService.class).create().get();
        // the first worker waits for this lock in ConfigDbHelper.getInstance until both jobs have started
        synchronized (ConfigDbHelper.class) {
            service.onStartJob(registration);
            service.onStartJob(sync);
        }
        // Each worker must send the type from its own JobParameters, in the order the jobs were
        // started.
        TestSupport.idleUntil(() -> server.received("/sync").size() == 2);
        assertEquals(0, server.received("/sync").get(0).getInt("sync_type"));
        assertEquals(1, server.received("/sync").get(1).getInt("sync_type"));
    }

    @Test
    public void belowOreoTheRetryAlarmRepeatsTheTypeOfTheCallThatFailed() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Sets the API level to 25 so the retry path uses an alarm and the retry service. The
        // finally block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            failAndRunRetryAlarm(0);
            assertEquals(0, server.received("/sync").get(0).getInt("sync_type"));
            // The retried registration must still mark the SDK registered.
            assertTrue(db.optBoolean("registered", false));

            failAndRunRetryAlarm(1);
            assertEquals(1, server.received("/sync").get(1).getInt("sync_type"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void shouldContinueExecutionNeedsAliveOptedInAndNotStopped() {
        // Each condition is checked on its own: alive is needed, opted in is the default, and
        // either stop_service or opting out stops execution.
        assertFalse("not alive by default", BaseDataSDKUtility.shouldContinueExecution("t", db, log));
        db.put("is_sdk_alive", true);
        assertTrue("opted in by default", BaseDataSDKUtility.shouldContinueExecution("t", db, log));
        db.put("stop_service", true);
        assertFalse(BaseDataSDKUtility.shouldContinueExecution("t", db, log));
        db.put("stop_service", false);
        db.put("is_user_opted_in", false);
        assertFalse(BaseDataSDKUtility.shouldContinueExecution("t", db, log));
    }
}
