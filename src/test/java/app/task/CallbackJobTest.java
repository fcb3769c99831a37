/*
 * Runs a CallbackJob once with a counting callback and checks its return value, call count and
 * name.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import org.junit.Test;

public class CallbackJobTest {

    @Test
    public void runOnceCallsTheCallbackAndIsNotRescheduled() {
        AtomicInteger calls = new AtomicInteger();
        CallbackJob job = new CallbackJob("job", () -> {
            calls.incrementAndGet();
            // The callback is a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // The test expects -1, which its name reads as not being scheduled again.
        assertEquals(-1, job.runOnce());
        assertEquals(1, calls.get());
        assertEquals("job", job.getName());
    }
}
