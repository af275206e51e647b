/*
 * Handles the outcome of one campaign load for one asset slot. On success it copies the campaign's
 * offer id, click URL and image URLs into the shared IgaAsset, then starts the icon and image
 * downloads through IgaAssetManager.startDownload. On failure it logs the error and passes it to
 * the result callback, so the manager's ready count still advances.
 */
package app.iga;

import app.ads.core.callback.ResultCallback;
import app.ads.core.model.campaign.CampaignData;
import app.ads.core.request.AdLoader;
import app.ads.core.util.FileUtils;
import app.ads.core.util.StringUtils;

import android.content.Context;

import app.log.FileLogger;

import com.pokkt.sdk.AdConfig;

public class IgaCampaignCallback implements AdLoader.AdLoadListener {

    public final IgaAssetManager assetManager;
    public final IgaAsset asset;
    public final AdConfig config;
    public final Context context;
    public final ResultCallback callback;

    public IgaCampaignCallback(IgaAssetManager assetManager, IgaAsset asset, AdConfig config, Context context, ResultCallback callback) {
        this.assetManager = assetManager;
        this.asset = asset;
        this.config = config;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onLoaded(CampaignData campaign) {

        asset.offerId = campaign.getOfferId();
        asset.fuClickUrl = campaign.clickUrl;
        asset.primaryUrl = campaign.primaryUrl;
        asset.secondaryUrl = campaign.secondaryUrl;

        String fileExtension = FileUtils.getFileExtension(campaign.imageUrl);

        // Names combine the slot size with the extension of the image URL, so each slot's files
        // stay distinct in the shared storage dir. A 512x256 banner gives "512x256" and
        // "icon512x256", each followed by that extension.
        String iconName = "icon" + config.sWidth + "x" + config.sHeight + fileExtension;

        // The icon download is skipped when the campaign has no icon URL, while the image is
        // always requested.
        if (StringUtils.isNotEmpty(campaign.iconUrl)) {
            IgaAssetManager.startDownload(assetManager, context, campaign.iconUrl, iconName, FileUtils.getStorageDir(),
                    new IconCallback(this));
        }

        String imageName = config.sWidth + "x" + config.sHeight + fileExtension;
        IgaAssetManager.startDownload(assetManager, context, campaign.imageUrl, imageName, FileUtils.getStorageDir(), new ImageCallback(this, campaign));
    }

    @Override
    public void onFailed(String error) {
        FileLogger.logDebug("failed to receive campaign for " + config.sWidth + "x" + config.sHeight + ": " + error);
        callback.onResult(error);
    }
}
