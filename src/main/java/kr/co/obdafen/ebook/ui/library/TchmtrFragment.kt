/*
 * Reader screen that shows one book of the kind named by cntntsType. refreshOnStart pushes the
 * login info and the stored book of that type into the app reactor, using blank objects when
 * nothing is stored. saveEbookInfo shows a loading message and then opens the book on a background
 * thread with Mcm.openEbook. It passes the result to ebookView.loadEbook, or ends loading and
 * refreshes the UI when opening yields null. The progress indicator is shown whenever the content
 * is not visible.
 */
package kr.co.obdafen.ebook.ui.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kotlin.concurrent.thread

open class TchmtrFragment : BaseScreenFragment () {
    /** The kind of book this reader opens (TestmtrFragment opens test papers). */
    protected open val cntntsType = EbookInfo.CntntsType.EBOOK.nm

    // 컨텐츠영역 세팅: 전자책뷰
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tchmtr, container, false)
    }
    // 로딩시 함수에서 액션호출
    override fun refreshOnStart() {
        super.refreshOnStart()

        // 로그인 정보 가져오기
        var userInfo: UserInfo? = UserInfo.load() ?:  UserInfo()
        reactor.action.accept(AppReactor.AppAction.LoginInfoAction(userInfo!!))

        // 현재 EBOOK 정보 가져오기
        val ebook = EbookInfo.loadData(cntntsType) ?:  EbookInfo()
        reactor.action.accept(AppReactor.AppAction.EbookViewAction(ebook!!))
    }

    override fun onNavItemClick( navItem:Int ) {
        super.onNavItemClick( navItem )
    }

    override fun bind(reactor: AppReactor) {
        // 상속받은 바인딩 먼저 호출
        super.bind(reactor)
    }

    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        // Asking for the book that is already shown does nothing, so it is not reopened.
        if (isSameEbook(ebookInfo) ) {
            return
        }
        // 메인 스레드에서 로딩 표시
        Mcm.loadStart( ebookInfo.cntntsNm + " 열람 준비 중 입니다.")
        // 백그라운드 스레드에서 도서 열기
        thread(start = true) {
            // openEbook runs off the main thread; a null result means the book could not be
            // opened.
            val ebookType = Mcm.openEbook( ebookInfo )
            if ( ebookType == null) {
                // The loading message is closed on the UI thread.
                activity?.runOnUiThread{ Mcm.loadEnd() }
                setProgressVisible(false)
                notifyUiRefresh()
                return@thread
            }
            // 엔진 로딩
            ebookView?.loadEbook(ebookType)
        }
    }

    override fun showsActionBar(): Boolean {
        return false
    }
    override fun showContent() {
        super.showContent()
    }

    override fun onVisibilityChanged(visible:Boolean) {
        // The progress indicator is shown while the content is hidden and is removed once the
        // content becomes visible.
        setProgressVisible(!visible)
    }

    override fun getInitialUrl(): String? {
        // No start URL is given, so this reader does not load any page on its own.
        return null
    }
    override fun hideContent() {
        super.hideContent()
    }

}
