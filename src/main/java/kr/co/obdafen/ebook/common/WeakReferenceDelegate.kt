package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Returns null from getValue once the referent has been garbage collected; callers must handle
 * that.
 */
class WeakReferenceDelegate<T>(value: T) : WeakReference<T>(value) {
    fun getValue(property: KProperty<*>): T? = get()

    /** The form `val x by WeakReferenceDelegate(y)` calls. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = get()

    /** The form the BaseEBookView pieces call: `weakthis.getValue()`. */
    fun getValue(): T? = get()
}

/** The form `val x by weakthisDelegate` calls on a plain WeakReference. */
operator fun <T> WeakReference<T>.getValue(thisRef: Any?, property: KProperty<*>): T? = get()
