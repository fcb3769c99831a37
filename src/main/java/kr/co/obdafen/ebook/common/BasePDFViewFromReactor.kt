package kr.co.obdafen.ebook.common

/**
 * The view a BasePDFView* piece was made for, or null once it has been collected: the pieces call
 * `weakThis.fromReactor()` on a [WeakHolder] and `BasePDFView.fromReactor(weakThis)` on a
 * [WeakReferenceDelegate].
 */
internal fun <T> WeakHolder<T>.fromReactor(): T? = get()

internal fun BasePDFView.Companion.fromReactor(weakThis: WeakReferenceDelegate<BasePDFView>): BasePDFView? = weakThis.get()
