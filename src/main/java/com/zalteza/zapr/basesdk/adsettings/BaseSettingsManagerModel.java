package com.zalteza.zapr.basesdk.adsettings;

/**
 * The ad settings returned by a BaseSettingsManager.
 */
public class BaseSettingsManagerModel {
}
