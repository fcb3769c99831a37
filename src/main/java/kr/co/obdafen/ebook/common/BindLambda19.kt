/*
 * Reads the nullable ebookInfo field from an AppReactor AppState.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.EbookInfo

val BindLambda19: (AppReactor.AppState) -> EbookInfo? = { it.ebookInfo }
