package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Statics of the SDK outlive a test inside one Robolectric sandbox; tests reset them here.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each entry "class#field" sets that static field to null; missing classes or fields are skipped.
     */
    public static void resetStatics(String... classHashFields) {
        for (String entry : classHashFields) {
            String[] parts = entry.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException ignored) {
                // not part of this build
            }
        }
    }

    /**
     * Every singleton and cached value of the project.
     */
    public static void resetAll() {
        resetStatics(
                "com.zalteza.zapr.basesdk.event.EventsManager#instance",
                "com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager#instance",
                "com.zalteza.zapr.basesdk.event.eventutils.EventHandler#instance",
                "com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler#instance",
                "com.zalteza.zapr.basesdk.event.eventutils.ZStringBuilder#zStringBuilder",
                "com.zalteza.zapr.basesdk.config.ConfigManager#configManager",
                "com.zalteza.zapr.basesdk.config.ConfigManager#mContext",
                "app.ads.core.SdkManager#instance",
                "com.zalteza.zapr.basedatasdk.db.ConfigDbHelper#instance",
                "com.zalteza.zapr.basedatasdk.handlers.SyncServerHandler#instance",
                "com.zalteza.zapr.basedatasdk.handlers.ConfigHandler#instance",
                "com.zalteza.zapr.basedatasdk.TimeSyncManager#instance");
    }

    /**
     * The parameters the job scheduler hands a job service for this pending job.
     */
    public static JobParameters jobParameters(JobInfo jobInfo) {
        return new JobParameters(null, null, jobInfo.getId(), jobInfo.getExtras(), null, null, 0,
                false, false, false, null, null, null);
    }

    /**
     * Runs the pending job the way the scheduler does; a job that goes on working off the main
     * thread (onStartJob true) is waited for until it calls jobFinished.
     */
    public static JobService runJob(JobInfo jobInfo) throws ClassNotFoundException {
        JobService service = Robolectric.buildService(
                Class.forName(jobInfo.getService().getClassName()).asSubclass(JobService.class)).create().get();
        if (service.onStartJob(jobParameters(jobInfo))) {
            idleUntil(() -> shadowOf(service).getIsJobFinished());
        }
        return service;
    }

    /**
     * Idles the main looper and sleeps until done is true or 10 s have passed.
     */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
