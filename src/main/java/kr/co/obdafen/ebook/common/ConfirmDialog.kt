/*
 * Shows a modal dialog with a message from a string resource and an input field that can be
 * prefilled. Its buttons are wired through shared listener classes. Cancel uses ClickListener2
 * kind 0, which calls callback with an empty string and then dismisses the dialog.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import kr.co.obdafen.ebook.databinding.BaseDialogBinding

class ConfirmDialog(
    private val activity: Activity,
    private val messageResId: Int,
    val message: String?,
    val callback: (String) -> Unit,
) : Dialog(activity) {

    lateinit var binding: BaseDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = BaseDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The back key cannot close the dialog, so only its buttons end it.
        setCancelable(false)

        binding.baseDialogMessage.text = activity.getString(messageResId)

        // Null or empty leaves the input's layout default in place.
        if (!message.isNullOrEmpty()) {
            binding.baseDialogInput.setText(message)
        }

        binding.baseDialogOk.setOnClickListener(
            ClickListener(
                this,
                0
            )
        )

        binding.baseDialogCancel.setOnClickListener(
            ClickListener2(
                this,
                0
            )
        )
    }

    override fun show() {
        super.show()
        // This runs after super.show(), once the window is set up, so a fully transparent color
        // replaces the default dialog background.
        window?.setBackgroundDrawable(
            ColorDrawable(
                0
            )
        )
    }
}
