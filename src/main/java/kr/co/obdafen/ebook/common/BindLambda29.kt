/*
 * Builds a NoticeCount handler that calls onNoticeCountLoaded on the weakly held fragment while it
 * is still referenced.
 */
package kr.co.obdafen.ebook.common

import java.lang.ref.WeakReference
import kr.co.obdafen.ebook.data.api.NoticeCount

val BindLambda29 = { weakthisDelegate: WeakReference<BaseScreenFragment> ->
    val weakthis by weakthisDelegate
    { cnt: NoticeCount -> weakthis?.onNoticeCountLoaded(cnt) }
}
