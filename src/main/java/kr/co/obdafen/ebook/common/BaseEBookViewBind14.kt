package kr.co.obdafen.ebook.common

import androidx.constraintlayout.motion.widget.MultiActionTask
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo

class BaseEBookViewBind14 :
    (EbookInfo) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(ebookInfo: EbookInfo) {
        weakthis.getValue()?.run {
            // Prefer the saved copy, merged with the new values
            val info = EbookInfo.loadFile(
                ebookInfo.cntntsNo,
                ebookInfo.cntntsType
            )?.let { loaded ->
                loaded.update(ebookInfo)
                // The saved copy is written back only when the merge changed it; a new info is
                // always saved.
                if (loaded != ebookInfo) {
                    loaded.saveFile()
                }
                loaded
            } ?: ebookInfo.also { it.saveFile() }

            // Offline books and views without a sub PDF view skip opening, but the container still
            // toggles.
            if (!Mcm.isOfflineBook(info) && subPDFView != null) {
                val subPath = info.pathPdf1()
                // An existing local file is shown at once; otherwise only EBOOK and TEST types, and
                // the explanations of a book or a test (EEXPL, TEXPL), are downloaded and opened.
                if (!subPath.isNullOrEmpty() && DataUtils.fileExists(subPath)) {
                    post(MultiActionTask(2, this@run, info))
                } else if (info.cntntsType == EbookInfo.CntntsType.EBOOK.nm
                        || info.cntntsType == EbookInfo.CntntsType.TEST.nm
                        || info.cntntsType == EbookInfo.CntntsType.EEXPL.nm
                        || info.cntntsType == EbookInfo.CntntsType.TEXPL.nm) {
                    val openSubPDF = OpenSubPdfAction(
                        ebookInfo = info,
                        view = this@run
                    )
                    // Opens off the calling thread; other types with no local file open nothing.
                    Thread { openSubPDF() }.start()
                }
            }
            toggleSubContainer(false, BaseEBookView.SIDE_VIEW_INDEX.SUBPDF)
        }
    }
}
