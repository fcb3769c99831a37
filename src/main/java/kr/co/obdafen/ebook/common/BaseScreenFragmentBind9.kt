/*
 * Calls the fragment's onReady for any value, null included, while the weakly held fragment
 * exists.
 */
package kr.co.obdafen.ebook.common

internal class BaseScreenFragmentBind9(val weakThis: WeakHolder<BaseScreenFragment>) : (Boolean?) -> Unit {
    override fun invoke(it: Boolean?) {
        val current by weakThis
        current?.let { thisRef ->
            thisRef.onReady()
        }
    }
}
