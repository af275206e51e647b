package com.zalteza.zapr.basesdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * SDK logger: logcat output filtered by a process-wide level, and a per-name log file in the app's
 * files directory.
 */
public class Log {

    private static final String TAG = "Log";

    /**
     * Ordered from most to least verbose. Normal runs use info, so verbose and debug file entries
     * are only written once the level is lowered on the device.
     */
    public enum LOG_LEVEL {
        verbose, debug, info, error
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.info;

    private final File logFile;

    public Log(Context context, String name) {
        logFile = context != null ? new File(context.getFilesDir(), name + ".log") : null;
    }

    /**
     * Appends one time-stamped line. Failures are only reported to logcat.
     */
    public void writeLogToFile(String tag, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
        } catch (Throwable e) {
            android.util.Log.e(TAG, "writeLogToFile failed due to - " + e.getMessage());
        }
    }

    public static LOG_LEVEL getLogLevel() {
        return logLevel;
    }

    /**
     * Reads a level name, e.g. "debug", from the file "zapr_log_level" in the app's files
     * directory. No file or an unknown name leaves the level as it is.
     */
    public static void checkAndSetOnDeviceLogLevel(Context context) {
        if (context == null) {
            return;
        }
        File levelFile = new File(context.getFilesDir(), "zapr_log_level");
        if (!levelFile.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(levelFile))) {
            String level = reader.readLine();
            if (level != null) {
                logLevel = LOG_LEVEL.valueOf(level.trim().toLowerCase());
            }
        } catch (Throwable e) {
            android.util.Log.e(TAG, "checkAndSetOnDeviceLogLevel: unreadable level file - " + e.getMessage());
        }
    }

    public static void v(String tag, String msg) {
        if (logLevel.compareTo(LOG_LEVEL.verbose) <= 0) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel.compareTo(LOG_LEVEL.debug) <= 0) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel.compareTo(LOG_LEVEL.info) <= 0) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            android.util.Log.e(TAG, android.util.Log.getStackTraceString(throwable));
        }
    }
}
