/*
 * Runs one of three UI updates chosen by kind. Kind 0 sets the main chrome's visibility, kind 1
 * swaps the settings button icon, and any other kind sets a web view's error screen.
 */
package kr.co.obdafen.ebook.common

import android.widget.ImageButton
import kr.co.obdafen.ebook.R

class FragmentActionRunnable private constructor(
    private val kind: Int,
    private val target: Any,
    private val flag: Boolean
): Runnable {

    /**
     * Here updateMode becomes the kind, so 0 or 1 picks a fragment branch. Any other value reaches
     * the web view branch, which expects a BaseWebView target.
     */
    constructor(target: BaseScreenFragment, applyFlag: Boolean, updateMode: Int): this(updateMode, target, applyFlag)
    /**
     * Always kind 2, so run takes the web view branch.
     */
    constructor(updateMode: Boolean, target: BaseWebView): this(2, target, updateMode)

    override fun run() {
        when (kind) {
            0 ->
                (target as BaseScreenFragment).setMainChromeVisible(flag)
            // Needs the fragment's view to exist. A true flag selects the badge icon.
            1 ->
                (target as BaseScreenFragment).view!!.findViewById<ImageButton>(R.id.fragment_title_view_setting).let { button ->
                    button.setImageResource(
                        if (flag) R.drawable.selector_btn_title_view_setting_badge
                        else R.drawable.selector_btn_title_view_setting
                    )
                }
            else ->
                BaseWebView.applyErrorScreenVisibility(flag, target as BaseWebView)
        }
    }
}
