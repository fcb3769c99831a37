/*
 * Checks that DisposableList.dispose goes on past an item that throws, rethrows that same
 * exception afterwards, and treats the list as disposed from then on.
 */
package app.disposable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.rxjava3.disposables.Disposable;
import org.junit.Test;

public class DisposableListTest {

    @Test
    public void disposeReachesEveryItemAndRethrowsTheFailure() {
        IllegalStateException boom = new IllegalStateException("boom");
        // fromAction runs the lambda when disposed, so disposing this item throws boom.
        Disposable failing = Disposable.fromAction(() -> { throw boom; });
        Disposable other = Disposable.empty();
        DisposableList list = new DisposableList();
        list.add(failing);
        list.add(other);
        try {
            list.dispose();
            fail();
        } catch (IllegalStateException e) {
            // assertSame demands the very exception object, not a wrapper around it.
            assertSame(boom, e);
        }
        // other comes after the failing item, yet it was still disposed.
        assertTrue(other.isDisposed());
        Disposable late = Disposable.empty();
        // Adding to a disposed list returns false and disposes the newcomer at once.
        assertFalse(list.add(late));
        assertTrue(late.isDisposed());
    }
}
