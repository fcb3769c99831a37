package kr.co.obdafen.ebook.common

/** The side list view's initView click subscriber body: hands the value to the callback it wraps. */
object BaseEBookSideListViewInitView3 {
    fun dispatch(callback: (Any?) -> Unit, value: Any?) {
        callback(value)
    }
}
