/*
 * Checks PublishRelay delivery: a value accepted before a recorder is passed to relay.i is not
 * replayed to it, and a recorder stops getting values once it disposes the Disposable it was
 * handed. Once both recorders dispose, the array held in relay.a is empty.
 */
package com.jakewharton.rxrelay3;

import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import observer.ValueObserver;
import org.junit.Test;

public class PublishRelayTest {

    /**
     * Keeps values in arrival order and holds the Disposable from onSubscribe so the test can end
     * delivery for this recorder alone.
     */
    static final class Recorder implements ValueObserver<String> {
        final List<String> values = new ArrayList<>();
        Disposable disposable;

        @Override
        public void onSubscribe(Disposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void onNext(String value) {
            values.add(value);
        }
    }

    @Test
    public void deliversToCurrentSubscribersOnly() {
        PublishRelay<String> relay = new PublishRelay<>();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Accepted while no recorder is attached, so neither list ever contains it.
        relay.accept("before");
        relay.i(first);
        relay.i(second);
        relay.accept("a");
        // Only first is cut off; second still receives b.
        first.disposable.dispose();
        relay.accept("b");
        assertEquals(List.of("a"), first.values);
        assertEquals(List.of("a", "b"), second.values);
        second.disposable.dispose();
        assertEquals(0, relay.a.get().length);
    }
}
