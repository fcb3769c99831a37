package relay;

import observer.ValueObserver;

/**
 * A value source that is also a consumer: accept hands a value on to the observers that i
 * subscribed.
 *
 * @param <T> the value type
 */
public abstract class BaseRelay<T> implements io.reactivex.rxjava3.functions.Consumer<T> {

    /** Subscribes observer. */
    public abstract void i(ValueObserver<? super T> observer);

    /** Emits value to the current observers. */
    public abstract void accept(T value);
}
