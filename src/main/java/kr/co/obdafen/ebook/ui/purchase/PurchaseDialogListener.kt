/*
 * Handles the buttons of the download-finished dialog. The positive button reloads the purchase
 * fragment's web view, and the neutral button navigates the main nav host to the library; any
 * other button does nothing.
 */
package kr.co.obdafen.ebook.ui.purchase

import android.content.DialogInterface
import androidx.navigation.findNavController
import kr.co.obdafen.ebook.R

class PurchaseDialogListener(val fragment: PurchaseFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> fragment.webView?.reload()
            DialogInterface.BUTTON_NEUTRAL -> {
                val navController = fragment.activity!!
                    .findNavController(R.id.nav_host_fragment_activity_main2)
                navController.navigate(R.id.navigation_library, null)
            }
        }
    }
}
