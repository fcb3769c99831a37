/*
 * Keeps subscribers in a copy-on-write array held by an AtomicReference. Subscribing creates a
 * PublishDisposable, hands it to the observer and appends it with a compareAndSet retry loop.
 * Accepting reads one snapshot and calls onNext on each handle. Disposing flips the handle's flag
 * once and calls m, which removes it with the same retry pattern.
 */
package com.jakewharton.rxrelay3;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import observer.ValueObserver;

/**
 * A {@link relay.BaseRelay} that passes each accepted value to the observers subscribed at that moment.
 *
 * @param <T> the value type received and emitted.
 */
public final class PublishRelay<T> extends relay.BaseRelay<T> {

    /**
     * This shared zero-length array is the exact instance held whenever there are no subscribers,
     * so m can stop on an identity check.
     */
    @SuppressWarnings("rawtypes")
    public static final PublishDisposable[] b = new PublishDisposable[0];

    /**
     * The array is never changed in place: each add or remove installs a new array, so accept
     * iterates a stable snapshot.
     */
    public final AtomicReference<PublishDisposable<T>[]> a = new AtomicReference<>(b);

    @Override
    public final void i(ValueObserver<? super T> observer) {
        PublishDisposable<T> disposable = new PublishDisposable<>(observer, this);
        // The handle is not yet in the array here, so no value can reach the observer before
        // onSubscribe returns.
        observer.onSubscribe(disposable);
        for (;;) {
            PublishDisposable<T>[] array = a.get();
            int n = array.length;

            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] newArray = new PublishDisposable[n + 1];
            System.arraycopy(array, 0, newArray, 0, n);
            newArray[n] = disposable;

            // A failed swap means another thread replaced the array since the read, so the copy is
            // rebuilt from the newer array.
            if (a.compareAndSet(array, newArray)) {
                break;
            }
        }
        // The observer may have disposed while it was being added.
        if (disposable.isDisposed()) {
            // The dispose call to m may have run before the append and found nothing, so removal
            // is repeated; if the handle is already gone, m simply returns.
            m(disposable);
        }
    }

    @Override
    public final void accept(T value) {
        if (value == null) {
            throw new NullPointerException("value == null");
        }

        // A subscriber added after this read misses this value.
        PublishDisposable<T>[] subscribers = a.get();
        for (PublishDisposable<T> subscriber : subscribers) {
            subscriber.onNext(value);
        }
    }

    /**
     * This removes the handle by identity and returns with no change if it is absent.
     */
    public final void m(PublishDisposable<T> disposable) {
        for (;;) {

            PublishDisposable<T>[] a = this.a.get();
            if (a == PublishRelay.b) {
                return;
            }

            int n = a.length;
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == disposable) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] b;

            // Removing the last handle restores the shared empty array rather than a fresh one,
            // which keeps the check above valid.
            if (n == 1) {
                b = PublishRelay.b;
            } else {
                @SuppressWarnings("unchecked")
                PublishDisposable<T>[] c = new PublishDisposable[n - 1];
                // For n = 4 and j = 1, this copy moves element 0 and the next moves elements 2 and
                // 3 into slots 1 and 2.
                System.arraycopy(a, 0, c, 0, j);
                System.arraycopy(a, j + 1, c, j, n - j - 1);
                b = c;
            }

            if (this.a.compareAndSet(a, b)) {
                return;
            }
        }
    }

    public static final class PublishDisposable<T> extends AtomicBoolean implements io.reactivex.rxjava3.disposables.Disposable {

        private static final long serialVersionUID = 3562861878281475070L;

        public final ValueObserver<? super T> downstream;
        public final PublishRelay<T> parent;

        public PublishDisposable(ValueObserver<? super T> downstream, PublishRelay<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        public void onNext(T value) {
            // Handles disposed after accept took its snapshot are still iterated, and this flag
            // check drops their values.
            if (!get()) {
                downstream.onNext(value);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // Only the first dispose wins the false-to-true swap, so m runs once per handle.
            if (compareAndSet(false, true)) {
                parent.m(this);
            }
        }
    }
}
