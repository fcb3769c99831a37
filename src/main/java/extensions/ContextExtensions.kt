package extensions

import android.content.Context

/** Shows [message] briefly. */
fun Context.showToast(message: String) = util.showToast(this, message)

/** Shows [message] for a longer time. */
fun Context.showMessage(message: String) = util.showMessage(this, message)
