/*
 * Wraps a NetStatus in an AppReactor NetStatusAction.
 */
package kr.co.obdafen.ebook.common

val BindLambda1: (NetStatus) -> AppReactor.AppAction.NetStatusAction = { status ->
    AppReactor.AppAction.NetStatusAction(status)
}
