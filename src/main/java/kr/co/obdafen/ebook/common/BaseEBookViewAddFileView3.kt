/*
 * Acts on a chosen item id for a weakly held view. Id 0 works on the note-making view. Any other
 * id looks up a file in the current file-list state, opens it as a sub PDF and then shows the NOTE
 * side view.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView

class BaseEBookViewAddFileView3 :
    (Int) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(itemId: Int) {
        // If the view has already been collected, the call does nothing.
        val unwrap = weakthis.getValue() ?: return

        // Example for the else branch: itemId 3 with five files uses index 2, while itemId 6 gives
        // index 5, outside 0 until 5, so nothing loads. A saved copy from EbookInfo.loadFile is
        // preferred over the list entry.
        if (itemId == 0) {
            // Clears onClose before posting ViewRunnable2 with 1 to the note view; a null
            // noteMakeView skips both.
            unwrap.noteMakeView?.also { makeView -> makeView.onClose = null; makeView.post(ViewRunnable2(makeView, 1)) }
        } else {
            // Item 0 is the note entry, so file entries start at index 1
            unwrap.file?.let { ((it as ReactorView<*>).reactor as FileListReactor2?)?.currentState }?.let { fileState ->
                fileState.files?.takeIf { files -> files.size > 0 }?.let { files ->
                    (itemId - 1).takeIf { index -> index in 0 until files.size }?.let { index -> files[index] }
                }
            }?.let { ebookInfo ->
                unwrap.loadSubPDF(EbookInfo.loadFile(ebookInfo.cntntsNo, ebookInfo.cntntsType) ?: ebookInfo)
                // Runs only after a file entry was found and handed to loadSubPDF.
                unwrap.toggleSubContainer(true, BaseEBookView.SIDE_VIEW_INDEX.NOTE)
            }
        }
    }
}
