/*
 * Keeps a memo style popup in step with an EbookViewReactor: the state stream sets memoInfo from
 * the toolbar info's MEMO entry and checks the matching radio button, and user input flows back as
 * reactor actions. Because reactor is lateinit, bind must run before any click or radio change
 * reaches this view. Close is sent straight to the reactor, while reset and style changes mutate
 * the shared memoInfo and then call refreshMemo. Every subscription reaches the view through a
 * weak reference delegate.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.view.clicks
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.jakewharton.rxbinding4.widget.checkedChanges
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotMemoInfo

class BaseToolbarPopupViewMemo : RelativeLayout {

    /**
     * Assigned only in bind; reading it before bind throws, so the null checks in
     * handleToolbarClick and refreshMemo don't stand in for calling bind.
     */
    lateinit var reactor: EbookViewReactor
    /**
     * Stays null until a non-null toolbarInfo arrives; while it is null, reset and style changes
     * do nothing.
     */
    var memoInfo: AnnotMemoInfo? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.base_toolbar_popup_view_memo, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(context, R.layout.base_toolbar_popup_view_memo, this)
    }

    /**
     * Toolbar 데이터 바인딩 정보 업데이트
     * @param reactor
     */
    @SuppressLint("CheckResult")
    fun bind(reactor: EbookViewReactor) {
        this.reactor = reactor
        val weakthis by WeakReferenceDelegate(this)

        // Replays reactor events as clicks, but only for events tagged with this instance's
        // hashCode and a nonzero event id.
        reactor.state
            .map { state -> Pair(state.eventHashCode, state.eventId) }
            .filter { (eventHashCode, eventId) -> eventHashCode == weakthis?.hashCode() && eventId != 0 }
            .subscribe { (_, eventId) ->
                weakthis?.handleToolbarClick(eventId)
            }

        // An update id of 0 reaches every view; any other id reaches only the view with that id,
        // which is the id refreshMemo sends.
        reactor.state
            .map { state -> Pair(state.toolbarInfoUpdateResId, state.toolbarInfo) }
            .filter { (toolbarInfoUpdateResId, _) -> toolbarInfoUpdateResId == 0 || toolbarInfoUpdateResId == weakthis?.id }
            .subscribe { (_, toolbarInfo) ->
                weakthis?.let { memo ->
                    if (toolbarInfo != null) {
                        if (memo.memoInfo != null) {
                            // An existing memoInfo follows the MEMO tool's entry when that is
                            // another object. The !! throws if toolbarInfo has no MEMO entry.
                            if (memo.memoInfo !== toolbarInfo.getInfo(AnnotInfo.ToolType.MEMO.index)!!) {
                                memo.memoInfo = toolbarInfo.getInfo(AnnotInfo.ToolType.MEMO.index) as AnnotMemoInfo
                            }
                        } else {
                            memo.memoInfo = toolbarInfo.getInfo(AnnotInfo.ToolType.MEMO.index) as AnnotMemoInfo
                        }

                        // memoType 0, 1 and 2 map to the yl, bl and pp buttons; any other type
                        // passes 0. The radio listener then sees a type equal to memoType and
                        // sends nothing back, so no update loop forms.
                        memo.memoInfo?.let { memoInfo ->
                            memo.findViewById<RadioGroup>(R.id.base_toolbar_memo_style).check(
                                when (memoInfo.memoType) {
                                    0 -> R.id.base_toolbar_memo_yl
                                    1 -> R.id.base_toolbar_memo_bl
                                    2 -> R.id.base_toolbar_memo_pp
                                    else -> 0
                                }
                            )
                        }
                    }
                }
            }

        setEventClick(R.id.base_toolbar_popup_view_memo_close)
        setEventClick(R.id.base_toolbar_popup_view_memo_reset)

        setCheckChange()
    }

    /**
     * 닫기 / 초기화 버튼 클릭 처리
     */
    private fun handleToolbarClick(resId: Int) {
        when (resId) {
            R.id.base_toolbar_popup_view_memo_close -> {
                if (reactor != null) {
                    reactor.action.accept(
                        EbookViewReactor.EbookViewAction.EventClosePopupViewAction()
                    )
                }
            }
            R.id.base_toolbar_popup_view_memo_reset -> {
                memoInfo?.let {
                    // After reset, refreshMemo makes the reactor publish again, and the
                    // toolbar-info subscription re-checks the radio button from the restored
                    // memoType.
                    it.restoreValues()
                    refreshMemo()
                }
            }
        }
    }

    /**
     * 메모 데이터(상태) 변경 후 마지막에 업데이트 send
     */
    fun refreshMemo() {
        if (reactor != null && memoInfo != null) {
            // Sends this view's id so the toolbar-info filter in bind lets the update through for
            // this popup.
            reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(id))
        }
    }

    /**
     * 버튼 클릭을 handleToolbarClick 으로 전달
     */
    @SuppressLint("CheckResult")
    fun setEventClick(resId: Int) {
        findViewById<View?>(resId)?.let { view ->
            val weakthis by WeakReferenceDelegate(this)
            // Clicks within 500 ms of one that was handled are dropped, so a double tap acts once.
            view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    weakthis?.handleToolbarClick(resId)
                }
        }
    }

    /**
     * 선택된 RadioButton 에 따라 메모 타입 변경
     */
    @SuppressLint("CheckResult")
    private fun setCheckChange() {
        val weakthis by WeakReferenceDelegate(this)
        findViewById<RadioGroup>(R.id.base_toolbar_memo_style)
            .checkedChanges()
            .subscribe { checkedId ->
                weakthis?.let { memo ->
                    val type = when (checkedId) {
                        R.id.base_toolbar_memo_yl -> 0
                        R.id.base_toolbar_memo_bl -> 1
                        R.id.base_toolbar_memo_pp -> 2
                        else -> return@subscribe
                    }

                    // Only real changes are written. If memoType is 1 and state checks bl, type is
                    // 1 too, so refreshMemo isn't called.
                    if (memo.memoInfo != null && memo.memoInfo!!.memoType != type) {
                        memo.memoInfo!!.memoType = type
                        memo.refreshMemo()
                    }
                }
            }
    }
}
