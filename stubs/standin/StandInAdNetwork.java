// Stand-in for a real ad network's IGA campaign service, which can't be had here. It answers every
// config it supports with a campaign computed from the request; the images live on StandInServer's
// /image/<w>x<h>.png endpoint.
package standin;

import android.content.Context;

import app.ads.core.model.campaign.CampaignData;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.Collection;

public class StandInAdNetwork extends AdNetwork {

    private final String baseUrl;
    private final boolean initialised;
    private final Collection<String> adIds;
    private final Collection<String> igaTypes;

    /** baseUrl: the server's "http://127.0.0.1:<port>"; adIds, igaTypes: what this network serves. */
    public StandInAdNetwork(String baseUrl, boolean initialised, Collection<String> adIds, Collection<String> igaTypes) {
        this.baseUrl = baseUrl;
        this.initialised = initialised;
        this.adIds = adIds;
        this.igaTypes = igaTypes;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    /** A config without an IGA type yet (the one requestAds checks) is judged on its ad id alone. */
    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        return adIds.contains(adConfig.adId) && (adConfig.igaType == null || igaTypes.contains(adConfig.igaType));
    }

    /** No campaign (null) for an unsupported config or one without an IGA type. */
    @Override
    public CampaignData requestCampaign(Context context, AdConfig adConfig) {
        if (adConfig.igaType == null || !supportsAdConfig(adConfig)) {
            return null;
        }
        CampaignData campaign = new CampaignData(adConfig.adId + "_" + adConfig.igaType);
        String image = baseUrl + "/image/" + adConfig.sWidth + "x" + adConfig.sHeight + ".png?shade=";
        int iconSize = Math.min(adConfig.sWidth, adConfig.sHeight);
        campaign.imageUrl = image + "image";
        campaign.primaryUrl = image + "primary";
        campaign.secondaryUrl = image + "secondary";
        campaign.iconUrl = baseUrl + "/image/" + iconSize + "x" + iconSize + ".png?shade=icon";
        campaign.clickUrl = baseUrl + "/click/" + campaign.getOfferId();
        return campaign;
    }
}
