/*
 * Builds an EbookInfo handler that calls saveEbookInfo on the weakly held fragment while it is
 * still referenced.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import kr.co.obdafen.ebook.data.model.EbookInfo

val BindLambda21 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { ebookInfo: EbookInfo -> weakthis?.saveEbookInfo(ebookInfo) }
}
