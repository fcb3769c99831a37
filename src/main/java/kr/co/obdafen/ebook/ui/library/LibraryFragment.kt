/*
 * Shows the ebooks stored under StorageDir.EBOOK as a library list and opens the chosen one in the
 * reader. refreshOnStart pushes login info and a blank current ebook into the app reactor, then
 * asks the file-list reactor to list the stored books. bind subscribes to that reactor's state:
 * one subscription keeps the title count current and the other opens the selected book. onResume
 * reads a stored deep link and opens the book it names when that book is in the list. Opening
 * always goes through saveEbookInfo, which hands the book to the base class and then navigates to
 * the reader.
 */
package kr.co.obdafen.ebook.ui.library

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import io.reactivex.rxjava3.kotlin.addTo
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.FileListReactor2
import kr.co.obdafen.ebook.common.ViewRunnable
import kr.co.obdafen.ebook.common.WeakReferenceDelegate
import kr.co.obdafen.ebook.data.DeepLink
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import kr.co.obdafen.ebook.ui.MainActivity

class LibraryFragment : BaseScreenFragment() {
    override fun showContent() {
    }

    override fun hideContent() {
    }

    // 컨텐츠영역 세팅: 파일뷰
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    /**
     * A library link whose cntntsNo matches no stored book is not cleared, so it is checked again
     * on the next resume.
     */
    override fun onResume() {
        super.onResume()
        // 딥링크로 지정된 도서가 보유 도서에 있으면 연다
        val loadedLink = DeepLink.DeepLinkStorage.load()
        // Only the library link is acted on. Any other stored link is cleared without
        // opening a book.
        if (loadedLink?.path == DeepLink.libraryLink.path) {
            val ebookItem = loadedLink?.params?.get("cntntsNo")
            // A library link without "cntntsNo" can never match a book, so it is dropped.
            if (ebookItem == null) {
                DeepLink.DeepLinkStorage.clear()
                return
            }
            // The link's cntntsNo is compared as text against each stored book's cntntsNo.
            val artistAlbums = FileStorage.listEbooks( StorageDir.EBOOK)
            for (album in artistAlbums) {
                if (album.cntntsNo  == ebookItem ) {
                    DeepLink.DeepLinkStorage.clear()
                    saveEbookInfo(album)
                }
            }
            return
        }
        DeepLink.DeepLinkStorage.clear()
    }

    /**
     * The cast throws if this fragment is hosted by any activity other than MainActivity.
     */
    override fun onTabSelected(navItem: Int) {
        (requireActivity() as MainActivity).updateBadge(navItem)
    }

    // 뷰 로드후 콜백(타이틀)
    override fun onTitleViewReady(titleTextView: TextView) {
        val reactor = (fileView as ReactorView<*>?)?.reactor as FileListReactor2?
        val state = reactor?.currentState as FileListReactor2.State?
        var files = state?.files
        titleTextView.text = buildTitleText(files?.size!!)
    }

    /**
     * The title is formatted with the count, and everything from the first "(" to the end is
     * coloured; for a title ending in "(3)", only "(3)" is highlighted.
     */
    fun buildTitleText(itemCount: Int) : SpannableString {
        val titleText = requireContext().getString(R.string.title_libary_with_count, itemCount)
        val spannable = SpannableString(titleText)

        // 지정된 텍스트를 강조하는 SpannableString 생성
        val highlightText = "("
        val startIndex = titleText.indexOf(highlightText)
        // The eight-digit form is read as ARGB, so the leading FF makes the colour fully opaque.
        val color = Color.parseColor("#FFFF5E40")
        val colorSpan = ForegroundColorSpan(color)
        spannable.setSpan(colorSpan, startIndex, titleText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    // 가상함수 바인딩
    override fun bind(reactor: AppReactor) {
        // 상속받은 바인딩 먼저 호출
        super.bind(reactor)
        // The subscriptions below read the fragment only through this delegate and do nothing once
        // it yields null.
        val weakthis by WeakReferenceDelegate(this)
        fileView?.let {
            val fileReactor = (it as ReactorView<*>).reactor as FileListReactor2
            // 파일변경시: the title counts the books listed
            fileReactor.state.map {
                it.files.size
            }.distinctUntilChanged().subscribe {
                val waeakThis = weakthis
                val tittle: SpannableString = waeakThis?.buildTitleText(it) ?: return@subscribe
                waeakThis?.view?.findViewById<TextView>(R.id.fragment_title_view_title)?.text = tittle
            }.addTo(disposables)
            // 아이템 선택시
            fileReactor.state.map {
                // Negative indexes mean no selection and are filtered out. Because of
                // distinctUntilChanged, choosing the same index twice in a row opens it only once.
                it.selectdItem
            }.distinctUntilChanged().filter { it >= 0 }
                .subscribe { selectedItem ->
                    val waeakThis = weakthis ?: return@subscribe
                    waeakThis.fileView?.let {
                        var fileItem: EbookInfo? = null
                        val reactor = (it as ReactorView<*>).reactor as FileListReactor2?
                        val files = reactor?.currentState?.files
                        // The index is checked against the current file list before use, so a
                        // stale index opens nothing.
                        if ( files != null && files.isNotEmpty()  && selectedItem >= 0 && selectedItem < files.size) {
                            fileItem = files.get(selectedItem);
                        }
                        if ( fileItem != null ) {
                            // Fuller saved data is loaded by cntntsNo and type; if none is found,
                            // the list item itself is opened.
                            var ebookInfo =  EbookInfo.loadFile(fileItem.cntntsNo ,  fileItem.cntntsType)
                            ebookInfo?.let{
                                // 도서 로드
                                waeakThis.saveEbookInfo(it)
                            } ?: waeakThis.saveEbookInfo(fileItem)
                        }
                    }
                }.addTo(disposables)
        }
    }

    /**
     * The base class handles the book first, then the main chrome is shown and the screen moves to
     * the reader.
     */
    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        super.saveEbookInfo( ebookInfo )
        setMainChromeVisible( true )
        findNavController().navigate( R.id.action_navigation_library_to_tchmtrFragment )
    }

    override fun refreshOnStart() {
        super.refreshOnStart()

        // 로그인 정보 가져오기
        var userInfo: UserInfo? = UserInfo.load() ?:  UserInfo()
        // When no login is stored, a fresh UserInfo is sent instead, so the action never gets
        // null.
        reactor.action.accept(AppReactor.AppAction.LoginInfoAction(userInfo!!))

        // 현재 EBOOK 정보 초기화
        val ebook = EbookInfo()
        reactor.action.accept(AppReactor.AppAction.EbookViewAction(ebook!!))

        syncUserData()

        // 액션호출
        val fileReactor = (fileView as ReactorView<*>?)?.reactor as FileListReactor2?
        fileReactor?.action?.accept(FileListReactor2.Action2.files(StorageDir.EBOOK))
    }

    override fun onHidden() {
        // Hiding switches the list into edit mode, and onReset switches it back.
        fileView?.setEditMode(true)
    }
    override fun onReset() {
        // Done deletes the ticked items, then leaves edit mode.
        fileView?.let { ViewRunnable(it, 0).run() }
        fileView?.setEditMode(false)
    }
}
