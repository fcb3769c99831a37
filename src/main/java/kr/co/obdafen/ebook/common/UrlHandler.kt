/*
 * Routes URIs to the fragment. The ebookpopup scheme opens a page in the popup web view. Other
 * URIs are matched on host and path to dispatch an ebook view, login or logout action to the
 * reactor. Query parameters feed the model factories, and URIs matching no route are ignored.
 */
package kr.co.obdafen.ebook.common

import android.net.Uri
import android.view.View
import androidx.core.view.m0
import kr.co.obdafen.ebook.common.AppReactor.AppAction
import kr.co.obdafen.ebook.data.UrlRoute
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

internal class UrlHandler(val weakThis:WeakReferenceDelegate<BaseScreenFragment>) : (Uri) -> Unit {
    override fun invoke(uri:Uri) {
        if(uri.scheme == "ebookpopup") {
            // Swap the custom scheme for the popup base address
            val urlStr = uri.toString().replace(uri.scheme!!, ServerUrls.popup.baseUrl(), true)
            BaseScreenFragment.fromWeak(weakThis)?.apply {
                // Without a popup web view, nothing is shown and the back button is left
                // unchanged.
                popupWebView?:return

                setBackButtonVisible(true)
                popupWebView!!.visibility = View.VISIBLE
                popupWebView!!.loadUrl(urlStr)
            }
            // Popup URIs never reach route matching, even when the fragment is gone.
            return
        }

        BaseScreenFragment.fromWeak(weakThis)?.apply {
            val host = uri.host
            val path = uri.path
            val map = m0.k(uri.encodedQuery)

            // Both host and path must match a route; a matching host alone is not enough.
            if (host == UrlRoute.EBOOK.host && path == UrlRoute.EBOOK.path) {
                var info = EbookInfo.create(map)
                // Prefer the stored copy, refreshed with the new values
                EbookInfo.loadFile(info.cntntsNo, info.cntntsType)?.let { saved ->
                    saved.update(info)
                    info = saved
                }
                // The dispatched info is the stored copy when one exists for the same content
                // number and type, otherwise the freshly parsed one.
                reactor.action.accept(AppAction.EbookViewAction(info))
            } else if (host == UrlRoute.LOGIN.host && path == UrlRoute.LOGIN.path) {
                val info = UserInfo.create(map)
                reactor.action.accept(AppAction.LoginInfoAction(info))
            } else if (host == UrlRoute.LOGOUT.host && path == UrlRoute.LOGOUT.path) {
                reactor.action.accept(AppAction.LogoutAction())
            }
        }
    }
}
