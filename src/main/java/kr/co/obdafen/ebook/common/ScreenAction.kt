package kr.co.obdafen.ebook.common

class ScreenAction(val actionId: Int, val actionName: String, val params: Map<String, Any>?) {
    companion object {
        /**
         * Exposed to Java as a static field, without a getter.
         */
        @JvmField
        val SET_SCREEN_UI = ScreenAction(0, "setScreenUI", null)
    }

    /** False for the blank message a web view starts with. */
    fun isNotEmpty() = actionName.isNotEmpty()

    override fun toString(): String {
        return ScreenAction::class.java.name + " id=" + this.actionId + ", name=" + this.actionName + ", params=" + this.params
    }
}
