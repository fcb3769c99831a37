/*
 * Offline screen holding a go-to-library button and a message line, both looked up once after
 * inflation.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import kr.co.obdafen.ebook.R

class OffLineView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    lateinit var btnGoLib: Button

    lateinit var tvMessage: TextView

    init {
        inflate(context, R.layout.offline_view, this)
        btnGoLib = findViewById(R.id.offline_view_go_lib)
        tvMessage = findViewById(R.id.offline_view_msg)

    }

    fun setMessageTextId(@StringRes rId: Int) {
        // The given string is inserted into the offline_view_message format, so callers supply
        // only the varying part of the message.
        val text: String = context.getString(R.string.offline_view_message, context.getString(rId))
        tvMessage.text = text
    }
}
