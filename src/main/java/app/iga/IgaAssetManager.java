/*
 * Requests in-game ad campaigns for a fixed set of four asset slots and reports them together as
 * one JSON string. requestAds clears every slot and the ready counter. tryNetworks then picks the
 * first initialised network that supports the config and issues one campaign load per slot through
 * requestCampaign and fetchCampaign. Each load is handled by an IgaCampaignCallback, which fills
 * the shared IgaAsset and starts downloads through startDownload. Every result reported back bumps
 * readyCount and calls onAllAssetsReady, which notifies SdkManager only once the count reaches the
 * number of slots.
 */
package app.iga;

import app.ads.core.callback.DownloadCallback;
import app.ads.core.callback.ResultCallback;
import app.ads.core.request.AdLoader;
import app.ads.core.request.AssetDownloader;
import app.ads.core.request.IgaImageLoader;
import app.ads.core.util.StringUtils;

import android.content.Context;

import app.log.FileLogger;

import app.ads.core.SdkManager;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgaAssetManager {

    /**
     * Slots are keyed by type name, and the constructor fills exactly four. reset,
     * countAvailableAssets and the JSON built in onAllAssetsReady all walk these same keys.
     */
    public Map<String, IgaAsset> assets = null;
    /**
     * Number of campaign answers received since the last reset.
     */
    public int readyCount = 0;

    public IgaAssetManager() {

        assets = new HashMap<>();

        assets.put("FU", IgaAsset.create("FU", 1, 1, 1));
        assets.put("BANNER", IgaAsset.create("BANNER", 512, 256, 2));
        assets.put("HOARDING", IgaAsset.create("HOARDING", 512, 512, 2));
        assets.put("COLLECTIBLE", IgaAsset.create("COLLECTIBLE", 64, 64, 2));
    }

    /**
     * Unknown type names are ignored silently. Otherwise the slot's current URL and offer id go to
     * a new IgaImageLoader, as last written by a campaign load or blanked by reset.
     */
    public void loadAsset(Context context, int igaContainerType, String type) {
        IgaAsset asset = assets.get(type);
        if (asset == null) {
            return;
        }

        // Container type 1 picks the primary URL, and every other value picks the secondary one.
        String imageUrl = igaContainerType == 1 ? asset.primaryUrl : asset.secondaryUrl;

        IgaImageLoader loader = new IgaImageLoader(context, imageUrl, asset.offerId);
        loader.load();
    }

    public void requestAds(Context context, List<AdNetwork> adNetworks, String adId) {
        // This must run first, so stale paths from an earlier round do not count as downloaded and
        // readyCount restarts from zero.
        reset();

        AdConfig adConfig = new AdConfig(adId);

        tryNetworks(adConfig, adNetworks.listIterator(), context);
    }

    /**
     * Recurses once per skipped network. Only the first usable network receives requests, and
     * later ones are not tried for this round. A null or exhausted iterator reports failure for
     * the base config.
     */
    public final void tryNetworks(AdConfig adConfig, ListIterator<AdNetwork> iterator, Context context) {
        if (iterator == null || !iterator.hasNext()) {
            SdkManager.getInstance().notifyFailure(adConfig, "invalid or no IGA supporting ad-networks!");
            return;
        }

        AdNetwork network = iterator.next();

        if (!network.isInitialised() || !network.supportsAdConfig(adConfig)) {
            tryNetworks(adConfig, iterator, context);
            return;
        }

        for (String key : assets.keySet()) {
            IgaAsset asset = assets.get(key);
            if (asset == null)
                continue;

            // Each slot gets its own clone, so setting its type and size leaves the shared config
            // untouched.
            AdConfig config = adConfig.cloneConfig();
            config.igaType = asset.igaType;
            config.sWidth = asset.width;
            config.sHeight = asset.height;

            requestCampaign(context, asset, network, config);
        }
    }

    /**
     * Every onResult call counts as one answer, whatever its string. IgaCampaignCallback.onFailed
     * passes its error here, so a failed slot still advances the round.
     */
    public final void requestCampaign(Context context, IgaAsset asset, AdNetwork adNetwork, final AdConfig config) {

        fetchCampaign(context, asset, adNetwork, config, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                incrementReady(IgaAssetManager.this);
                checkReady(IgaAssetManager.this, config);
            }
        });
    }

    public final void fetchCampaign(Context context, IgaAsset asset, AdNetwork adNetwork, AdConfig config, final ResultCallback<String> cb) {
        new AdLoader(context, adNetwork, config, new IgaCampaignCallback(this, asset, config, context, cb)).load();
    }

    /**
     * Returns the count before the increment, and callers here ignore it.
     */
    public static int incrementReady(IgaAssetManager manager) {
        return manager.readyCount++;
    }

    public static void checkReady(IgaAssetManager manager, AdConfig config) {
        manager.onAllAssetsReady(config);
    }

    public static void startDownload(IgaAssetManager manager, Context context, String url, String filename, String dir, DownloadCallback cb) {
        manager.downloadAsset(context, url, filename, dir, cb);
    }

    public final void onAllAssetsReady(AdConfig config) {
        int totalAssets = assets.size();
        int validAssets = countAvailableAssets();

        // Earlier calls do nothing. With four slots, the fourth answer (readyCount 4 >= 4) builds
        // and sends the result.
        if (readyCount >= totalAssets) {

            FileLogger.logDebug("all IGA assets are ready!");

            // Finishing with no slot holding a download path is reported as a failure rather than
            // an empty success.
            if (validAssets < 1) {
                SdkManager.getInstance().notifyFailure(config, "assets are not downloaded!");
                return;
            }

            JSONObject jsonObject = new JSONObject();

            for (String key : assets.keySet()) {
                JSONObject assetObject = new JSONObject();
                // A JSONException drops only this slot from the result, and the others are still
                // sent.
                try {

                    IgaAsset asset = assets.get(key);
                    assetObject.put("offerId", asset.offerId);
                    assetObject.put("path", asset.path);
                    assetObject.put("iconPath", asset.iconPath);
                    assetObject.put("width", asset.width);
                    assetObject.put("height", asset.height);
                    assetObject.put("igaType", asset.igaType);
                    assetObject.put("igaContainerType", asset.igaContainerType);
                    assetObject.put("igaFUClickUrl", asset.fuClickUrl);
                    assetObject.put("errorMessage",asset.errorMessage);

                    jsonObject.put(key, assetObject);

                } catch (JSONException e) {
                    FileLogger.logException(e);
                }
            }

            SdkManager.getInstance().notifySuccess(config, jsonObject.toString());
        }
    }

    /**
     * Progress updates are discarded. A finished download hands its local path to cb, and an error
     * is logged with the source URL before being passed on.
     */
    public final void downloadAsset(Context context, String url, String filename, String dir, final DownloadCallback<String, String> cb) {

        AssetDownloader downloader = new AssetDownloader(context, url, filename, dir, new AssetDownloader.AssetDownloadListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onDownloaded(String path) {
                FileLogger.logDebug("successfully downloaded asset: " + path);
                cb.onSuccess(path);
            }

            @Override
            public void onError(String error) {
                FileLogger.logDebug("failed to download asset " + url + ", error: " + error);
                if (cb != null)
                    cb.onFailed(error);
            }
        });

        downloader.download();
    }

    /**
     * Counts slots whose path is non-empty, that is, filled in since the last reset.
     */
    public final int countAvailableAssets() {
        int i = 0;
        for (String key : assets.keySet()) {
            IgaAsset asset = assets.get(key);
            if (asset == null)
                continue;

            if (StringUtils.isNotEmpty(asset.path)) {
                ++i;
            }
        }
        return i;
    }

    public final void reset() {
        for (String key : assets.keySet()) {
            IgaAsset asset = assets.get(key);
            if (asset == null)
                continue;

            // Fields become empty strings rather than null, because org.json's put removes a key
            // whose value is null and the JSON would then lose the field.
            asset.offerId = "";
            asset.path = "";
            asset.iconPath = "";
            asset.fuClickUrl = "";
            asset.primaryUrl = "";
            asset.secondaryUrl = "";
            asset.errorMessage = "";
        }

        readyCount = 0;
    }
}
