/*
 * Tears down an e-book view. It closes the main PDF, saves the bookmarks, the side-view size
 * ratios and the book info, then closes the sub PDF and releases the note lists. It then destroys
 * the reactors of the file, the bookmark list views and the view itself, and reports true to the
 * optional result callback. The saving steps run only when both mainPDFView and ebookInfo are
 * non-null, and they happen after the main PDF is closed.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import kr.co.obdafen.ebook.reactorkit.ReactorView

internal class CloseViewAction
/**
 * result may be null; when it is given, it is called with true once the teardown finishes.
 */
constructor(val view: BaseEBookView, val result: ((Boolean) -> Unit)?) : () -> Unit {

    override fun invoke() {
        if (view.mainPDFView != null) {
            view.mainPDFView!!.close(true)
            if (view.ebookInfo != null) {
                view.saveBookmark()

                // 서브뷰 크기 비율 저장
                view.ebookInfo?.let {
                    // Enum entries below END, compared by declaration order, are handled, and
                    // slots without a side view are skipped. Each weight is stored as a fraction
                    // of WEIGHT_SCALE: a weight of 300 on a scale of 1000 would save 0.3.
                    BaseEBookView.SIDE_VIEW_INDEX.entries.forEach { index ->
                        if (index < BaseEBookView.SIDE_VIEW_INDEX.END) {
                            val sideView = view.sideViews[index]
                            if (sideView != null) {
                                val value =
                                    sideView.weight.toDouble() / BaseEBookView.WEIGHT_SCALE.toDouble()
                                // Index names do not match the fields they fill, for example
                                // FILE_LIST_VIEW goes to noteListView. Any index not listed stores
                                // nothing.
                                when (index) {
                                    BaseEBookView.SIDE_VIEW_INDEX.SUBPDF -> {
                                        view.ebookInfo!!.explnaView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.NOTE -> {
                                        view.ebookInfo!!.noteView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.OMR -> {
                                        view.ebookInfo!!.omrView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.FILE_LIST_VIEW -> {
                                        view.ebookInfo!!.noteListView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.AUDIO -> {
                                        view.ebookInfo!!.audioView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.LECTURE -> {
                                        view.ebookInfo!!.lctreView = value
                                    }

                                    BaseEBookView.SIDE_VIEW_INDEX.QESITM -> {
                                        view.ebookInfo!!.qesitmView = value
                                    }

                                    else -> {}
                                }
                            }
                        }
                    }
                }

                // Both saves run after every ratio is set, so the saved copies include the ratios.
                view.ebookInfo!!.saveFile()
                view.ebookInfo!!.saveData()
            }
        }
        if (view.subPDFView != null) {
            view.subPDFView!!.close(true)
        }
        if (view.noteMakeView != null) {
            view.noteMakeView!!.destroyLists()
        }
        // The file's reactor and the bookmark list reactors are destroyed before the view's own
        // reactor, which goes last.
        view.file?.destroyReactor()
        if (view.sideContainer != null) {
            // Only bookmark side views release anything. Memo, page, search and outline views
            // match a branch but are left as they are.
            view.sideContainer!!.sideViewIds.forEach {
                val v = view.sideContainer!!.findViewById<View>(it)
                when (v) {
                    is BaseEBookSideViewBoomark -> {
                        val listView = (v as BaseEBookSideViewBoomark).listView
                        listView?.destroyReactor()
                    }
                    is BaseEBookSideViewMemo -> {

                    }
                    is BaseEBookSideViewPage -> {

                    }
                    is BaseEBookSideViewSearch -> {

                    }
                    is BaseEBookSideViewOutline -> {

                    }
                }
            }
        }
        view.destroyReactor()
        result?.invoke(true)
    }
}
