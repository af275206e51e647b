package app.ads.core;

import android.content.Context;

import com.pokkt.sdk.AdConfig;

/**
 * Holds the app's context and app id from one init call, and hands the result of each ad request to
 * the listener the app sets.
 */
public class SdkManager {

    private static SdkManager instance;

    private Context context;
    private String appId;
    private AdListener listener;

    public interface AdListener {
        void onAdReady(AdConfig config, String json);

        void onAdFailed(AdConfig config, String message);
    }

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void notifySuccess(AdConfig config, String json) {
        if (listener != null) {
            listener.onAdReady(config, json);
        }
    }

    public void notifyFailure(AdConfig config, String message) {
        if (listener != null) {
            listener.onAdFailed(config, message);
        }
    }
}
