/*
 * Invokes the store and factory providers built for a ComponentActivity, makes a ViewModel through
 * them, and checks that the activity's own ViewModelProvider hands back that same instance, so
 * both paths share the activity's store.
 */
package androidx.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelProvidersTest {
    class Counter : ViewModel()

    @Test
    fun viewModelMadeThroughTheProvidersLivesInTheActivitysStore() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val store = ViewModelStoreProvider(activity)
        val factory = ViewModelFactoryProvider(activity)
        val model = ViewModelProvider(store(), factory())[Counter::class.java]
        assertSame(model, ViewModelProvider(activity)[Counter::class.java])
    }
}
