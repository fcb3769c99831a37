package app.android.util;

/**
 * Holds a value a callback or another thread sets, for the code that waits on it.
 */
public class EventHolder<T> {
    public T value;

    public EventHolder() {
    }

    public EventHolder(T value) {
        this.value = value;
    }
}
