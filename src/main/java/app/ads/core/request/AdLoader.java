package app.ads.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.core.model.campaign.CampaignData;

import app.log.FileLogger;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks one ad network for a campaign off the main thread and reports on the main thread.
 */
public class AdLoader {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface AdLoadListener {
        void onLoaded(CampaignData campaign);

        void onFailed(String error);
    }

    private final Context context;
    private final AdNetwork adNetwork;
    private final AdConfig adConfig;
    private final AdLoadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(Context context, AdNetwork adNetwork, AdConfig adConfig, AdLoadListener listener) {
        this.context = context;
        this.adNetwork = adNetwork;
        this.adConfig = adConfig;
        this.listener = listener;
    }

    public void load() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CampaignData campaign = null;
                String error = null;
                try {
                    campaign = adNetwork.requestCampaign(context, adConfig);
                    if (campaign == null) {
                        error = "no campaign for " + adConfig.adId;
                    }
                } catch (Throwable e) {
                    FileLogger.logException(e);
                    error = String.valueOf(e);
                }

                final CampaignData result = campaign;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoaded(result);
                        } else {
                            listener.onFailed(message);
                        }
                    }
                });
            }
        });
    }
}
