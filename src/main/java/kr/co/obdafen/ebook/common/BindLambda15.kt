/*
 * Prints a different message for wifi, for cellular, and for any other or null network type.
 */
package kr.co.obdafen.ebook.common

val BindLambda15: (NetType?) -> Unit = {
    when (it) {
        NetType.wifi -> {
            println("앱 wifi 유형")
        }
        NetType.cellular -> {
            println("앱 cellular 유형")
        }
        else -> {
            println("앱 네트웍 유형 체크")
        }
    }
}
