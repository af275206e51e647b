package app.ads.core.request;

import android.content.Context;

import app.ads.core.util.FileUtils;

import app.log.FileLogger;

/**
 * Downloads one IGA image into the storage dir as "<offerId><extension>".
 */
public class IgaImageLoader {

    private final Context context;
    private final String url;
    private final String offerId;

    public IgaImageLoader(Context context, String url, String offerId) {
        this.context = context;
        this.url = url;
        this.offerId = offerId;
    }

    public void load() {
        String filename = offerId + FileUtils.getFileExtension(url);
        AssetDownloader downloader = new AssetDownloader(context, url, filename, FileUtils.getStorageDir(), new AssetDownloader.AssetDownloadListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onDownloaded(String path) {
                FileLogger.logDebug("IGA image saved: " + path);
            }

            @Override
            public void onError(String error) {
                FileLogger.logError("failed to load IGA image " + url + ", error: " + error);
            }
        });

        downloader.download();
    }
}
