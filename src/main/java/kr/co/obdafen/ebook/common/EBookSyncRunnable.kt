/*
 * Work chosen by kind for an e-book view. Kind 0 saves annotations and bookmarks, uploads changes
 * while the edit deadline has not passed, and posts the outcome to the view. Kind 1 loads and
 * shows the OMR side view, and any other kind refreshes.
 */
package kr.co.obdafen.ebook.common

import java.time.LocalDate
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm

class EBookSyncRunnable(val view: BaseEBookView, val kind: Int) : Runnable {

    override fun run() {
        var isExpired = false
        when (kind) {
            0 -> {
                val progressRef = Ref.ObjectRef<android.app.Dialog?>()
                // progressRef goes to both this task and the result runnable posted at the end, so
                // both share one dialog slot.
                view.post(androidx.constraintlayout.motion.widget.MultiActionTask(3, progressRef, view))
                val annotChanged = Ref.BooleanRef()
                val bookmarkChanged = Ref.BooleanRef()
                val mainPDFView = view.mainPDFView!!
                if (mainPDFView.saveAnnotation()) {
                    annotChanged.element = true
                }
                // Sub-view annotations are written straight to files and are left out of
                // annotChanged, so they never trigger an upload.
                if (view.subPDFView != null && view.subPDFView!!.saveAnnotation()) {
                    view.subPDFView!!.saveFiles()
                }
                if (view.saveBookmarkChanges()) {
                    bookmarkChanged.element = true
                }
                // The book info file is rewritten only when main annotations or bookmarks changed.
                if (annotChanged.element || bookmarkChanged.element) {
                    view.ebookInfo!!.saveFile()
                }
                val expired = Ref.BooleanRef()
                val info = view.ebookInfo
                if (info != null) {
                    try {
                        val date = DataUtils.parseDate(info.lmttUpdtDt)
                        // A limit date of yesterday marks the book expired. A limit of today or
                        // later, a null date, or a parse exception leaves it editable.
                        if (date != null && date.isBefore(LocalDate.now())) {
                            isExpired = true
                        }
                    } catch (e: Exception) {
                    }
                }
                expired.element = isExpired
                val syncFailed = Ref.BooleanRef()
                // 수정 기한이 지나지 않은 경우에만 동기화
                if (!expired.element) {
                    if (annotChanged.element) {
                        val synced = Mcm.syncAnnot(view.ebookInfo!!)
                        if (synced == null) {
                            syncFailed.element = true
                        } else {
                            view.ebookInfo?.update(synced)
                        }
                    }
                    // Bookmarks upload only if the annotation upload did not fail. A null result
                    // from either call sets syncFailed.
                    if (!syncFailed.element && bookmarkChanged.element) {
                        val synced = Mcm.syncBookmark(view.ebookInfo!!)
                        if (synced == null) {
                            syncFailed.element = true
                        } else {
                            view.ebookInfo?.update(synced)
                        }
                    }
                }
                view.post(CloudSyncResultRunnable(progressRef, view, expired, syncFailed, annotChanged, bookmarkChanged))
            }
            1 -> {
                val link = Link.OMR
                val url = link.linkUrlOmr(Mcm.userInfo!!, view.ebookInfo!!)
                val index = BaseEBookView.SIDE_VIEW_INDEX.OMR
                view.loadSideView(index, url)
                view.showSideView(false, index)
            }
            else -> view.refresh()
        }
    }
}
