package util

import android.app.Activity
import android.content.Context

/** The activity behind this context, unwrapping context wrappers; null when there is none. */
fun Context.findActivity(): Activity? = findActivity(this)

/** Same as [findActivity]. */
fun Context.getActivity(): Activity? = findActivity(this)

/** Shows [message] briefly. */
fun Context.showToast(message: String) = showToast(this, message)

/** Shows [message] for a longer time. */
fun Context.showMessage(message: String) = showMessage(this, message)
