package app.ads.core.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
