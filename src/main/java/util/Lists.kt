/*
 * Builds a mutable ArrayList holding the given items in order.
 */
package util

/** List builders. */
object Lists {
    @JvmStatic
    fun <T> newArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)
}
