/*
 * Supplies the activity's default ViewModelProvider.Factory whenever invoked, so it can be passed
 * where a no-argument function is expected.
 */
package androidx.activity

import androidx.lifecycle.ViewModelProvider
import kotlin.Function0 as Callback

@Suppress("unused")
class ViewModelFactoryProvider(val activity: ComponentActivity) : Callback<ViewModelProvider.Factory> {

    override operator fun invoke() : ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }

}
