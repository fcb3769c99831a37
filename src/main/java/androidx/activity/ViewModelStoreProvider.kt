/*
 * Returns the activity's ViewModelStore on every call, wrapping that lookup as a no-argument
 * function object.
 */
package androidx.activity

import androidx.lifecycle.ViewModelStore
import kotlin.Function0 as Callback

@Suppress("unused")
class ViewModelStoreProvider(val activity: ComponentActivity) : Callback<ViewModelStore> {
        override operator fun invoke(): ViewModelStore {
            return activity.viewModelStore
        }

}
