package observer;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives the subscription's Disposable first, then each value.
 *
 * @param <T> the value type
 */
public interface ValueObserver<T> {

    void onSubscribe(Disposable disposable);

    void onNext(T value);
}
