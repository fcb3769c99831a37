package kr.co.obdafen.ebook.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.OffLineView
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.model.UserInfo

/**
 * The 평가 탭 screen: the question bank's test page (Link.TEST) for the logged-in user, in the
 * screen's web view; offline it shows the offline view.
 */
open class TestFragment : BaseScreenFragment() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_test, container, false)
        offLineView = view.findViewById<OffLineView>(R.id.fragment_offline)?.apply { setMessageTextId(R.string.title_test) }
        setProgressVisible(!AppReactor.AppState.isOnline)
        return view
    }

    override fun onTitleViewReady(titleView: TextView) {
        titleView.setText(R.string.title_test)
    }

    override fun getInitialUrl(): String? = Link.TEST.linkUrl(UserInfo.load() ?: UserInfo())
}
