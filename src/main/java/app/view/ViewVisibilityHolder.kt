/*
 * Holds one untyped value in store, whose kind depends on the constructor used: a map, a View, a
 * connection pool or a copied byte array. getFloatValue reads from the map form and setVisibility
 * writes to the View form, so each needs the matching constructor. reserveEndTransition is an
 * empty TransitionOverlay hook.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import app.transition.TransitionOverlay
import java.lang.reflect.Method
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool as h_2

class ViewVisibilityHolder : TransitionOverlay {
    companion object {
        @JvmField
        var cachedClass: Class<*>? = null
        @JvmField
        var cachedSetMethod: Method? = null
        @JvmField
        var cachedGetMethod: Method? = null
        @JvmField
        var classLoaded = false
        @JvmField
        var setMethodLoaded = false
        @JvmField
        var getMethodLoaded = false
    }

    @Suppress("UNCHECKED_CAST")
    fun getFloatValue(type: String?, key: Any?): Float {
        // Reads store[key] as a map, then that map's entry for type as a FloatArray, and returns
        // its first element; a missing level, a null or an empty array gives NaN. With store
        // {k={x=[2f, 3f]}}, key k and type x return 2f.
        return if ((store as HashMap<Any?, Any?>).containsKey(key)) {
            val data = (store as HashMap<Any?, Any?>)[key] as HashMap<Any?, Any?>?
            if (data != null) {
                if (data.containsKey(type)) {
                    val floatArray = data[type] as FloatArray?
                    if (floatArray == null) { Float.NaN } else { if (floatArray.size > 0) { floatArray[0] } else { Float.NaN } }
                } else {
                    Float.NaN
                }
            } else {
                Float.NaN
            }
        } else {
            Float.NaN
        }
    }

    override fun reserveEndTransition(group: ViewGroup?, view: View?) {}

    override fun setVisibility(visibility: Int) {
        (store as View).visibility = visibility
    }

    // type 4 holds a connection pool, every other type holds a map
    constructor(type: Int) {
        if (type != 1) {
            if (type != 4) {
                store = HashMap<Any?, Any?>()
                return
            }
            initConnectionPool(TimeUnit.MINUTES)
            return
        }
        store = HashMap<Any?, Any?>()
    }

    constructor(view: View?) {
        this.store = view
    }

    constructor(timeUnit: TimeUnit) {
        initConnectionPool(timeUnit)
    }

    constructor(bytes: ByteArray, length: Int) {
        // Only the first length bytes are copied; a length above bytes.size makes arraycopy throw.
        val copy = ByteArray(length)
        this.store = copy
        System.arraycopy(bytes, 0, copy, 0, length)
    }

    private fun initConnectionPool(timeUnit: TimeUnit) {
        // The OkHttp pool keeps at most 5 idle connections, each evicted after 5 units of the
        // given unit, e.g. 5 minutes for constructor(4).
        store = h_2(TaskRunner.INSTANCE, 5, 5L, timeUnit)
    }

    @JvmField
    var store: Any? = null

}
