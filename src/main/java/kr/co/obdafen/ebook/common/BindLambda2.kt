/*
 * Wraps a NetType in an AppReactor NetTypeAction.
 */
package kr.co.obdafen.ebook.common

val BindLambda2: (NetType) -> AppReactor.AppAction.NetTypeAction = { type ->
    AppReactor.AppAction.NetTypeAction(type)
}
