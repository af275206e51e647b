/*
 * Static logging facade for the SDK. While enabled, each error, info or debug message goes to
 * logcat and is also appended to a per-app text file, while tracker messages go only to a second
 * file. Both files are created lazily by the first write that finds a context from SdkManager and
 * a non-empty app id, and are then kept in static fields. canExport gates the two ways of getting
 * the main file out: exportLogFile copies it into a folder the user picks, and shareLogFile hands
 * it to the system share chooser. init must run with enabled set to true before anything is
 * recorded.
 */
package app.log;

import app.ads.core.SdkManager;
import app.ads.core.util.FileUtils;
import app.ads.core.util.LogFilePicker;
import app.ads.core.util.StringUtils;
import app.ads.core.util.StringValidator;
import app.ads.core.util.StorageUtils;
import app.ads.core.util.Toaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileLogger {

    /**
     * Off by default, so every log method does nothing until init turns it on.
     */
    public static boolean enabled = false;
    /**
     * Prefixed to each file entry. It is filled by init or, failing that, on the next write that
     * finds a context.
     */
    public static String packageName = "";
    /**
     * Null until the first write that finds a context and an app id, and canExport refuses while
     * it is null.
     */
    public static File logFile;
    public static File trackerLogFile;

    public static File getLogFile() {
        return logFile;
    }

    /**
     * Only records the flag and the package name, since the log file itself is created later by
     * the first write.
     */
    public static void init(Context context, boolean enabled) {
        FileLogger.enabled = enabled;

        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // Used for logging at Error Level
    public static void logError(String error) {
        if (enabled) {
            writeToLog(error);
            Log.e("[ADKIT-LOG][v8.0.1][p0]", error);
        }
    }

    // Used for logging at Info Level
    public static void logInfo(String message) {
        if (enabled) {
            writeToLog(message);
            Log.i("[ADKIT-LOG][v8.0.1][p0]", message);
        }
    }

    // Used for logging at Debug Level
    public static void logDebug(String debug) {
        if (enabled) {
            writeToLog(debug);
            Log.d("[ADKIT-LOG][v8.0.1][p0]", debug);
        }
    }

    // Used for logging Tracker Data
    public static void logTracker(String debug) {
        // Tracker entries go only to their own file, never to logcat.
        if (enabled) {
            writeToTrackerLog(debug);
        }
    }

    public static void logErrorWithException(String error, Throwable throwable) {
        if (enabled) {
            writeToLog(formatWithStackTrace(error, throwable));
            Log.e("[ADKIT-LOG][v8.0.1][p0]", error, throwable);
        }
    }

    // Used for logging Exceptions
    public static void logException(final Throwable e) {
        // An empty prefix makes the file entry just the stack trace text.
        logErrorWithException("", e);
    }

    /**
     * Writes the message and then the full stack trace into one string. With a null throwable,
     * only the message is returned.
     */
    public static String formatWithStackTrace(String s, Throwable throwable) {
        StringWriter writer = new StringWriter();
        writer.write(s);
        if (throwable != null) {
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
        }
        return writer.toString();
    }

    /**
     * Each call reopens the file in append mode and writes the time in milliseconds, the package
     * name and the message, followed by a blank separator line. Any failure is swallowed, so
     * logging never throws into the caller.
     */
    public static void writeToLog(final String message) {
        BufferedWriter bw = null;
        try {
            if (SdkManager.getInstance().getContext() != null) {
                // Creation is retried on every write while logFile is null, for example while the
                // app id is still empty.
                if (logFile == null) {
                    logFile = createLogFile(SdkManager.getInstance().getContext());
                }
                if (!StringValidator.isValid(packageName)) {
                    packageName = SdkManager.getInstance().getContext().getPackageName();
                }
            }

            if (logFile != null) {

                FileWriter fw = new FileWriter(logFile, true);
                bw = new BufferedWriter(fw);
                bw.write(System.currentTimeMillis() + " " + packageName + " " + message);
                bw.newLine();
                bw.newLine();
                bw.flush();
                bw.close();
            }
        } catch (Throwable throwable) {
            //Do Nothing
        } finally {
            // Covers a write that threw before the close in the try block. Closing an already
            // closed BufferedWriter has no effect.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    //Do Nothing
                }
            }
        }
    }

    public static void writeToTrackerLog(final String message) {
        BufferedWriter bw = null;
        try {
            if (SdkManager.getInstance().getContext() != null) {
                if (trackerLogFile == null) {
                    trackerLogFile = createTrackerLogFile(SdkManager.getInstance().getContext());
                }
            }
            if (trackerLogFile != null) {
                FileWriter fw = new FileWriter(trackerLogFile, true);
                bw = new BufferedWriter(fw);
                bw.write(message);
                bw.newLine();
                bw.newLine();
                bw.flush();
                bw.close();
            }
        } catch (Throwable throwable) {
            //Do Nothing
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    //Do Nothing
                }
            }
        }
    }

    /**
     * Builds adkitlogs_<appId>.txt in the external cache dir when external storage is available
     * and that dir exists, and otherwise in the internal files dir. Returns null when the app id
     * is empty or the file neither exists nor can be created. If an exception occurs, it is logged
     * and the File built so far is returned.
     */
    public static File createLogFile(Context context) {
        File destinationFile = null;
        try {
            String appKey = SdkManager.getInstance().getAppId();
            String logFileName;
            if (StringUtils.isNotEmpty(appKey)) {
                if (StorageUtils.isExternalStorageAvailable() && context.getExternalCacheDir() != null) {
                    logFileName = context.getExternalCacheDir().getAbsolutePath() + "/adkitlogs_" + appKey + ".txt";
                    destinationFile = new File(logFileName);
                } else {
                    if (context != null) {
                        logFileName = context.getFilesDir().getAbsolutePath() + "/adkitlogs_" + appKey + ".txt";
                        destinationFile = new File(logFileName);
                    }
                }

                if (destinationFile == null) {
                    return null;
                }

                if (destinationFile.exists() || destinationFile.createNewFile()) {
                    //Creating the file.
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            Log.e("[ADKIT-LOG][v8.0.1][p0]", e.getMessage(),e);
        }
        return destinationFile;
    }

    /**
     * Same placement and return rules as createLogFile, but with the adkitTrackerlogs_ prefix.
     */
    public static File createTrackerLogFile(Context context) {
        File destinationFile = null;
        try {
            String appKey = SdkManager.getInstance().getAppId();
            String logFileName;
            if (StringUtils.isNotEmpty(appKey)) {
                if (StorageUtils.isExternalStorageAvailable() && context.getExternalCacheDir() != null) {
                    logFileName = context.getExternalCacheDir().getAbsolutePath() + "/adkitTrackerlogs_" + appKey + ".txt";
                    destinationFile = new File(logFileName);
                } else {
                    if (context != null) {
                        logFileName = context.getFilesDir().getAbsolutePath() + "/adkitTrackerlogs_" + appKey + ".txt";
                        destinationFile = new File(logFileName);
                    }
                }

                if (destinationFile == null) {
                    Log.e("[ADKIT-LOG][v8.0.1][p0]", "Could not create tracker log file");
                    return null;
                }

                if (destinationFile.exists() || destinationFile.createNewFile()) {
                    //Creating tracker log file.
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            Log.e("[ADKIT-LOG][v8.0.1][p0]", e.getMessage(), e);
        }
        return destinationFile;
    }

    /**
     * Share passes true to skip the external storage check, while export passes false. Nothing can
     * pass before the first log write has created logFile.
     */
    public static boolean canExport(Context context, boolean doNotCheckExternalStorage) {
        if (context == null) {
            Log.d("[ADKIT-LOG][v8.0.1][p0]", "Null context");
            return false;
        }

        if (!doNotCheckExternalStorage && !StorageUtils.isExternalStorageAvailable()) {
            Log.d("[ADKIT-LOG][v8.0.1][p0]", "Unable To Write To External Storage. No Permission.");
            return false;
        }

        if (logFile == null) {
            Log.e("[ADKIT-LOG][v8.0.1][p0]", "Could not export log as log file is not initialized yet !!");
            return false;
        }

        return true;
    }

    /**
     * Shows the directory picker only when canExport passes, and a toast otherwise. Problems
     * inside the picker callback are only logged, with no message to the user.
     */
    public static void exportLogFile(final Activity activity) {
        if (canExport(activity, false)) {
            LogFilePicker filePicker = new LogFilePicker(activity, new LogFilePicker.DirectoryCallback() {
                @Override
                public void onDirectoryChosen(String chosenDirectory) {
                    Log.d("[ADKIT-LOG][v8.0.1][p0]", chosenDirectory);
                    if (StringUtils.isNotEmpty(chosenDirectory)) {
                        try {
                            // The copy always targets adkitlogs.txt in the chosen folder, reusing
                            // an existing file of that name.
                            File tempFile = new File(chosenDirectory + "/adkitlogs.txt");
                            if (tempFile.exists() || tempFile.createNewFile()) {
                                if (!tempFile.exists() || !FileUtils.copyFile(getLogFile(), tempFile)) {
                                    Log.d("[ADKIT-LOG][v8.0.1][p0]", "Failed to copy log file");
                                }
                            } else {
                                Log.e("[ADKIT-LOG][v8.0.1][p0]", "Could not create target file.. choose a different folder.");
                            }
                        } catch (Exception e) {
                            Log.e("[ADKIT-LOG][v8.0.1][p0]", "Could not export log file", e);
                        }
                    } else {
                        Log.d("[ADKIT-LOG][v8.0.1][p0]", "Invalid chosen directory");
                    }
                }
            });
            filePicker.show();
        } else {
            Toaster.showToast(activity, "Log File Not Present");
        }
    }

    public static void shareLogFile(Context context) {
        if (canExport(context, true)) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // A content:// Uri with a read grant, as a file:// Uri may not leave the app. Errors
                // from building or starting the share chooser are logged, and no toast is shown.
                share.putExtra(Intent.EXTRA_STREAM, LogFileProvider.getUri(context));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(share, "Export Log");
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
            } catch (Throwable e) {
                Log.e("[ADKIT-LOG][v8.0.1][p0]", "Could not share log file", e);
            }
        } else {
            // The toast appears only when canExport fails, not when sharing throws.
            Toaster.showToast(context, "Log File Not Present");
        }
    }

}
