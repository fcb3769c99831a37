package app.android.util;

/** Receives the result of work done elsewhere (often on another thread). */
public interface ResultCallback<T> {
    void onResult(T result);
}
