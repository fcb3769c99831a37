package kr.co.obdafen.ebook.common

// Picks the memo list out of the reactor state.
internal class MemoListSelector : (EbookViewReactor.EbookViewState) -> ArrayList<BaseEBookSideViewMemo.MemoItem> {
    /**
     * Returns the state's own list instance, which the adapter then holds.
     */
    override fun invoke(state: EbookViewReactor.EbookViewState): ArrayList<BaseEBookSideViewMemo.MemoItem> {
        return state.memoList
    }
}
