package app.log;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the log file to the app that the user shares it with as a content:// Uri, read only,
 * since a file:// Uri may not leave an app from Android 7 on. The authority is the one the
 * manifest gives this provider.
 */
public class LogFileProvider extends ContentProvider {

    public static Uri getUri(Context context) throws PackageManager.NameNotFoundException {
        String authority = context.getPackageManager()
                .getProviderInfo(new ComponentName(context, LogFileProvider.class), 0).authority;
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(FileLogger.getLogFile().getName()).build();
    }

    /**
     * Only the current log file is served, and only under its own name.
     */
    private static File getLogFile(Uri uri) throws FileNotFoundException {
        File logFile = FileLogger.getLogFile();
        if (logFile == null || !logFile.getName().equals(uri.getLastPathSegment())) {
            throw new FileNotFoundException("No log file for " + uri);
        }
        return logFile;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getLogFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    /**
     * The name and size that apps receiving a shared file ask for.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        try {
            File logFile = getLogFile(uri);
            cursor.addRow(new Object[]{logFile.getName(), logFile.length()});
        } catch (FileNotFoundException ignore) {
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The log file is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The log file is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The log file is read only");
    }
}
