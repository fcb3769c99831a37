package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Holds a view or screen weakly for the subscriptions it starts (`val weakthis by WeakHolder(this)`);
 * the subscriptions are disposed with their owner, so they read it only while it is alive.
 */
class WeakHolder<T>(value: T) : WeakReference<T>(value) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()!!
}
