package dialog

/**
 * A question to confirm: a title, a message, what OK runs ([positive]) and what the neutral
 * (cancel) button runs ([neutral]); null runs nothing.
 */
class ConfirmDialogData(val title: String, val message: String, val positive: Runnable?) {
    var neutral: Runnable? = null
}

typealias ConfirmDialogInfo = ConfirmDialogData
