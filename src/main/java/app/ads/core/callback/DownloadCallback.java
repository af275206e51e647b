package app.ads.core.callback;

public interface DownloadCallback<S, F> {
    void onSuccess(S success);

    void onFailed(F failure);
}
