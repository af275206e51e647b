/*
 * Checks FileLogger's enabled gating, its file layout, and its export and share flows under
 * Robolectric. setUp clears FileLogger's static state and inits the SDK with app id app1, which
 * puts that id into the log file names in the files directory. Export is driven through the
 * folder-picker dialogs, and share through the chooser intent that gets started.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.ads.core.SdkManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    /**
     * This is the logcat tag FileLogger writes under. Counting entries with it shows which calls
     * reach logcat.
     */
    private static final String TAG = "[ADKIT-LOG][v8.0.1][p0]";

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetAll();
        // FileLogger keeps its state in static fields. Each one is reset here so that a logger
        // enabled by an earlier test cannot carry over.
        FileLogger.enabled = false;
        FileLogger.packageName = "";
        FileLogger.logFile = null;
        FileLogger.trackerLogFile = null;
        app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(app, "app1");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void logsReachLogcatAndFilesOnlyWhenEnabled() throws Exception {
        FileLogger.init(app, false);
        FileLogger.logInfo("hidden");
        FileLogger.logTracker("hidden");
        assertNull(FileLogger.getLogFile());
        assertFalse(new File(app.getFilesDir(), "adkitlogs_app1.txt").exists());
        // While logging is disabled, no file, no file reference and no logcat entry are produced.
        assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());

        FileLogger.init(app, true);
        FileLogger.logInfo("info line");
        FileLogger.logError("error line");
        FileLogger.logTracker("tracker line");

        assertEquals(new File(app.getFilesDir(), "adkitlogs_app1.txt"), FileLogger.getLogFile());
        String log = read(FileLogger.getLogFile());
        // Info and error lines both carry a prefix that ends in the package name, and each is
        // followed by a blank line.
        assertTrue(log.contains(" " + app.getPackageName() + " info line\n\n"));
        assertTrue(log.contains(" " + app.getPackageName() + " error line\n\n"));
        // Tracker lines go to their own file, without the prefix.
        assertEquals("tracker line\n\n", read(new File(app.getFilesDir(), "adkitTrackerlogs_app1.txt")));
        // Only the info and error lines reach logcat; the tracker line does not.
        assertEquals(2, ShadowLog.getLogsForTag(TAG).size());
    }

    @Test
    public void exportCopiesLogIntoTheChosenFolder() throws Exception {
        // Export needs mounted external storage. The first call, made before any log exists, only
        // shows a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileLogger.exportLogFile(activity);
        assertEquals("Log File Not Present", ShadowToast.getTextOfLatestToast());

        FileLogger.init(app, true);
        FileLogger.logInfo("exported line");
        File folder = new File(Environment.getExternalStorageDirectory(), "exports");
        folder.mkdirs();
        FileLogger.exportLogFile(activity);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Selects the exports folder in the picker. The dialog that follows is titled with the
        // folder's absolute path, and its positive button confirms the copy.
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("exports"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog inFolder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(folder.getAbsolutePath(), shadowOf(inFolder).getTitle());
        inFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The exported copy is named adkitlogs.txt, without the app id suffix.
        assertEquals(read(FileLogger.getLogFile()), read(new File(folder, "adkitlogs.txt")));
    }

    @Test
    public void shareStartsAChooserWithTheLogFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileLogger.shareLogFile(activity);
        assertEquals("Log File Not Present", ShadowToast.getTextOfLatestToast());

        FileLogger.init(app, true);
        FileLogger.logInfo("shared line");
        FileLogger.shareLogFile(activity);
        // Sharing from the application context must also start a chooser, which the last assert
        // checks.
        FileLogger.shareLogFile(app);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("a file:// Uri may not leave an app that targets 24 or above", "content", stream.getScheme());
        // Reading the Uri through the content resolver shows that the provider serves the same
        // bytes as the log file.
        assertEquals(read(FileLogger.getLogFile()), new String(app.getContentResolver().openInputStream(stream).readAllBytes()));
        assertNotNull("a non-activity context shares too", shadowOf(app).getNextStartedActivity());
    }
}
