package kr.co.obdafen.ebook.common

/** The weak self reference (`val weakthis by WeakDelegate(this)`), under the name the list views use. */
typealias WeakDelegate<T> = WeakReferenceDelegate<T>
