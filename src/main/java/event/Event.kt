package event

/** A layout change of a view, as RxBinding reports it. */
typealias Event = com.jakewharton.rxbinding4.view.ViewLayoutChangeEvent
