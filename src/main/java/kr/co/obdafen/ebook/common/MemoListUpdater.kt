package kr.co.obdafen.ebook.common

// Hands a new memo list to the view's adapter, if the view is still alive.
internal class MemoListUpdater(
    weakthisDelegate: WeakReferenceDelegate<BaseEBookSideViewMemo>
) : (ArrayList<BaseEBookSideViewMemo.MemoItem>) -> Unit {
    private val weakthis: BaseEBookSideViewMemo? by weakthisDelegate

    /**
     * Replaces the adapter's list by reference and rebinds every row. Nothing happens if the view
     * has been collected.
     */
    override fun invoke(list: ArrayList<BaseEBookSideViewMemo.MemoItem>) {
        weakthis?.let {
            with(it) {
                this.listAdapter.items = list
                this.listAdapter.notifyDataSetChanged()
            }
        }
    }
}
