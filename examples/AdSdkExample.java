import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import app.ads.core.SdkManager;
import app.ads.core.util.FileUtils;
import app.iga.IgaAssetManager;
import app.log.FileLogger;

import com.pokkt.sdk.AdConfig;
import com.zalteza.zapr.basedatasdk.db.ConfigDbHelper;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basesdk.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInAdNetwork;
import standin.StandInServer;
import testsupport.TestSupport;

/**
 * Runs the library the way an app and Android would, with Robolectric as the host and the
 * stand-ins of stubs/ as the servers and the ad network: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<String> jobsRun = new HashSet<>();

    @Test
    public void run() throws Exception {
        JSONObject settings = new JSONObject().put("is_sdk_alive", true).put("sync_freq", 360)
                .put("timesync_freq", 30).put("timesync_algo", 2);
        StandInServer server = new StandInServer(settings, 90000L);
        String base = server.start();
        print("1. stand-in server at " + base + ", serving settings " + settings + " and a clock 90 s ahead");
        ConfigDbHelper configDb = ConfigDbHelper.getInstance(app);
        configDb.put("url_sync_server", base + "/sync");
        configDb.put("url_setting", base + "/settings");
        configDb.put("url_time_sync", base + "/timesync");
        ConfigManager configManager = ConfigManager.getInstance(app);
        configManager.insertBaseConfigIntoDb("url_analytics", base + "/events", "STRING");
        configManager.insertBaseConfigIntoDb("debug_log_enabled", true, "BOOLEAN");
        print("   URL settings point at it; debug logging turned on through ConfigManager");

        print("2. data SDK: BaseDataSDKAlarmsHandler.startDelayedSDKRegistration(app)");
        BaseDataSDKAlarmsHandler.startDelayedSDKRegistration(app);
        for (int round = 0; round < 4; round++) {
            fireAlarms();
            runDataSdkJobs();
        }
        print("   sync server got: " + server.received("/sync"));
        for (String key : Arrays.asList("registered", "is_sdk_alive", "sync_freq", "timesync_freq", "time_offset")) {
            print("   stored " + key + " = " + configDb.optString(key, "(none)"));
        }
        print("   scheduled jobs: " + scheduler().getAllPendingJobs());

        print("3. base SDK: event upload job");
        TestSupport.runJob(scheduler().getPendingJob(2400));
        int events = server.received("/events").isEmpty() ? 0
                : server.received("/events").get(0).getJSONArray("events").length();
        print("   analytics server received " + events + " debug events");

        print("4. IGA ads and file logger");
        AtomicReference<String> result = new AtomicReference<>();
        SdkManager.getInstance().init(app, "demo-app");
        SdkManager.getInstance().setListener(new SdkManager.AdListener() {
            @Override
            public void onAdReady(AdConfig config, String json) {
                result.set("success: " + json);
            }

            @Override
            public void onAdFailed(AdConfig config, String message) {
                result.set("failure: " + message);
            }
        });
        FileLogger.init(app, true);
        IgaAssetManager assetManager = new IgaAssetManager();
        List<String> igaTypes = Arrays.asList("FU", "BANNER", "HOARDING", "COLLECTIBLE");
        assetManager.requestAds(app, Arrays.asList(new StandInAdNetwork(base, true, Arrays.asList("ad-1"), igaTypes)), "ad-1");
        TestSupport.idleUntil(() -> result.get() != null);
        print("   listener: " + result.get());
        File storageDir = new File(FileUtils.getStorageDir());
        assetManager.loadAsset(app, 1, "BANNER");
        TestSupport.idleUntil(() -> new File(storageDir, "ad-1_BANNER.png").exists());
        print("   storage dir " + storageDir + ": " + Arrays.toString(storageDir.list()));
        File logFile = FileLogger.getLogFile();
        print("   log file " + logFile + ", first lines:");
        Files.readAllLines(logFile.toPath()).stream().filter(line -> !line.isEmpty()).limit(3)
                .forEach(line -> print("     " + line));
        server.stop();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Fires every scheduled alarm, as if its time had come.
     */
    private void fireAlarms() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = shadowOf(alarmManager).getNextScheduledAlarm()) != null) {
            alarmManager.cancel(alarm.operation);
            print("   alarm fires: " + shadowOf(alarm.operation).getSavedIntent().getAction());
            alarm.operation.send();
            TestSupport.idleUntil(() -> true);
        }
    }

    /**
     * Runs each data SDK job once, as if it came due; one-shot jobs leave the scheduler as they run.
     */
    private void runDataSdkJobs() throws Exception {
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            String className = job.getService().getClassName();
            String key = job.getId() + "/" + job.getIntervalMillis() + "/" + job.getExtras();
            if (!className.contains("basedatasdk") || !jobsRun.add(key)) {
                continue;
            }
            if (!job.isPeriodic()) {
                scheduler().cancel(job.getId());
            }
            print("   job runs: " + job.getId() + " " + className.substring(className.lastIndexOf('.') + 1)
                    + " extras " + job.getExtras());
            if (!shadowOf(TestSupport.runJob(job)).getIsJobFinished()) {
                Thread.sleep(500);
            }
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
