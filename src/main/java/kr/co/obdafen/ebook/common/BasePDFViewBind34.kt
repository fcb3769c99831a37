/*
 * Passes each editor action event on to setEditorActionEvent of the weakly held view, and ignores
 * the event when the view can no longer be resolved.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.widget.TextViewEditorActionEvent as EditorAction

internal class BasePDFViewBind34(
    private val weakThis: WeakReferenceDelegate<BasePDFView>,
) : (EditorAction) -> Unit {
    override fun invoke(editorAction: EditorAction) {
        with(BasePDFView.fromReactor(weakThis)) {
            if (this != null) {
                setEditorActionEvent(editorAction)
            }
        }
    }
}
