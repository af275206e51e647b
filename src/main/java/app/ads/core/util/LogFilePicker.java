package app.ads.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that walks folders from the external storage root: ".." goes up, a name goes into that
 * folder, and "Choose" hands the folder shown to the callback.
 */
public class LogFilePicker {

    public interface DirectoryCallback {
        void onDirectoryChosen(String chosenDirectory);
    }

    private final Activity activity;
    private final DirectoryCallback callback;
    private File currentDir;

    public LogFilePicker(Activity activity, DirectoryCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.currentDir = Environment.getExternalStorageDirectory();
    }

    public void show() {
        final List<String> entries = new ArrayList<>();
        if (currentDir.getParentFile() != null) {
            entries.add("..");
        }
        File[] files = currentDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file.getName());
                }
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(currentDir.getAbsolutePath())
                .setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String entry = entries.get(which);
                        currentDir = "..".equals(entry) ? currentDir.getParentFile() : new File(currentDir, entry);
                        show();
                    }
                })
                .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDirectoryChosen(currentDir.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
