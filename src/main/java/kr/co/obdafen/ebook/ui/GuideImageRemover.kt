/*
 * A no-argument callback that detaches the given guide image view from its frame layout parent
 * when invoked.
 */
package kr.co.obdafen.ebook.ui

import android.widget.FrameLayout

import kr.co.obdafen.ebook.common.GuideImageView

class GuideImageRemover(private val parent: FrameLayout, private val guildImage: GuideImageView): () -> Unit {
    override fun invoke() {
        parent.removeView(guildImage)
    }
}
