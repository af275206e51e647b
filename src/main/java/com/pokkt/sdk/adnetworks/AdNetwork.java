package com.pokkt.sdk.adnetworks;

import android.content.Context;

import app.ads.core.model.campaign.CampaignData;

import com.pokkt.sdk.AdConfig;

import java.io.IOException;

/**
 * An ad network the app hands to the SDK.
 */
public abstract class AdNetwork {

    public abstract boolean isInitialised();

    public abstract boolean supportsAdConfig(AdConfig adConfig);

    /**
     * Blocks until the network answers, so it is called off the main thread. Returns null when the
     * network has no campaign for the config.
     */
    public abstract CampaignData requestCampaign(Context context, AdConfig adConfig) throws IOException;
}
