/*
 * Keeps app-wide screen state in a reactor: screens send AppAction values, mutate turns each into
 * one or two AppMutation values, and reduce folds each mutation into a new immutable AppState
 * copy. Most actions map to a single mutation that stores their value. Actions that stand for
 * one-off events (clicks, errors, logout, toasts, key removal, annotation saving) emit their value
 * and then a reset value, so the field only briefly holds the event. Besides the copied state,
 * reduce also writes the process-wide flags in AppState's companion, which the isOnline and
 * isLogin getters read.
 */
package kr.co.obdafen.ebook.common

import dialog.AlertData
import dialog.ConfirmDialogData
import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.reactorkit.Reactor

/**
 * Implements the reactor contract by supplying initialState and the mutate and reduce pair; the
 * emission order of each mutate result is the order in which reduce sees the mutations.
 */
class AppReactor : Reactor<AppReactor.AppAction, AppReactor.AppMutation, AppReactor.AppState> {
    /**
     * Starts from every AppState default, for example netStatus and netType both checking,
     * loadingEnd true and every count zero.
     */
    override var initialState: AppState = AppState()

    /**
     * Each field is replaced only through copy in reduce, so a state a screen already holds never
     * changes after it is emitted.
     */
    data class AppState constructor(
        val netStatus: NetStatus = NetStatus.checking,
        val netType: NetType = NetType.checking,
        val userInfo: UserInfo = UserInfo(),
        val ebookInfo: EbookInfo = EbookInfo(),
        val eventId: Int = 0,
        val badgeCount: Int = 0,
        val noticeCount: NoticeCount = NoticeCount(),
        val buildNo: Int = 0,
        val progress: Int = 0,
        val err: ErrorInfo = ErrorInfo("", "", false),
        val javascript: JsMessage = JsMessage(0, "", null),
        val logout: Boolean = false,
        val title: String = "",
        val loadingEnd: Boolean = true,
        val toastMessage: String = "",
        val alert: AlertData = AlertData("", "", null),
        val confirm: ConfirmDialogData = ConfirmDialogData("", "", null),
        val removeKey: Boolean = false,
        val annotSave: Boolean = false,
        // Screen flags the screens bind to; no action of this reactor changes them yet.
        val isEditMode: Boolean = false,
        val showsBackButton: Boolean = false,
        val showsMainChrome: Boolean = true,
        val showsNavigation: Boolean = true,
        val showsSettings: Boolean = false,
        val closesPopup: Boolean = false,
        val needsRefresh: Boolean = false,
        val needsReset: Boolean = false,
        val isEntered: Boolean = false
    ) {
        // The names the screens read for fields kept under other names.
        val isOnline: Boolean get() = Companion.isOnline
        // This reads the shared companion flag rather than userInfo, so it follows the last login
        // or logout mutation even on an older state copy.
        val isLogin: Boolean get() = isLoggedIn
        val clickedId: Int get() = eventId
        // Because these getters only forward, writing badgeCount, eventId, buildNo or loadingEnd
        // is what changes tabIndex, clickedId, actionId and isVisible.
        val tabIndex: Int get() = badgeCount
        val actionId: Int get() = buildNo
        val isVisible: Boolean get() = loadingEnd

        // These are single static variables shared by every AppState copy and every AppReactor
        // instance; only reduce writes them here, and they are not part of equals or copy.
        companion object {
            var isOnline = false
            var isWifi = false

            var isLoggedIn = false
        }
    }

    // 사용자의 행위
    sealed class AppAction {
        data class NetStatusAction(val netStatus: NetStatus) : AppAction()
        data class NetTypeAction(val netType: NetType) : AppAction()
        data class LoginInfoAction(val userInfo: UserInfo) : AppAction()
        data class EbookViewAction(val ebookInfo: EbookInfo) : AppAction()
        data class EventClickAction(val eventId: Int) : AppAction()
        data class BadgeAction(val badgeCnt: Int) : AppAction()
        data class NoticeCountAction(val noticeCount: NoticeCount) : AppAction()
        data class VersionAction(val buildNo: Int) : AppAction()
        data class DownloadAction(val progress: Int) : AppAction()
        data class ErrorAction(val err: ErrorInfo) : AppAction()
        data class JavascriptAction(val javascript: JsMessage) : AppAction()
        // A message from the popup web view; it is handled as the screen's own javascript.
        data class PopupJavascriptAction(val javascript: JsMessage) : AppAction()
        /**
         * mutate does not read this value: every LogoutAction emits logout true and then false.
         */
        data class LogoutAction(val logout: Boolean = true) : AppAction()
        data class TitleAction(val title: String) : AppAction()
        /**
         * The value goes straight into loadingEnd, which isVisible also returns.
         */
        data class loading(val end: Boolean) : AppAction()
        data class toast(val message: String) : AppAction()
        data class alert(val alert: AlertData) : AppAction()
        data class confirm(val confirm: ConfirmDialogData) : AppAction()
        data class removeKey(val removeKey: Boolean = true) : AppAction()
        data class AnnotSaveAction(val annotSave: Boolean = true) : AppAction()
    }

    // AppAction에 의해서 발생할 상태변화
    sealed class AppMutation {
        /**
         * There is one mutation per stored field, and reduce turns each one into a copy that
         * changes just that field.
         */
        data class netStatus(val netStatus: NetStatus) : AppMutation()
        data class netType(val netType: NetType) : AppMutation()
        data class loginInfo(val userInfo: UserInfo) : AppMutation()
        data class ebookView(val ebookInfo: EbookInfo) : AppMutation()
        data class eventClick(val eventId: Int) : AppMutation()
        data class badge(val badgeCnt: Int) : AppMutation()
        data class noticeCount(val noticeCount: NoticeCount) : AppMutation()
        data class version(val buildNo: Int) : AppMutation()
        data class download(val progress: Int) : AppMutation()
        data class err(val err: ErrorInfo) : AppMutation()
        data class javascript(val javascript: JsMessage) : AppMutation()
        data class logout(val logout: Boolean) : AppMutation()
        data class title(val title: String) : AppMutation()
        data class loading(val end: Boolean) : AppMutation()
        data class toast(val message: String) : AppMutation()
        data class alert(val alert: AlertData) : AppMutation()
        data class confirm(val confirm: ConfirmDialogData) : AppMutation()
        data class removeKey(val removeKey: Boolean) : AppMutation()
        data class annotSave(val annotSave: Boolean) : AppMutation()
    }

    /**
     * Emissions run in order because concat subscribes to each source only after the previous one
     * completes; the trailing empty adds no item.
     */
    override fun mutate(action: AppAction): Observable<AppMutation> {
        return when (action) {
            // 네트워크 상태 변경 Action
            is AppAction.NetStatusAction -> {
                // With the empty source, this yields exactly one mutation, the same as a single
                // just.
                Observable.concat(
                    Observable.just(AppMutation.netStatus(action.netStatus)),
                    Observable.empty()
                )
            }

            is AppAction.NetTypeAction -> {
                Observable.concat(
                    Observable.just(AppMutation.netType(action.netType)),
                    Observable.empty()
                )
            }

            is AppAction.LoginInfoAction -> {
                Observable.concat(
                    Observable.just(AppMutation.loginInfo(action.userInfo)),
                    Observable.empty()
                )
            }

            is AppAction.EbookViewAction -> {
                Observable.concat(
                    Observable.just(AppMutation.ebookView(action.ebookInfo)),
                    Observable.empty()
                )
            }

            is AppAction.EventClickAction -> {
                // Emits the clicked id and then 0, so EventClickAction(5) gives eventId 5 and then
                // 0, and a second click on 5 again differs from the current state.
                Observable.concat(
                    Observable.just(AppMutation.eventClick(action.eventId)),
                    Observable.just(AppMutation.eventClick(0)),
                    Observable.empty()
                )
            }

            is AppAction.BadgeAction -> {
                Observable.concat(
                    Observable.just(AppMutation.badge(action.badgeCnt)),
                    Observable.empty()
                )
            }

            is AppAction.NoticeCountAction -> {
                Observable.concat(
                    Observable.just(AppMutation.noticeCount(action.noticeCount)),
                    Observable.empty()
                )
            }

            is AppAction.VersionAction -> {
                Observable.concat(
                    Observable.just(AppMutation.version(action.buildNo)),
                    Observable.empty()
                )
            }

            is AppAction.DownloadAction -> {
                Observable.concat(
                    Observable.just(AppMutation.download(action.progress)),
                    Observable.empty()
                )
            }

            is AppAction.ErrorAction -> {
                // The error is held for one state only; it is then replaced by empty texts with
                // the flag set to true, which differs from the default state's false.
                Observable.concat(
                    Observable.just(AppMutation.err(action.err)),
                    Observable.just(AppMutation.err( ErrorInfo("", "", true))),
                    Observable.empty()
                )
            }

            is AppAction.JavascriptAction, is AppAction.PopupJavascriptAction -> {
                // The cast is needed because the combined branch does not smart-cast action to
                // either type, and both types give the same javascript mutation.
                Observable.concat(
                    Observable.just(AppMutation.javascript(if (action is AppAction.JavascriptAction) action.javascript else (action as AppAction.PopupJavascriptAction).javascript)),
                    Observable.empty()
                )
            }

            is AppAction.LogoutAction -> {
                // The true then false pair makes logout a pulse: reduce clears the login flag on
                // true, and the state ends back at false.
                Observable.concat(
                    Observable.just(AppMutation.logout(true)),
                    Observable.just(AppMutation.logout(false)),
                    Observable.empty()
                )
            }

            is AppAction.TitleAction -> {
                Observable.concat(
                    Observable.just(AppMutation.title(action.title)),
                    Observable.empty()
                )
            }

            is AppAction.loading -> {
                Observable.concat(
                    Observable.just(AppMutation.loading(action.end)),
                    Observable.empty()
                )
            }

            is AppAction.toast -> {
                // The message is followed by an empty string, so sending the same text twice still
                // changes toastMessage both times.
                Observable.concat(
                    Observable.just(AppMutation.toast(action.message)),
                    Observable.just(AppMutation.toast("")),
                    Observable.empty()
                )
            }

            is AppAction.alert -> {
                // Unlike toast, alert and confirm are not reset, so the last dialog data stays in
                // the state until another alert or confirm replaces it.
                Observable.concat(
                    Observable.just(AppMutation.alert(action.alert)),
                    Observable.empty()
                )
            }

            is AppAction.confirm -> {
                Observable.concat(
                    Observable.just(AppMutation.confirm(action.confirm)),
                    Observable.empty()
                )
            }

            is AppAction.removeKey -> {
                // Whatever value is passed, removeKey ends at false; removeKey(true) gives true
                // and then false.
                Observable.concat(
                    Observable.just(AppMutation.removeKey(action.removeKey)),
                    Observable.just(AppMutation.removeKey(false)),
                    Observable.empty()
                )
            }

            is AppAction.AnnotSaveAction -> {
                // Same pulse as removeKey, so annotSave is true only in the single state between
                // the two mutations.
                Observable.concat(
                    Observable.just(AppMutation.annotSave(action.annotSave)),
                    Observable.just(AppMutation.annotSave(false)),
                    Observable.empty()
                )
            }
        }
    }

    /**
     * This step is where the companion flags are written, and they are set before the copy, so the
     * isOnline and isLogin getters already agree with the returned state.
     */
    override fun reduce(state: AppState, mutation: AppMutation): AppState {
        return when (mutation) {
            is AppMutation.netStatus -> {
                // Only online and offline change the shared flag; checking or any other status
                // leaves isOnline at its last value while netStatus still updates.
                if (mutation.netStatus == NetStatus.online) {
                    AppState.isOnline = true
                } else if (mutation.netStatus == NetStatus.offline) {
                    AppState.isOnline = false
                }
                state.copy(netStatus = mutation.netStatus)
            }
            is AppMutation.netType -> {
                // Likewise only wifi and cellular touch isWifi; any other type leaves the flag as
                // it was.
                if (mutation.netType == NetType.wifi) {
                    AppState.isWifi = true
                } else if (mutation.netType == NetType.cellular) {
                    AppState.isWifi = false
                }
                state.copy(netType = mutation.netType)
            }
            is AppMutation.loginInfo -> {
                // Any non-empty userHash marks the app as logged in and an empty one as logged
                // out, so a login flag is recomputed on every user info update.
                if (mutation.userInfo.userHash != "") {
                    AppState.isLoggedIn = true
                } else {
                    AppState.isLoggedIn = false
                }
                state.copy(userInfo = mutation.userInfo)
            }
            is AppMutation.ebookView -> {
                state.copy(ebookInfo = mutation.ebookInfo)
            }
            is AppMutation.eventClick -> {
                state.copy(eventId = mutation.eventId)
            }
            is AppMutation.badge -> {
                state.copy(badgeCount = mutation.badgeCnt)
            }
            is AppMutation.noticeCount -> {
                state.copy(noticeCount = mutation.noticeCount)
            }
            is AppMutation.version -> {
                state.copy(buildNo = mutation.buildNo)
            }
            is AppMutation.download -> {
                state.copy(progress = mutation.progress)
            }
            is AppMutation.err -> {
                state.copy(err = mutation.err)
            }
            is AppMutation.javascript -> {
                state.copy(javascript = mutation.javascript)
            }
            is AppMutation.logout -> {
                // Only the true half of the logout pulse clears the flag, and userInfo in the
                // state is left as it was; isLoggedIn becomes true again only through a loginInfo
                // mutation with a non-empty hash.
                if (mutation.logout) AppState.isLoggedIn = false
                state.copy(logout = mutation.logout)
            }
            is AppMutation.title -> {
                state.copy(title = mutation.title)
            }
            is AppMutation.loading -> {
                // There is no automatic reset here, so loadingEnd keeps whatever the last loading
                // action sent.
                state.copy(loadingEnd = mutation.end)
            }
            is AppMutation.toast -> {
                state.copy(toastMessage = mutation.message)
            }
            is AppMutation.alert -> {
                state.copy(alert = mutation.alert)
            }
            is AppMutation.confirm -> {
                state.copy(confirm = mutation.confirm)
            }
            is AppMutation.removeKey -> {
                state.copy(removeKey = mutation.removeKey)
            }
            is AppMutation.annotSave -> {
                state.copy(annotSave = mutation.annotSave)
            }
        }
    }
}
