/*
 * Serves as a one-argument completion callback that takes the stored owner, casts it to
 * ComponentActivity and removes the stored listener from it.
 */
package androidx.activity.contextaware

import androidx.activity.ComponentActivity
import androidx.activity.contextaware.ContextAware as ContextOwner
import androidx.activity.contextaware.OnContextAvailableListener as ContextListener
import kotlin.Function1 as Function

/**
 * Unregisters the context listener from the activity when the waiting coroutine is cancelled.
 */
@Suppress("unused")
class ContextAwareCancelListener(
    var listener: ContextListener,
    val thisWithContextAvailable: ContextOwner,
    val onContextAvailable: Function<*, *>
) : Function<Throwable?, Unit> {
    /**
     * Removal runs whatever e holds, null included; an owner that is not a ComponentActivity
     * throws ClassCastException here.
     */
    override operator fun invoke(e: Throwable?) {
        (thisWithContextAvailable as ComponentActivity).removeOnContextAvailableListener(listener)
    }
}
