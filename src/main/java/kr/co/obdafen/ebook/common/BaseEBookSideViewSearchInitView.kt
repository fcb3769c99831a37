package kr.co.obdafen.ebook.common

/** The search side view's initView subscriber body: hands the value to the function it wraps. */
object BaseEBookSideViewSearchInitView {
    fun handle(function: (Any?) -> Any?, value: Any?) {
        function(value)
    }
}
