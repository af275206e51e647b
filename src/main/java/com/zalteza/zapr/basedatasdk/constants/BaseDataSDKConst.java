package com.zalteza.zapr.basedatasdk.constants;

import com.zalteza.zapr.adsdk.BuildConfig;

public class BaseDataSDKConst {

    public static class DefaultValues {
        /**
         * This app's priority among the apps carrying the SDK, unless the settings give
         * "sdk_priority".
         */
        public static final int SDK_PRIORITY = BuildConfig.INTEGER_PROPS_SDK_PRIORITY;
    }
}
