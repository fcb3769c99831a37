/*
 * Registers two context-available listeners on an activity that is built but not yet created, then
 * invokes a ContextAwareCancelListener for one of them with a null argument. Creating the activity
 * afterwards must fire only the other listener.
 */
package androidx.activity.contextaware

import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContextAwareCancelListenerTest {
    @Test
    fun cancellingRemovesTheListenerBeforeTheContextArrives() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java)
        val activity = controller.get()
        val calls = mutableListOf<String>()
        val waiting = OnContextAvailableListener { calls += "waiting" }
        val other = OnContextAvailableListener { calls += "other" }
        activity.addOnContextAvailableListener(waiting)
        activity.addOnContextAvailableListener(other)
        // The third argument is a no-op lambda; invoking the result with null is what removes
        // waiting.
        ContextAwareCancelListener(waiting, activity, { _: Any? -> Unit })(null)
        controller.create()
        assertEquals(listOf("other"), calls)
    }
}
