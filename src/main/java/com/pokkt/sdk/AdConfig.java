package com.pokkt.sdk;

/**
 * What an ad request asks for: the ad id, and for IGA the asset's type and size.
 */
public class AdConfig {

    public String adId;
    public String igaType;
    public int sWidth;
    public int sHeight;

    public AdConfig(String adId) {
        this.adId = adId;
    }

    public AdConfig cloneConfig() {
        AdConfig config = new AdConfig(adId);
        config.igaType = igaType;
        config.sWidth = sWidth;
        config.sHeight = sHeight;
        return config;
    }
}
