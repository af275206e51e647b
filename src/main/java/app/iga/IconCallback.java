package app.iga;

import app.ads.core.callback.DownloadCallback;

/**
 * Result of an asset's icon download. The icon is optional, so it never reports to the manager's
 * result callback.
 */
public class IconCallback implements DownloadCallback<String, String> {

    public final IgaCampaignCallback campaignCallback;

    public IconCallback(IgaCampaignCallback campaignCallback) {
        this.campaignCallback = campaignCallback;
    }

    @Override
    public void onSuccess(String path) {
        campaignCallback.asset.iconPath = path;
    }

    @Override
    public void onFailed(String error) {
    }
}
