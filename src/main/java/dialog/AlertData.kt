package dialog

/**
 * An alert to show: a title, a message and what the OK button runs (nothing when null).
 */
class AlertData(val title: String, val message: String, val callback: Runnable?) {
    /** The OK action as a function, for callers that invoke it. */
    val onConfirm: (() -> Unit)?
        get() = callback?.let { it::run }
}
