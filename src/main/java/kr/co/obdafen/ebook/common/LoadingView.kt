package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * The loading screen laid over the main screen: a spinner, with or without the message picture.
 */
class LoadingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val messageImage = ImageView(context)

    init {
        orientation = VERTICAL
        addView(ProgressBar(context))
        addView(messageImage)
    }

    fun setMessageImage(visible: Boolean) {
        messageImage.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
