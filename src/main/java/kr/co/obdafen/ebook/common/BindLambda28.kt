/*
 * Two NoticeCounts count as equal when their notice, correct and answer values all match.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.api.NoticeCount

val BindLambda28: (NoticeCount, NoticeCount) -> Boolean = { lhs, rhs ->
    lhs.notice == rhs.notice && lhs.correct == rhs.correct && lhs.answer == rhs.answer
}
