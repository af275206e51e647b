package com.zalteza.zapr.basesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.net.Uri;

import com.zalteza.zapr.basesdk.config.ConfigManager;
import com.zalteza.zapr.basesdk.event.DebugLevel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;
import com.zalteza.zapr.basesdk.event.eventutils.CriticalEventsUploadService;
import com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUploaderIntentService;
import com.zalteza.zapr.basesdk.event.eventutils.LooperThread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

    private static final String UPLOAD_ACTION = "z.basesdk.event.eventutils.zaprProcess.ACTION_EVENTS_UPLOAD";

    /**
     * Setup rebuilds all five fields before each test, and tearDown releases only the server.
     */
    private Application app;
    private ConfigManager configManager;
    private DatabaseManager db;
    private JobScheduler jobScheduler;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the getInstance calls below, or they would hand back
        // singletons from an earlier test that still hold that test's Application and database.
        TestSupport.resetAll();
        app = RuntimeEnvironment.getApplication();
        configManager = ConfigManager.getInstance(app);
        db = DatabaseManager.getInstance(app);
        jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        server = new StandInServer(new JSONObject(), 0);
        // The address returned by start() plus "/events" becomes the upload URL, which is why the
        // tests later ask the server for what it received at "/events".
        configManager.insertBaseConfigIntoDb("url_analytics", server.start() + "/events", "STRING");
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next test start its own server and see only its own
        // uploads.
        server.stop();
    }

    /**
     * Returns the typed values of the given keys from the content provider; a cleared key is
     * absent from the Bundle, as the first test checks.
     */
    private Bundle read(String... keys) {
        return BaseConfigContentProvider.getRecordsFromConfigContentProvider(app, app.getContentResolver(), keys);
    }

    /**
     * Both records are needed: debug events are stored only when the flag is true and their level
     * is at or above the stored level, which is written as the level's int value.
     */
    private void enableDebugEvents(DebugLevel level) {
        configManager.insertBaseConfigIntoDb("debug_log_enabled", true, "BOOLEAN");
        configManager.insertBaseConfigIntoDb("debug_level", level.getValue(), "INT");
    }

    /**
     * Collects the action of every stored event of the given kind, in the order getEvents returns
     * them.
     */
    private List<String> actions(boolean critical) {
        List<String> actions = new ArrayList<>();
        for (Event event : db.getEvents(critical)) {
            actions.add(event.action);
        }
        return actions;
    }

    @Test
    public void configManagerStoresUpdatesAndClearsTypedRecordsThroughTheProvider() {
        configManager.insertBaseConfigIntoDb("count", 5, "INT");
        configManager.insertBaseConfigIntoDb("name", "abc", "STRING");
        Bundle records = read("count", "name");
        assertEquals(5, records.getInt("count"));
        assertEquals("abc", records.getString("name"));

        configManager.saveLocationAccessToDb(true);
        // The test polls for the value instead of reading it straight away, so it still passes if
        // the save lands after the call returns.
        TestSupport.idleUntil(() -> read("location_access") != null);
        assertTrue(read("location_access").getBoolean("location_access"));

        ContentValues values = new ContentValues();
        values.put("key", "count");
        // Seven billion is above the int maximum of 2147483647, so the value only reads back
        // correctly under the LONG type.
        values.put("value", "7000000000");
        values.put("data_type", "LONG");
        Uri uri = BaseConfigContentProvider.getContentUri(app);
        assertEquals(1, app.getContentResolver().update(uri, values, null, null));
        assertEquals(7000000000L, read("count").getLong("count"));
        values.put("data_type", "long");
        // Changing only the case of the type name turns the same update into one that changes no
        // row.
        assertEquals("type names of an update are case-sensitive", 0, app.getContentResolver().update(uri, values, null, null));

        configManager.clearBaseConfigValueFromDb("count");
        assertFalse(read("count", "name").containsKey("count"));
    }

    @Test
    public void providerInsertRejectsUnparsableValuesAndStoresUnknownTypesAsStrings() {
        ContentValues values = new ContentValues();
        values.put("key", "n");
        values.put("value", "abc");
        values.put("data_type", "INT");
        Uri uri = BaseConfigContentProvider.getContentUri(app);
        // The text "abc" cannot be parsed as INT, so the insert returns a null Uri and stores
        // nothing.
        assertNull(app.getContentResolver().insert(uri, values));
        values.put("data_type", "colour");
        // An unknown type name is not rejected: the same value is stored and reads back as the
        // string "abc".
        assertNotNull(app.getContentResolver().insert(uri, values));
        assertEquals("abc", read("n").getString("n"));
        assertTrue(DatabaseManager.doesEnumContainType("BOOLEAN"));
        assertFalse(DatabaseManager.doesEnumContainType("boolean"));
    }

    @Test
    public void debugEventsAreStoredOnlyWhenEnabledAndAtOrAboveTheConfiguredLevel() {
        // Logged while debug logging is still off, so this event is not stored.
        Util.logEventInEventManagerForDebug(app, "base", "while_disabled", DebugLevel.DEFAULT);
        enableDebugEvents(DebugLevel.INFO);
        // VERBOSE is below the INFO threshold, so this event is dropped as well.
        Util.logEventInEventManagerForDebug(app, "base", "verbose_one", DebugLevel.VERBOSE);
        // Even with an unrelated action, the service logs its own start event, which is the only
        // action the next line expects.
        Robolectric.buildService(CriticalEventsUploadService.class, new Intent("other")).create().startCommand(0, 1);

        assertEquals(List.of("crtclEvntsUplodSrvc_onStrtCmnd_invoked"), actions(false));
        assertNotNull("the first event schedules its upload", jobScheduler.getPendingJob(Util.EVENT_UPLOAD_ID));
    }

    @Test
    public void uncaughtExceptionBecomesCriticalEventAndReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // This recording handler must be the default before the SDK handler is fetched, so the SDK
        // handler takes it as the previous handler and passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
        try {
            Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(app));
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
        } finally {
            // Restoring in finally keeps later tests' threads off the SDK handler even when the
            // crash path throws.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals("boom", handedOn.get().getMessage());
        List<Event> critical = db.getEvents(true);
        assertEquals(1, critical.size());
        // The stored data holds the exception's string form, class name and message.
        assertTrue(critical.get(0).data.contains("IllegalStateException: boom"));
        assertNotNull(jobScheduler.getPendingJob(Util.CRITICAL_EVENT_UPLOAD_ID));
    }

    @Test
    public void uploadJobPostsStoredEventsThenThrottlesForFifteenMinutes() throws Exception {
        enableDebugEvents(DebugLevel.VERBOSE);
        Util.logEventInEventManagerForDebug(app, "base", "first_event", DebugLevel.DEFAULT);
        // The job is read once and run several times; each later run reuses the same JobInfo and
        // extras.
        JobInfo job = jobScheduler.getPendingJob(Util.EVENT_UPLOAD_ID);

        // runJob returns only after jobFinished when onStartJob reports work still running, so the
        // server can be checked right away.
        TestSupport.runJob(job);

        assertEquals(1, server.received("/events").size());
        assertTrue(server.received("/events").get(0).toString().contains("first_event"));
        long uploadedAt = read("last_uploaded_time").getLong("last_uploaded_time");
        // The upload stores its own time, here within one minute of now.
        assertTrue(System.currentTimeMillis() - uploadedAt < 60000L);

        Util.logEventInEventManagerForDebug(app, "base", "second_event", DebugLevel.DEFAULT);
        // This run comes within fifteen minutes of the stored upload time, so nothing is posted
        // and second_event stays in the table.
        TestSupport.runJob(job);
        assertEquals(1, server.received("/events").size());
        assertTrue(actions(false).contains("second_event"));

        configManager.insertBaseConfigIntoDb("is_sdk_alive", false, "BOOLEAN");
        // With is_sdk_alive false, the job still reports itself finished instead of being left
        // open.
        assertTrue("a dead SDK ends the job too", shadowOf(TestSupport.runJob(job)).getIsJobFinished());
    }

    @Test
    public void uploadIntentServicePostsAndSchedulesTheNextUploadUnlessSdkIsDead() {
        enableDebugEvents(DebugLevel.INFO);
        Util.logEventInEventManagerForDebug(app, "base", "queued", DebugLevel.DEFAULT);

        // With the SDK marked dead, the service returns early and logs its reason event without
        // posting.
        configManager.insertBaseConfigIntoDb("is_sdk_alive", false, "BOOLEAN");
        Robolectric.buildIntentService(EventsUploaderIntentService.class, new Intent(UPLOAD_ACTION)).create().handleIntent();
        TestSupport.idleUntil(() -> actions(false).contains("eventUplodrIntntSrvc_onHndlIntnt_ret_due_to_sdkNotAlive"));
        assertEquals(0, server.received("/events").size());

        // Turning debug logging off keeps the service's own events out of the table, so the table
        // can be empty after the upload.
        configManager.insertBaseConfigIntoDb("debug_log_enabled", false, "BOOLEAN");
        configManager.insertBaseConfigIntoDb("is_sdk_alive", true, "BOOLEAN");
        // Cancelling first means that any upload job pending later was scheduled by the second
        // run.
        jobScheduler.cancelAll();
        Robolectric.buildIntentService(EventsUploaderIntentService.class, new Intent(UPLOAD_ACTION)).create().handleIntent();
        // the first run's last record may still schedule a job after cancelAll, so wait for the upload too
        TestSupport.idleUntil(() -> actions(false).isEmpty() && jobScheduler.getPendingJob(Util.EVENT_UPLOAD_ID) != null);
        assertEquals(1, server.received("/events").size());
        assertTrue(server.received("/events").get(0).toString().contains("queued"));
        // Fifteen minutes is 900000 ms, so a delay above 890000 ms shows the next upload is about
        // fifteen minutes away.
        assertTrue(jobScheduler.getPendingJob(Util.EVENT_UPLOAD_ID).getMinLatencyMillis() > 890000L);
        assertTrue(actions(false).isEmpty());
    }

    @Test
    public void criticalUploadServicesPostCrashesAndScheduleTheNextHourlyUpload() throws Exception {
        EventsManager.getInstance(app).logCrash(new RuntimeException("first crash"),
                new Event.EventBuilder().setEvent("base").setAction("crash"));
        JobInfo job = jobScheduler.getPendingJob(Util.CRITICAL_EVENT_UPLOAD_ID);
        // The critical job carries its schedule type in its extras, which the service run below
        // also reads.
        assertEquals("CRITICAL", job.getExtras().getString("schedule_type"));

        assertTrue("the job lasts until the upload is done", shadowOf(TestSupport.runJob(job)).getIsJobFinished());
        // The critical events may be deleted only after the job reports done, so the test waits
        // until that table is empty.
        TestSupport.idleUntil(() -> db.getEvents(true).isEmpty());
        assertTrue(server.received("/events").get(0).toString().contains("first crash"));

        EventsManager.getInstance(app).logCrash(new RuntimeException("second crash"),
                new Event.EventBuilder().setEvent("base").setAction("crash"));
        // Cancelling the job from the first crash means the job awaited below must be scheduled by
        // this service run.
        jobScheduler.cancelAll();
        Bundle critical = new Bundle();
        critical.putString("schedule_type", "CRITICAL");
        // The service reads the schedule type from the bundle stored under this extra, as the job
        // extras did before.
        Intent intent = new Intent("z.basesdk.event.eventutils.zaprProcess.ACTION_CRITICAL_EVENTS_UPLOAD_SERVICE")
                .putExtra("event_upload_bundle_extra", critical);
        Robolectric.buildService(CriticalEventsUploadService.class, intent).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> jobScheduler.getPendingJob(Util.CRITICAL_EVENT_UPLOAD_ID) != null);
        assertEquals(2, server.received("/events").size());
        // An hour is 3600000 ms, so a delay above 3590000 ms shows the next critical upload is
        // about an hour away.
        assertTrue(jobScheduler.getPendingJob(Util.CRITICAL_EVENT_UPLOAD_ID).getMinLatencyMillis() > 3590000L);
    }

    @Test
    public void looperThreadAsksForAdSettingsOnItsOwnThreadAndHandsCommonParamsToThePool() throws Exception {
        AtomicReference<Thread> calledOn = new AtomicReference<>();
        // The callback records the thread it runs on and returns null.
        LooperThread looperThread = new LooperThread(app, () -> {
            calledOn.set(Thread.currentThread());
            return null;
        }, true);
        looperThread.start();
        // mHandler stays null until the thread has set up its looper, so messages can only be sent
        // after this wait.
        TestSupport.idleUntil(() -> looperThread.mHandler != null);
        looperThread.mHandler.sendMessage(Message.obtain(looperThread.mHandler,
                Constants.HANDLER_MESSAGE_TYPE.GET_AD_SETTINGS.getValue()));
        TestSupport.idleUntil(() -> calledOn.get() != null);
        // The callback ran on the looper thread itself, not on the test thread.
        assertSame(looperThread, calledOn.get());

        // A second looper thread takes part in the same common-params pool as the first.
        LooperThread other = new LooperThread(app, () -> null, true);
        other.start();
        TestSupport.idleUntil(() -> other.mHandler != null);

        PrintStream originalOut = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The pool reports its thread counts by printing, so System.out is redirected to a buffer
        // for the loop.
        System.setOut(new PrintStream(printed, true));
        try {
            // each handler takes the pool; the second one's take leaves the first one's usable
            for (LooperThread thread : List.of(looperThread, other, looperThread)) {
                // The number of pieces after splitting on "count: 4" grows with each new printed
                // count, so waiting until it exceeds the earlier value means this message has been
                // handled.
                int before = printed.toString().split("count: 4").length;
                thread.mHandler.sendMessage(Message.obtain(thread.mHandler,
                        Constants.HANDLER_MESSAGE_TYPE.GET_COMMON_PARAMS.getValue()));
                TestSupport.idleUntil(() -> printed.toString().split("count: 4").length > before);
            }
        } finally {
            System.setOut(originalOut);
        }
        // Four pieces mean three matching lines, one for each of the three messages sent in the
        // loop.
        assertEquals(4, printed.toString().split("Thread count for:  2, count: 4").length);
        // Quitting both loopers lets their threads end once the test is over.
        looperThread.mHandler.getLooper().quit();
        other.mHandler.getLooper().quit();
    }
}
