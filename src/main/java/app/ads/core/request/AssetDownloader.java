package app.ads.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one url to dir/filename off the main thread. Progress and the single result are
 * reported on the main thread.
 */
public class AssetDownloader {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface AssetDownloadListener {
        void onProgress(double progress);

        void onDownloaded(String path);

        void onError(String error);
    }

    private final String url;
    private final String filename;
    private final String dir;
    private final AssetDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AssetDownloader(Context context, String url, String filename, String dir, AssetDownloadListener listener) {
        this.url = url;
        this.filename = filename;
        this.dir = dir;
        this.listener = listener;
    }

    public void download() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        postError("HTTP " + code);
                        return;
                    }

                    int length = connection.getContentLength();
                    File file = new File(dir, filename);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            total += read;
                            if (length > 0) {
                                postProgress(total * 100.0 / length);
                            }
                        }
                    }

                    final String path = file.getAbsolutePath();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloaded(path);
                        }
                    });
                } catch (Throwable e) {
                    postError(String.valueOf(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void postProgress(final double progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private void postError(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
