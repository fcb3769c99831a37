/*
 * Turns an in-app ebook link into a request to open a sub ebook. It reads the host, the path and
 * the encoded query from the URI. From the query it builds an EbookInfo and sends it as a
 * SubEbookInfoAction to the view's EbookViewReactor.
 */
package kr.co.obdafen.ebook.common

import android.net.Uri
import androidx.core.view.m0
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.UrlRoute
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView

class BaseEBookViewAddWebView4 :
    (Uri) -> Unit {
    private val weakthis:
            WeakReferenceDelegate<
                    BaseEBookView?>
    constructor(weakthis: WeakReferenceDelegate<BaseEBookView?>
    ) {
        this.weakthis = weakthis
    }

    override fun invoke(uri: Uri) {
        // Nothing happens once the weakly held view has been collected.
        weakthis.getValue()?.also { view ->
            val host = uri.host
            val path = uri.path
            val query = m0.k(uri.encodedQuery)
            // Only links whose host and path both equal the EBOOK route are handled; any other URI is
            // ignored.
            if (host == UrlRoute.EBOOK.host && path == UrlRoute.EBOOK.path) {
                // The view must be a ReactorView whose reactor is an EbookViewReactor; otherwise
                // the casts throw.
                EbookInfo.create(query).also { info ->
                    ((view as ReactorView<*>).reactor as EbookViewReactor).action.accept(
                        EbookViewAction.SubEbookInfoAction(info) )
                }
            }
        }
    }
}
