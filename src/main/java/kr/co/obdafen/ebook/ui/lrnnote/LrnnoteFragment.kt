package kr.co.obdafen.ebook.ui.lrnnote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.kotlin.addTo
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseNoteMakeView
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.FileListReactor2
import kr.co.obdafen.ebook.common.ViewRunnable
import kr.co.obdafen.ebook.common.WeakReferenceDelegate
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

/**
 * The 학습노트 탭 screen: the study notes in storage (the file view in NOTE mode, whose first row
 * opens the note maker), opened in the note reader (NotemtrFragment) as the library opens books.
 */
open class LrnnoteFragment : BaseScreenFragment() {
    override fun showContent() {
    }

    override fun hideContent() {
    }

    override fun isLibraryScreen() = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_lrnnote, container, false)

    override fun bind(reactor: AppReactor) {
        super.bind(reactor)
        val weakthis by WeakReferenceDelegate(this)
        val noteMakeView = view?.findViewById<BaseNoteMakeView>(R.id.base_note_make_view)
        fileView?.let {
            val fileReactor = it.reactor
            // Row 0 makes a new note; row n is the note files[n - 1].
            fileReactor.state.map { it.selectdItem }.distinctUntilChanged().filter { it >= 0 }
                .subscribe { selected ->
                    val self = weakthis ?: return@subscribe
                    if (selected == 0) {
                        noteMakeView?.visibility = View.VISIBLE
                        return@subscribe
                    }
                    fileReactor.currentState.files.getOrNull(selected - 1)?.let { note ->
                        self.saveEbookInfo(EbookInfo.loadFile(note.cntntsNo, note.cntntsType) ?: note)
                    }
                }.addTo(disposables)
        }
        // A note made in the note maker joins the list.
        noteMakeView?.added?.subject?.filter { it }?.subscribe { weakthis?.fileView?.reloadList(true) }?.addTo(disposables)
    }

    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        super.saveEbookInfo(ebookInfo)
        setMainChromeVisible(true)
        findNavController().navigate(R.id.action_navigation_lrnnote_to_notemtrFragment)
    }

    override fun refreshOnStart() {
        super.refreshOnStart()
        reactor.action.accept(AppReactor.AppAction.LoginInfoAction(UserInfo.load() ?: UserInfo()))
        // An empty EbookInfo resets the current book while the list is shown.
        reactor.action.accept(AppReactor.AppAction.EbookViewAction(EbookInfo()))
        fileView?.reactor?.action?.accept(FileListReactor2.Action2.files(StorageDir.NOTE))
    }

    override fun onHidden() {
        fileView?.setEditMode(true)
    }

    override fun onReset() {
        // Done deletes the ticked items, then leaves edit mode.
        fileView?.let { ViewRunnable(it, 0).run() }
        fileView?.setEditMode(false)
    }
}
