package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The activity behind [context], unwrapping context wrappers; null when there is none. */
fun findActivity(context: Context?): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** Shows [message] briefly. */
fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** Shows [message] for a longer time. */
fun showMessage(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/** True when [text] has a character other than white space. */
fun hasText(text: String?): Boolean = !text.isNullOrBlank()

/** The navigation controller of the host the fragment sits in. */
fun navController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
