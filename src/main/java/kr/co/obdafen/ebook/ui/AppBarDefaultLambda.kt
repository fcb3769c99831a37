package kr.co.obdafen.ebook.ui

// Default navigate-up fallback of AppBarConfiguration: never handles navigate-up.
class AppBarDefaultLambda: Function0<Boolean> {
    /**
     * False reports navigate-up as unhandled, leaving it to the caller's own handling.
     */
    override fun invoke(): Boolean {
        return false
    }
}
