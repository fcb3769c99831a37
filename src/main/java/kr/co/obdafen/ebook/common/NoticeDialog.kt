/*
 * Shows a non-cancelable notice with agree and deny buttons and a three-part message whose middle
 * part is highlighted. onCreate inflates the layout and wires agree to ClickHandler kind 0 and
 * deny to DenyClickListener. Each of these listeners dismisses the dialog before calling back.
 * onCreate then builds the styled message text.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import kr.co.obdafen.ebook.R

class NoticeDialog(activity: Activity, onAgree: Function0<Unit>, onDeny: Function0<Unit>) : Dialog(activity) {
    val activity: Activity
    val onAgree: Function0<Unit>
    val onDeny: Function0<Unit>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = View.inflate(activity, R.layout.base_notice_dialog, null)
        setContentView(content)

        // The agree view's listener receives this dialog as its target, and kind 0 makes
        // ClickHandler cast it back to NoticeDialog.
        content.findViewById<View>(R.id.base_notice_dialog_agree)
            .apply { setOnClickListener(ClickHandler(this@NoticeDialog,0)) }
        content.findViewById<View>(R.id.base_notice_dialog_deny)
            .apply { setOnClickListener(DenyClickListener(this@NoticeDialog)) }

        // The second part of the message is shown red, bold, underlined and enlarged
        content.findViewById<View>(R.id.base_notice_dialog_message).let { tv -> tv as TextView
            ("${activity.getString(R.string.base_dialog_storage_access_message1)} " +
                    "${activity.getString(R.string.base_dialog_storage_access_message2)} " +
                    activity.getString(R.string.base_dialog_storage_access_message3))
           .let { source ->
            SpannableString(source).apply {
                // All four spans share one range: the start is the message1 length plus 2 and the
                // end is the message1 length plus the message2 length. The parts are joined by
                // single spaces, so message2 begins at the message1 length plus 1, and the range
                // leaves out message2's first and last characters. For example, message1 "abc" and
                // message2 "WXYZ" give 5 to 7, which covers "XY". A message2 shorter than two
                // characters puts the end before the start, and setSpan rejects that.
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF0000")),
                    activity.getString(R.string.base_dialog_storage_access_message1).length + 2,
                    activity.getString(R.string.base_dialog_storage_access_message1).length +
                            activity.getString(R.string.base_dialog_storage_access_message2).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    activity.getString(R.string.base_dialog_storage_access_message1).length + 2,
                    activity.getString(R.string.base_dialog_storage_access_message1).length +
                            activity.getString(R.string.base_dialog_storage_access_message2).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    UnderlineSpan(),
                    activity.getString(R.string.base_dialog_storage_access_message1).length + 2,
                    activity.getString(R.string.base_dialog_storage_access_message1).length +
                            activity.getString(R.string.base_dialog_storage_access_message2).length,
                    0
                )
                setSpan(
                    RelativeSizeSpan(1.2f),
                    activity.getString(R.string.base_dialog_storage_access_message1).length + 2,
                    activity.getString(R.string.base_dialog_storage_access_message1).length +
                            activity.getString(R.string.base_dialog_storage_access_message2).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }.also { text -> tv.text = text }
        }

        // Disables dismissal by back press and outside touch, so the dialog closes only through
        // the two buttons, and each button runs one callback.
        setCancelable(false)
    }

    init {
        // onCreate reads activity for inflation and strings, so it relies on these assignments,
        // which run at construction.
        this.activity = activity

        this.onAgree = onAgree

        this.onDeny = onDeny
    }
}
