/*
 * Confirms a web page's JavaScript prompt with the text typed into the input field, whichever
 * dialog button is pressed.
 */
package kr.co.obdafen.ebook.common

import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.widget.EditText

class JsPromptConfirmListener(private val result: JsPromptResult?, private val input: EditText): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        result!!.confirm(input.text.toString())
    }
}
