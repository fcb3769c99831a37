package kr.co.obdafen.ebook.common

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * A guide picture laid over a screen; a click runs clickCallback.
 */
class GuideImageView(context: Context) : AppCompatImageView(context) {
    var clickCallback: (() -> Unit)? = null

    init {
        setOnClickListener(ClickHandler(this, 1))
    }
}
