/*
 * Base class for the app's screens: it wires a screen's views to an AppReactor and handles back
 * presses. When the view is created it finds the optional web views, file view, ebook view and
 * title buttons by id, creates the reactor, and bind() feeds network status, web view events and
 * button clicks into reactor.action while mapping each state field to a screen hook. Subclasses
 * fill in open hooks such as createView, getInitialUrl, onRefresh and onReset. Lifecycle order
 * matters: the reactor exists from onViewCreated, which comes before onStart and its
 * refreshOnStart, until onDestroyView. Network and disk work runs on plain threads and hands
 * results back to the UI thread.
 */
package kr.co.obdafen.ebook.common

import alert.AlertInfo
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.kotlin.addTo
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.LoginActivity
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.SettingsFragment
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import kr.co.obdafen.ebook.ui.MainActivity
import kr.co.obdafen.ebook.ui.library.LibraryFragment
import kr.co.obdafen.ebook.ui.library.TchmtrFragment
import kr.co.obdafen.ebook.ui.lrnnote.LrnnoteFragment
import kr.co.obdafen.ebook.ui.lrnnote.NotemtrFragment
import kr.co.obdafen.ebook.ui.lrnplan.LrnplanFragment
import kr.co.obdafen.ebook.ui.lrnplan.PlanmtrFragment
import kr.co.obdafen.ebook.ui.purchase.PurchaseFragment
import kr.co.obdafen.ebook.ui.test.TestFragment
import kr.co.obdafen.ebook.ui.test.TestmtrFragment

/**
 * Each screen is its own reactor view. The reactor is created in onViewCreated and destroyed in
 * onDestroyView, so reactor-dependent code must run between those two calls.
 */
open class BaseScreenFragment : Fragment(), ReactorView<AppReactor> {

    companion object {
        /**
         * Set to each screen as it starts, so it holds the most recently started screen.
         */
        var activeInstance: BaseScreenFragment? = null

        /** The screen a weak reference still holds, or null. */
        fun fromWeak(ref: WeakReferenceDelegate<BaseScreenFragment>): BaseScreenFragment? = ref.get()
    }

    /**
     * These view fields are filled from layout ids in onViewCreated and stay null when a screen's
     * layout lacks that id, so every use goes through a null check.
     */
    var webView : BaseWebView? = null                       // call getInitialUrl() in view created
    var popupWebView : BaseWebView? = null
    var fileView : BaseFileView? = null
    var editButton : ImageButton? = null
    var editDoneButton : Button? = null
    var ebookView : BaseEBookView? = null
    var offLineView : OffLineView? = null

    /**
     * The controller is looked up on first read, so that read has to happen while the fragment
     * sits inside a NavHostFragment.
     */
    private val _navigation : NavController by lazy {

        NavHostFragment.findNavController(this)

    }

    /*
        getInitialUrl()이 세팅되어 있으면 해당 URL로 로딩한다.
    */
    open fun getInitialUrl() : String? {
        return null
    }

    /*
    * HOOKS
    * */

    open fun onVisibilityChanged(visible:Boolean) {
    }

    /**
     * The five bottom-tab screens. This decides whether back finishes the activity, whether user
     * state and the notice count are refreshed on start, and whether notice badges are shown.
     */
    fun isMainTab() = this is LibraryFragment || this is PurchaseFragment || this is LrnnoteFragment || this is LrnplanFragment  ||this is TestFragment

    // override in fragments, default is so
    open fun showsActionBar() = this !is SettingsFragment

    open fun isLibraryScreen() = this is LibraryFragment
    open fun onTabSelected(tabIndex: Int) { /* no implentation */ }

    // when true, hiding the popup webview keeps the back button
    open fun showsBackButton() = false

    /**
     * Returns true when the press was used. It closes one layer per press, in this order: the tool
     * tip, the popup web view, the note maker, web view history, the activity itself (main tab
     * with no ebook view, or login), and finally the ebook view. For example, on the library tab
     * with web history, the first press goes back a page and a later press finishes the activity.
     */
    open fun handleBackPress() : Boolean
    {
        //---------------------------
        // handle popup
        var handled = false
        // On MainActivity, an open tool tip overlay is removed from the frame container and counts
        // as the whole press.
        with(requireActivity()) {
            when (this) {
                is MainActivity -> {
                    // close the tool tip view
                    val root = binding.frameContainer
                    val toolTip = toolTipView
                    if (toolTip != null) {
                        root.removeView(toolTip)
                        toolTipView = null
                        handled = true
                    }
                }
            }
        }
        // The early return keeps a single press from also closing the popup or leaving the screen.
        if (handled) return true
        //--- hide popup webview
        if (this.popupWebView?.visibility == View.VISIBLE)
        {
            this.hidePopupWebView()
            return true
        }


        // When the note maker view is visible, the press resets it instead of navigating.
        val baseNoteMakeView = view?.findViewById<BaseNoteMakeView>(R.id.base_note_make_view)
        if (baseNoteMakeView != null)
        {
            if (baseNoteMakeView.visibility == View.VISIBLE)
            {
                baseNoteMakeView.reset()
                return true
            }
        }

        // For mtr screens the main chrome is shown again before the remaining steps, even when a
        // later step does not use the press.
        if (this is TchmtrFragment  || this is NotemtrFragment || this is PlanmtrFragment || this is TestmtrFragment) setMainChromeVisible(true)
        //---------------------------------
        // handle webview of this fragment
        this.webView?.let {
            // Page history in the screen's own web view is used up before any screen-level
            // navigation.
            if (it.canGoBack()) {
                it.goBack()
                return true
            }
        }

        //--------------------------------------
        // 최 상위 Fragment 에서 뒤로가기 처리
        with(requireActivity()) {

            when(this) {
                is MainActivity -> {
                    // A main tab finishes the activity only when it has no ebook view, so an open
                    // ebook gets closed first.
                    if (isMainTab() && ebookView == null) {
                        finish()
                        return true
                    }
                }
                is LoginActivity -> {
                    finish()
                    return true
                }
            }
        }
        //--------------------------------------
        // close the ebook view
        ebookView?.let {

            // The nav stack is popped only for screens other than main tabs, because a main tab
            // stays in place after its ebook closes.
            val onBackBlock = {
                if (!isMainTab()) {
                    NavHostFragment.findNavController(this).popBackStack()
                }
            }
            // Closing is sent first. The reading state is then saved on a worker thread, and the
            // pop is posted back to the view's UI thread only after the save returns, so
            // navigation never tears the view down mid-save.
            it.reactor!!.action.accept(EbookViewReactor.EbookViewAction.CloseAction())
            thread {
                it.saveReadingState()
                it.post { onBackBlock() }
            }
            // Side web views are destroyed and the map is cleared. Clearing ebookView makes the
            // next press fall through to the earlier branches.
            for ((_, sideView) in it.sideViews) {
                if (sideView.view is BaseWebView) {
                    (sideView.view as BaseWebView).destroy()
                }
            }
            it.sideViews.clear()
            this.ebookView = null
            return true
        }
        return false
    }

    // The screen's content view; screens inflate their layout here.
    open fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createView(inflater, container, savedInstanceState)

    open fun onTitleViewReady(titleView: TextView) {

    }

    //------------------------------------------------
    // login check
    fun checkLoginAsync(completion:((Int)->Unit)?) {

        // When offline, completion gets -1 at once and no thread is started.
        if (!AppReactor.AppState.isOnline) {
            completion?.invoke(-1)
            return
        }

        // The login check runs off the UI thread. Its result is delivered on the UI thread and is
        // dropped if the fragment has no activity by then.
        Thread {
            val resultValue = Mcm.checkLogin()
            completion?.let {
                activity?.runOnUiThread {
                    it.invoke(resultValue)
                }
            }
        }.start()
    }

    // Online screens that gate on the server's app version override this (LoginFragment, SettingsFragment).
    open fun checkAppVersion() {
    }

    // The app check (APP_CHECK) on a worker thread; completion gets the server buildNo, 0 when
    // the check failed, -2 on an error.
    fun fetchAppVersion(completion: (Int) -> Unit) {
        // A null result code from the task reaches completion as 0.
        Thread(TaskRunnable(1, { code: Int? -> completion(code ?: 0) }, this)).start()
    }

    //--------------------------------------------
    // action hook
    open fun onActionId(actionId:Int) {
    }

    open fun onReset() {

    }

    //------------------------
    // API
    var backStackListener : BackPressCallback = BackPressCallback(this)

    // 백버튼 backStack listener 설정
    final override fun onAttach(context: Context) {

            // Registered with this fragment as lifecycle owner, so the callback only receives
            // presses while the fragment is started and is removed when it is destroyed. A press
            // handleBackPress does not use goes on to the activity (common/BackPressCallback).
            super.onAttach(context)
            requireActivity().onBackPressedDispatcher.apply {
                addCallback(this@BaseScreenFragment, this@BaseScreenFragment.backStackListener)
            }
    }

    final override fun onStart() {

        super.onStart()
        // Marks this screen as the active one before refreshing, so work started by refreshOnStart
        // sees it as current.
        activeInstance = this

        // Runs on every start, including a return from the background, unlike onViewCreated.
        refreshOnStart()
    }

    final override fun onStop() {
        super.onStop()
    }

    final override fun onDestroy() {
        super.onDestroy()
        // mtr screens show the main chrome when destroyed, as handleBackPress also does.
        if (this is TchmtrFragment || this is NotemtrFragment || this is PlanmtrFragment || this is TestmtrFragment) {

            setMainChromeVisible(true) //mtr일 경우 bottom tab bar  visible

        }
    }

    /**
     * After a detach, MainActivity's frame container is re-laid out on its next pass.
     */
    final override fun onDetach() {
        super.onDetach()
        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.binding.frameContainer?.post { mainActivity.binding.frameContainer?.requestLayout() }
        }
        // This undoes the hiding of the bottom navigation done in onViewCreated for screens
        // without an action bar.
        if (!this.showsActionBar()) { this.setNavigationVisible(true) }
    }

    final override fun onPause() {
        super.onPause()
        // Leaving the screen saves the open ebook's reading state on a worker thread so onPause
        // does not block.
        if (ebookView != null) {
            thread { ebookView?.saveReadingState() }
        }
    }

    /**
     * When the network is already known to be offline on resume, the offline view is shown
     * straight away without waiting for a state change.
     */
    override fun onResume() {
        super.onResume()

        //-----------------
        // offline screen 보이기
        if (NetworkSubjects.netStatus.value == NetStatus.offline) { showContent() }
    }
    //------------------------------
    // creating the reactor runs bind()
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // These lookups must run before createReactor, because bind() subscribes to whichever of
        // these views exist.
        this.webView = view.findViewById(R.id.webview)
        this.popupWebView = view.findViewById(R.id.webview_popup)
        this.fileView = view.findViewById(R.id.fileview)
        this.ebookView = view.findViewById(R.id.fragment_mtr_ebook_view)

        view.findViewById<TextView>(R.id.fragment_title_view_title)?.let(::onTitleViewReady)
        this.editButton = view.findViewById(R.id.fragment_title_view_edit)
        // The edit button appears only when isLibraryScreen() is true. The file view then gets the
        // NOTE edit mode for LrnnoteFragment and NORMAL for any other screen.
        with(editButton) {
            if (this != null) {
                if (this@BaseScreenFragment.isLibraryScreen()) {
                    visibility = View.VISIBLE
                    this@BaseScreenFragment.fileView?.run {
                        setEditBtnsMode(
                            if (this@BaseScreenFragment is LrnnoteFragment) BaseFileView.FILE_MODE.NOTE else BaseFileView.FILE_MODE.NORMAL
                        )
                    }
                }
            }
        }

        this.editDoneButton = view.findViewById(R.id.fragment_title_view_edit_done)
        //-------------------------------------
        // 리액터 생성
        createReactor(AppReactor())

        // With a web view and an initial URL, the page is loaded. With no URL, or no web view at
        // all, the file view is shown instead.
        if (this.webView != null) {
            this.getInitialUrl()?.let {
                this.webView?.attech(it)
            } ?: let { this.fileView?.run { visibility = View.VISIBLE } }
        } else { this.fileView?.run { visibility = View.VISIBLE } }

        // Hidden here, shown again in onDetach.
        if (!this.showsActionBar()) { this.setNavigationVisible(false) }

    }

    open fun onEnter() {
    }

    // Hook for screens that act once their first state has arrived (BaseScreenFragmentBind9).
    open fun onReady() {
    }

    /**
     * Refreshes on each start: it resets the web view state, replays the current network status,
     * refreshes user data on main tabs, and shows the library tool tip until guideLevel reaches 2.
     */
    open fun refreshOnStart() {
        //------------------------------------------
        // 1.webview 가 있는 화면은 매번 실행한다.
        webView?.initState()

        // The current value is pushed straight into the reactor because the bind() subscription
        // only reacts to changes. Nothing is pushed while the status is still checking.
        val status = NetworkSubjects.netStatus
        if (status.value != NetStatus.checking) {
            // The non-null assertion depends on onViewCreated having created the reactor before
            // onStart.
            val reactor = this.reactor!!
            reactor.action.accept(AppReactor.AppAction.NetStatusAction(status.value))
        }

        // refresh user info
        if (this.isMainTab()) { this.refreshUserState() }
        // Once the tool tip is dismissed, the library refreshes through onRefresh.
        if (DataStorage.guideLevel != 2 && this is LibraryFragment){
           (requireActivity() as? MainActivity)?.showToolTipView { onRefresh() }
        }
    }

    /**
     * Does nothing when the fragment has no context. Otherwise the dialog can only be closed with
     * OK, which runs alert.onConfirm when one is set.
     */
    fun showAlert(alert: AlertInfo) {
        val context = context ?: return
        context.resources
        val builder = AlertDialog.Builder(context)
        builder.setTitle(alert.title)
        builder.setMessage(alert.message)
        builder.setPositiveButton(android.R.string.ok) { _, _ -> alert.onConfirm?.invoke() }
        builder.setCancelable(false)
        builder.show()
    }

    open fun onUserInfoLoaded(userInfo: UserInfo) {
    }


    /**
     * The badge is shown when any count is positive. For example, notice 0, answer 2, correct 0
     * shows it. The UI-thread hop is needed because refreshUserState calls this from a worker
     * thread.
     */
    open fun onNoticeCountLoaded(noticeCount: NoticeCount) {
           if(isMainTab()) {
               val hasNotice = noticeCount.notice > 0 || noticeCount.answer > 0 || noticeCount.correct > 0
               activity?.run { runOnUiThread { (this as? MainActivity)?.showNoticeBadge(hasNotice) }}

           }
    }
    //------------------------------
    // reactor 활용
    override fun bind(reactor: AppReactor) {

        // The subscriptions below reach the screen through weakthis instead of capturing this
        // directly.
        val weakthis by WeakHolder(this)

        //--------------------------
        // network state to actions
        NetworkSubjects.netStatus.subject.distinctUntilChanged()
            .map { AppReactor.AppAction.NetStatusAction(it) }
            .subscribe(reactor.action)
            .addTo(disposables)
        // Only changes in network type reach the reactor.
        NetworkSubjects.netType.subject.distinctUntilChanged()
            .map { AppReactor.AppAction.NetTypeAction(it) }
            .subscribe(reactor.action)
            .addTo(disposables)

        //--------------------
        // webview events
        webView?.let { webView ->
            // Pages report back through scheme URLs (login, book download, logout, popup links),
            // handled before the refresh, which may close the screen (SettingsFragment.onRefresh).
            webView.scheme.subject.subscribe(UrlHandler(WeakReferenceDelegate(this))::invoke).addTo(disposables)
            // Scheme events that pass BaseEBookViewAddWebView3 trigger onRefresh, and only while
            // the fragment is still added.
            webView.scheme.subject.filter(BaseEBookViewAddWebView3).filter { weakthis.isAdded }
                .subscribe { weakthis.notifyUiRefresh() }
                .addTo(disposables)
            // Empty JavaScript messages are dropped before they become actions.
            webView.javascript.subject.filter { it.isNotEmpty() }
                .map { AppReactor.AppAction.JavascriptAction(it) }
                .subscribe(reactor.action)
                .addTo(disposables)
            webView.titleSubject.subject
                .map { AppReactor.AppAction.TitleAction(it) }
                .subscribe(reactor.action)
                .addTo(disposables)
            // After each page change, the title back button follows whether the web view can go
            // back.
            webView.pageChanged.subject.filter { weakthis.isAdded }
                .subscribe { weakthis.setBackButtonVisible(weakthis.webView?.canGoBack() == true) }
                .addTo(disposables)
        }
        //--------------------
        // webview popup
        popupWebView?.let {
            // The popup shares the scheme handling of the main web view, but its JavaScript
            // becomes a separate PopupJavascriptAction.
            it.scheme.subject.subscribe(UrlHandler(WeakReferenceDelegate(this))::invoke).addTo(disposables)
            it.javascript.subject.filter { it.isNotEmpty() }
                .map { AppReactor.AppAction.PopupJavascriptAction(it) }
                .subscribe(reactor.action)
                .addTo(disposables)
        }

        // perform bind button
        this.bindButton(R.id.fragment_title_view_edit,reactor)
        // bindButton skips ids missing from the layout, so every screen can bind the full set of
        // title buttons.
        this.bindButton(R.id.fragment_title_view_back,reactor)
        this.bindButton(R.id.fragment_title_view_edit_done,reactor)
        this.bindButton(R.id.fragment_title_view_setting,reactor)
        this.bindButton(R.id.fragment_title_view_close,reactor)
        this.bindButton(R.id.base_ebook_view_back, reactor)
        this.offLineView?.let {

            // The offline view's library button sends its own id as a click, as the title buttons
            // do.
            setEventClick(it.btnGoLib, reactor)
        }

        //----------------------------------------------------
        // state to screen
        reactor.state.map { it.isOnline }.distinctUntilChanged()
            .subscribe { if (it) weakthis.hideContent() else weakthis.showContent() }
            .addTo(disposables)
        // The reactor's login state is copied into Mcm.isLogin so code outside the reactor can
        // read it.
        reactor.state.map { it.isLogin }.distinctUntilChanged()
            .subscribe { Mcm.isLogin = it }
            .addTo(disposables)
        // User info is handed to the hook only when it carries a non-empty userId.
        reactor.state.map { it.userInfo }.distinctUntilChanged()
            .filter { it.userId.isNotEmpty() }
            .subscribe { weakthis.onUserInfoLoaded(it) }
            .addTo(disposables)
        reactor.state.map { it.noticeCount }.distinctUntilChanged()
            .filter { weakthis.isMainTab() }
            .subscribe { weakthis.onNoticeCountLoaded(it) }
            .addTo(disposables)
        val clickHandler = BindLambda24(WeakReference(this))
        // A clickedId of 0 means no click. Because of distinctUntilChanged, the same id twice in a
        // row fires once unless the state changes in between.
        reactor.state.map { it.clickedId }.distinctUntilChanged()
            .filter { it != 0 }
            .subscribe { clickHandler(it) }
            .addTo(disposables)
        reactor.state.map { it.isEditMode }.distinctUntilChanged()
            .subscribe { weakthis.setEditMode(it) }
            .addTo(disposables)
        // Alerts are compared by identity, so a new alert object with the same text still shows.
        reactor.state.map { it.alert }
            .distinctUntilChanged { previous, current -> previous === current }
            .filter(AlertMessageFilter())
            .subscribe { weakthis.showAlert(it) }
            .addTo(disposables)
        reactor.state.map { it.tabIndex }.distinctUntilChanged()
            .subscribe { weakthis.onTabSelected(it) }
            .addTo(disposables)
        reactor.state.map { it.isVisible }.distinctUntilChanged()
            .filter { weakthis.isAdded }
            .subscribe { weakthis.onVisibilityChanged(it) }
            .addTo(disposables)
        // Ebook info is new only when cntntsNo changes, and the book already open in ebookView is
        // not saved again.
        reactor.state.map { it.ebookInfo }
            .distinctUntilChanged { it.cntntsNo }
            .filter { !weakthis.isSameEbook(it) }
            .subscribe { weakthis.saveEbookInfo(it) }
            .addTo(disposables)
        // A screen whose showsBackButton() returns true ignores this state entirely, so its back
        // button is controlled elsewhere.
        reactor.state.map { it.showsBackButton }
            .filter { !weakthis.showsBackButton() }
            .distinctUntilChanged()
            .subscribe { weakthis.setBackButtonVisible(it) }
            .addTo(disposables)
        reactor.state.map { it.actionId }.distinctUntilChanged()
            .filter { it != 0 }
            .subscribe { weakthis.onActionId(it) }
            .addTo(disposables)
        reactor.state.map { it.showsMainChrome }.distinctUntilChanged()
            .subscribe { weakthis.setMainChromeVisible(it) }
            .addTo(disposables)
        reactor.state.map { it.showsNavigation }.distinctUntilChanged()
            .subscribe { weakthis.setNavigationVisible(it) }
            .addTo(disposables)
        // This and the flags below act only when they switch from false to true, and once per
        // switch.
        reactor.state.map { it.showsSettings }.distinctUntilChanged()
            .filter { it }
            .subscribe { weakthis.navigateToSettings() }
            .addTo(disposables)
        reactor.state.map { it.closesPopup }.distinctUntilChanged()
            .filter { it }
            .subscribe { weakthis.hidePopupWebView() }
            .addTo(disposables)
        reactor.state.map { it.needsRefresh }.distinctUntilChanged()
            .filter { it }
            .subscribe { weakthis.notifyUiRefresh() }
            .addTo(disposables)
        reactor.state.map { it.needsReset }.distinctUntilChanged()
            .filter { it }
            .subscribe { weakthis.onReset() }
            .addTo(disposables)
        reactor.state.map { it.isEntered }.distinctUntilChanged()
            .filter { it }
            .subscribe { weakthis.onEnter() }
            .addTo(disposables)
        // The AppState fields the first commit's handlers take (confirm, error, javascript,
        // logout, toast, download progress, key removal, annotation save).
        val weakRef = WeakReferenceDelegate(this)
        // Each of these pipelines selects one state field, skips repeats, filters it and passes it
        // to a handler that holds the screen weakly.
        reactor.state.map(ConfirmSelector()).distinctUntilChanged().filter(ConfirmFilter()).subscribe(BaseScreenFragmentBind57(WeakHolder(this))).addTo(disposables)
        reactor.state.map(ErrorInfoSelector()).distinctUntilChanged(ErrorCodeComparator()).filter(NonEmptyCodeFilter()).subscribe(ErrorInfoHandler(weakRef)).addTo(disposables)
        reactor.state.map(JavascriptSelector()).distinctUntilChanged().filter(ActionNameFilter()).subscribe(JavascriptHandler(weakRef)).addTo(disposables)
        reactor.state.map(LogoutSelector()).distinctUntilChanged().filter(IsTrueFilter()).subscribe(LogoutHandler(weakRef)).addTo(disposables)
        reactor.state.map(ToastMessageSelector()).distinctUntilChanged().filter(StringNonEmptyFilter()).subscribe(ToastHandler(weakRef)).addTo(disposables)
        reactor.state.map { it.progress }.distinctUntilChanged().filter { NonZeroCheck(it) }.subscribe(ProgressListener(weakRef)).addTo(disposables)
        reactor.state.map(BaseScreenFragmentBind58).distinctUntilChanged().filter(BaseScreenFragmentBind59).subscribe(BaseScreenFragmentBind60(WeakHolder(this))).addTo(disposables)
        reactor.state.map(BaseScreenFragmentBind61).distinctUntilChanged().filter(BaseScreenFragmentBind62).subscribe(BaseScreenFragmentBind63(WeakHolder(this))).addTo(disposables)

    }

    /**
     * Ids not found in the current view are silently skipped.
     */
    fun bindButton(id: Int, reactor: AppReactor) {
        view?.findViewById<View>(id)?.let { setEventClick(it, reactor) }
    }

    /**
     * Only the first tap in each 500 ms window counts. For example, taps at 0, 200 and 600 ms give
     * two clicks, from the first and third taps.
     */
    fun setEventClick(btn: View, reactor: AppReactor) {
        btn.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .map { AppReactor.AppAction.EventClickAction(btn.id) }
            .subscribe(reactor.action)
            .addTo(disposables)
    }

    // show offline view
    open fun showContent() {
        // Offline: the web view is detached, and the file view and offline view are shown.
        this.webView?.deattech()
        this.fileView?.visibility = View.VISIBLE
        this.setProgressVisible(true)

    }

    // hide offline view when online screen
    open fun hideContent() {
        // Back online: the web view is reattached and the offline view hidden. The version check
        // then runs on every switch back to online.
        this.webView?.attech(null)
        this.fileView?.visibility = View.INVISIBLE
        this.setProgressVisible(false)
        checkAppVersion()

    }

    /**
     * Visibility is written only when it differs, so repeated calls do not touch the view.
     */
    fun setProgressVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        this.offLineView?.let {
            if (it.visibility != visibility) {
                it.visibility = visibility
            }
        }
    }

    /**
     * Does nothing outside MainActivity or when that activity has no bottom navigation view.
     */
    fun setNavigationVisible(visible: Boolean) {
        val mainActivity = activity as? MainActivity ?: return
        val visibility = if (visible) View.VISIBLE else View.GONE
        val navView = mainActivity.bottomNavigationView
        if (navView != null && navView.visibility != visibility) {
            mainActivity.bottomNavigationView!!.visibility = visibility
        }
    }

    /**
     * Used for mtr screens from back presses, destroy, and the showsMainChrome state.
     */
    fun setMainChromeVisible(visible: Boolean) {
        (activity as? MainActivity)?.setChromeVisible(visible, false)
    }

    fun setBackButtonVisible(visible: Boolean) {
        view?.findViewById<ImageButton>(R.id.fragment_title_view_back)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun hidePopupWebView() {
        // Requires a popup web view in the layout. Loading about:blank drops the old page so it
        // does not show when the popup opens again.
        this.popupWebView!!.visibility = View.GONE
        this.popupWebView!!.loadUrl("about:blank")
        // Screens that keep their back button, through showsBackButton(), keep it visible after
        // the popup closes.
        if (!showsBackButton()) { setBackButtonVisible(false) }
    }

    open fun saveEbookInfo(ebookInfo: EbookInfo) {
        // When a stored file exists, the incoming info is merged in but the stored lastPageNo is
        // kept. For example, stored page 42 and incoming page 1 are saved as page 42.
        val info = EbookInfo.loadFile(ebookInfo.cntntsNo, ebookInfo.cntntsType)
        if (info != null) {
            // keep the last read page of the stored info
            val lastPageNo = info.lastPageNo
            info.update(ebookInfo)
            info.lastPageNo = lastPageNo
            info.saveData()
        } else {
            ebookInfo.saveData()
        }
    }

    fun isSameEbook(ebookInfo: EbookInfo): Boolean {
        // Returns true when the ebook open in ebookView has the same cntntsNo as the given info.
        val cntntsNo = ebookView?.ebookInfo?.cntntsNo ?: ""
        return cntntsNo == ebookInfo.cntntsNo
    }

    fun syncUserData() {
        if (!AppReactor.AppState.isOnline) return
        val info = Mcm.userInfo ?: return
        // onUserInfoLoaded is called on the worker thread here, not on the UI thread.
        Thread { Mcm.loadUserInfo(info)?.let { onUserInfoLoaded(it) } }.start()
    }

    fun refreshUserState() {
        if (!AppReactor.AppState.isOnline) return
        val info = Mcm.userInfo ?: return
        // Both requests run on their own threads and skip entirely when offline or when no user is
        // stored.
        Thread { Mcm.loadNoticeCount(info)?.let { onNoticeCountLoaded(it) } }.start()
        // The purchase badge (BADGE) comes back as a BadgeAction.
        Thread(TaskRunnable2(1, info, this)).start()
    }

    open fun onRefresh() {
    }

    fun notifyUiRefresh() {
        // onRefresh always runs on the UI thread, whatever thread calls this; nothing happens
        // without an activity.
        this.activity?.runOnUiThread { onRefresh() }
    }

    fun setEditMode(isEdit : Boolean) {
        // Runs on the UI thread because the editing state can arrive from the reactor on another
        // thread.
        this.activity?.runOnUiThread {
            fileView?.setEditMode(isEdit)
            editDoneButton?.visibility = if (isEdit) View.VISIBLE else View.GONE
        }
    }

    open fun onHidden() {

    }

    open fun onNavItemClick(itemId:Int) {
        when(itemId) {
            R.id.offline_view_go_lib -> {
                // Only the offline view's library button is handled; it navigates to the library
                // tab in the main nav host.
                Navigation.findNavController(activity!!, R.id.nav_host_fragment_activity_main2).navigate(R.id.navigation_library, null)
            }
        }
    }
    open fun navigateToSettings() {
        this.activity.let {
            Navigation.findNavController(it!!, R.id.nav_host_fragment_activity_main2).navigate(R.id.settingsFragment, null)
        }
    }

    /**
     * The file view's reactor is destroyed with this screen's own. A new reactor is created the
     * next time onViewCreated runs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fileView?.destroyReactor()
        this.destroyReactor()

    }
}
