package app.iga;

import app.ads.core.callback.DownloadCallback;
import app.ads.core.model.campaign.CampaignData;

import app.log.FileLogger;

/**
 * Result of an asset's image download. Either way it reports once to the manager's result callback,
 * which counts it toward readyCount.
 */
public class ImageCallback implements DownloadCallback<String, String> {

    public final IgaCampaignCallback campaignCallback;
    public final CampaignData campaign;

    public ImageCallback(IgaCampaignCallback campaignCallback, CampaignData campaign) {
        this.campaignCallback = campaignCallback;
        this.campaign = campaign;
    }

    @Override
    public void onSuccess(String path) {
        FileLogger.logDebug("image of offer " + campaign.getOfferId() + " saved: " + path);
        campaignCallback.asset.path = path;
        campaignCallback.callback.onResult(path);
    }

    @Override
    public void onFailed(String error) {
        campaignCallback.asset.errorMessage = error;
        campaignCallback.callback.onResult(error);
    }
}
