package com.zalteza.zapr.basesdk.adsettings;

/**
 * Source of the ad settings; the caller of LooperThread hands its implementation in.
 */
public interface BaseSettingsManager {

    BaseSettingsManagerModel getAdsSettings();
}
