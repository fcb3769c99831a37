package kr.co.obdafen.ebook.common

class ViewActionRunnable(val view: BaseEBookView, val kind: Int) : Runnable {

    // kind 값에 따라 실행할 동작을 고른다.
    override fun run() {
        // Kind 0 refreshes the view; any other value runs the deferred action.
        when (kind) {
            0 -> view.refresh()
            else -> BaseEBookView.runDeferred(view)
        }
    }
}
