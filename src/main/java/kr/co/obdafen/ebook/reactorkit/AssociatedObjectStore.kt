package kr.co.obdafen.ebook.reactorkit

import java.util.Collections
import java.util.WeakHashMap

/**
 * Lets an interface keep values for the object that implements it (interfaces have no fields):
 * each object gets its own map of keys to values, dropped when the object is collected.
 */
interface AssociatedObjectStore {

    /** The value stored under [key] for this object (null when none is stored). */
    @Suppress("UNCHECKED_CAST")
    fun <T> associatedObject(key: String): T = objects()[key] as T

    /** The value stored under [key]; when none is stored, [default] is stored and returned. */
    @Suppress("UNCHECKED_CAST")
    fun <T> associatedObject(key: String, default: T): T =
        synchronized(this) { objects().getOrPut(key) { default } as T }

    /** Stores [value] under [key] for this object; null removes it. */
    fun <T> setAssociatedObject(value: T, key: String) {
        synchronized(this) {
            if (value == null) objects().remove(key) else objects()[key] = value
        }
    }

    private fun objects(): MutableMap<String, Any?> =
        synchronized(store) { store.getOrPut(this) { Collections.synchronizedMap(HashMap()) } }

    private companion object {
        val store: MutableMap<Any, MutableMap<String, Any?>> = WeakHashMap()
    }
}
