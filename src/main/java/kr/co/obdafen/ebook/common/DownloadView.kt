package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The bar over the main screen that shows how far a book download has got (0 to 100).
 */
class DownloadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    var downladProgress: Int
        get() = bar.progress
        set(value) { bar.progress = value }

    init {
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
