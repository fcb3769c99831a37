package kr.co.obdafen.ebook.common

/** The memo side view's initView subscriber body: hands the value to the function it wraps. */
object BaseEBookSideViewMemoInitView {
    fun handle(function: (Any?) -> Any?, value: Any?) {
        function(value)
    }
}
