/*
 * Keeps the reader screen's UI state as one immutable EbookViewState that changes only through
 * actions. mutate turns each EbookViewAction into a short Observable of EbookViewMutation values,
 * emitted in concat order, and reduce applies one mutation at a time by copying the state with one
 * or two fields changed. Many actions are one-shot signals: mutate emits the requested value and
 * then a reset value (false, -1, 0 or a fresh default object), so the field returns to idle right
 * after it is set. The other actions emit a single mutation whose value stays in the state. reduce
 * also has two side effects: it recycles the previous scrap bitmap and calls save on the current
 * toolbar info.
 */
package kr.co.obdafen.ebook.common

import android.graphics.Bitmap
import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import kr.co.obdafen.ebook.reactorkit.Reactor
import udk.android.reader.pdf.OutlineNode

/**
 * Besides the state passed to reduce, it reads currentState from Reactor in two places: in mutate,
 * to tell a first click from a repeated click, and in reduce, to find the scrap bitmap to recycle.
 */
class EbookViewReactor : Reactor<EbookViewReactor.EbookViewAction, EbookViewReactor.EbookViewMutation, EbookViewReactor.EbookViewState> {
    /**
     * Starts from every EbookViewState default, so no request is pending: requestGotoPage and
     * toolbarInfoUpdateResId are -1, and every one-shot flag is false.
     */
    override var initialState = EbookViewState()


    /**
     * Actions are the only input to this reactor; several carry a Boolean that defaults to true,
     * so the view can send them without arguments.
     */
    sealed class EbookViewAction {
        // The hash code is emitted before the id, so eventHashCode is already set when eventId
        // changes. The id then returns to 0.
        data class EventClickAction(val eventHashCode: Int, val eventId: Int) : EbookViewAction()
        // The id is compared with the state's eventIdSelected, not with the last eventId, so
        // repeats are tracked apart from plain clicks.
        data class EventClickRepeatAction(val eventHashCode: Int, val eventId: Int) : EbookViewAction()
        // Emits one mutation, so the checked value stays in bmChecked until the next
        // CheckBookmarkAction.
        data class CheckBookmarkAction(val checked: Boolean = false) : EbookViewAction()
        data class SubTitleAction(val subTitle: String) : EbookViewAction()
        // The info is stored and then replaced at once by a new default EbookInfo, so subEbookInfo
        // only briefly holds the supplied object.
        data class SubEbookInfoAction(val ebookInfo: EbookInfo) : EbookViewAction()
        // Sets page directly and keeps it, unlike RequestGotoPageAction, which only pulses a
        // request.
        data class SetPageAction(val page: Int) : EbookViewAction()
        data class SetPageCountAction(val count: Int) : EbookViewAction()
        // Pulses pdfOpened: the given value is followed by false, so pdfOpened is false again
        // after every PdfOpenedAction.
        data class PdfOpenedAction(val open: Boolean = true) : EbookViewAction()
        // The field name reqeust is used as written in both the action and the mutation.
        data class RequestThumbnailAction(val reqeust: BasePDFView.MemoIconInfo) : EbookViewAction()
        // A null bitmap is accepted; reduce still recycles the previous bitmap before storing
        // null.
        data class ScrapAction(val bitmap: Bitmap?) : EbookViewAction()
        // Pulses requestGotoPage, e.g. page 12 gives 12 and then -1, and -1 is also the initial
        // value meaning no request.
        data class RequestGotoPageAction(val page: Int) : EbookViewAction()
        data class PalmRejectionModeAction(val isPen: Boolean) : EbookViewAction()
        // Stores the info and then pulses bookmarkUpdated true then false; bookmarkInfo itself
        // keeps the new value.
        data class UpdateBookmarkInfoAction(val info: BookmarkInfo) : EbookViewAction()
        // Even with updated = false, the sequence ends with bookmarkUpdated false.
        data class BookmarkUpdatedAction(val updated : Boolean = true): EbookViewAction()
        data class SearchTextAction(val text: String) : EbookViewAction()
        data class SearchTextResultAction(val result: ArrayList<BaseEBookSideViewSearch.SearchResult>) : EbookViewAction()
        // The list reference is stored as given, and the state keeps that same ArrayList.
        data class UpdateMemoListAction(val list: ArrayList<BaseEBookSideViewMemo.MemoItem>) : EbookViewAction()
        // Pulses deleteMemoItem: the item is followed by MemoItem(0), the same value as the state
        // default.
        data class RequestDeleteMemoAction(val item: BaseEBookSideViewMemo.MemoItem) : EbookViewAction()
        data class UpdateOutlinesAction(val root : OutlineNode) : EbookViewAction()
        // Stores info permanently, then pulses toolbarInfoUpdateResId to toolTypeResId and back to
        // -1; with the default 0 the pulse is 0 then -1.
        data class UpdateToolbarInfoAction(val toolTypeResId: Int = 0, val info: ToolbarInfo) : EbookViewAction()
        // Pulses toolbarInfoUpdateResId without changing toolbarInfo.
        data class UpdateToolbarInfoResIdAction(val toolTypeResId: Int) : EbookViewAction()
        // With the defaults, this disables the scrap button; afterwards the state is reset to
        // resId -1 with enable true.
        data class EnableToolbarButtonAction(val toolTypeResId: Int = R.id.base_toolbar_scrap, val enable: Boolean = false) : EbookViewAction()
        data class SelectedToolbarIdAction(val id: Int) : EbookViewAction()
        // Pulses eraseAllInThisPage, which is false again after the action.
        data class EraseAllAction(val erase : Boolean = true) : EbookViewAction()
        // mutate does not pass the save flag on; it always emits saveToolbarInfo() with its
        // default.
        data class SaveToolbarInfoAction(val save : Boolean = true) : EbookViewAction()
        // Pulses eventClosePopupView, which ends as false after each action.
        data class EventClosePopupViewAction(val close : Boolean = true) : EbookViewAction()
        // Pulses eventUndo; whether undo is possible is kept separately in enableUndo through
        // UpdateUndoAction.
        data class UndoAction(val undo : Boolean = true) : EbookViewAction()
        // Pulses eventRedo; enableRedo is set separately by UpdateRedoAction.
        data class EventRedoAction(val redo : Boolean = true) : EbookViewAction()
        // Single mutation, so enableUndo keeps this value until the next UpdateUndoAction.
        data class UpdateUndoAction(val undoEnable : Boolean) : EbookViewAction()
        data class UpdateRedoAction(val redoEnable : Boolean) : EbookViewAction()
        // Design-A actions without an equivalent above: closing the reader (pulses closeRequested)
        // and the note view visibility of NOTE content.
        data class CloseAction(val close : Boolean = true) : EbookViewAction()
        // Single mutation; noteVisible keeps the value, unlike closeRequested, which is pulsed
        // back to false.
        data class SetNoteVisibleAction(val visible : Boolean) : EbookViewAction()
    }

    /**
     * Each mutation changes exactly the state fields named in reduce, except saveToolbarInfo,
     * which leaves the state as it is.
     */
    sealed class EbookViewMutation {
        /**
         * Emitted first by both click actions, so eventHashCode is already updated when eventId or
         * the repeat fields change.
         */
        data class eventClassHashCode(val eventHashCode: Int) : EbookViewMutation()
        /**
         * Also emitted with 0 to reset eventId after each click.
         */
        data class eventClick(val eventId: Int) : EbookViewMutation()
        /**
         * Emitted only when the id differs from eventIdSelected; it records the id as selected,
         * and nothing in mutate resets it to 0.
         */
        data class eventClickRepeat(val eventId: Int) : EbookViewMutation()
        /**
         * Emitted with the id when it equals eventIdSelected, and always emitted with 0 at the end
         * of a repeat action.
         */
        data class eventClickRepeated(val eventId: Int) : EbookViewMutation()
        data class checkBookmark(val checked: Boolean = false) : EbookViewMutation()
        data class subTitle(val subTitle: String) : EbookViewMutation()
        data class subEbookInfo(val ebookInfo: EbookInfo) : EbookViewMutation()
        data class setPage(val page: Int) : EbookViewMutation()
        data class setPageCount(val count: Int) : EbookViewMutation()
        data class pdfOpened(val open: Boolean) : EbookViewMutation()
        data class requestThumbnail(val reqeust: BasePDFView.MemoIconInfo) : EbookViewMutation()
        data class scrap(val bitmap: Bitmap?) : EbookViewMutation()
        data class requestGotoPage(val page: Int) : EbookViewMutation()
        data class palmRejectionMode(val isPen: Boolean) : EbookViewMutation()
        data class updateBookmarkInfo(val info: BookmarkInfo) : EbookViewMutation()
        data class bookmarkUpdated(val updated: Boolean): EbookViewMutation()
        data class searchText(val text: String) : EbookViewMutation()
        data class searchTextResult(val result: ArrayList<BaseEBookSideViewSearch.SearchResult>) : EbookViewMutation()
        data class updateMemoList(val list: ArrayList<BaseEBookSideViewMemo.MemoItem>) : EbookViewMutation()
        data class requestDeleteMemo(val item: BaseEBookSideViewMemo.MemoItem) : EbookViewMutation()
        data class updateOutlines(val root : OutlineNode) : EbookViewMutation()
        data class updateToolbarInfo(val info: ToolbarInfo) : EbookViewMutation()
        data class updateToolbarInfoResId(val toolTypeResId: Int) : EbookViewMutation()
        /**
         * Carries both the resource id and the flag, so one reduction updates
         * toolbarButtonEnableResId and toolbarButtonEnable together.
         */
        data class enableToolbarButtion(val toolTypeResId: Int, val enable: Boolean) : EbookViewMutation()
        data class selectedToolbarId(val toolTypeId: Int) : EbookViewMutation()
        data class eraseAll(val erase : Boolean) : EbookViewMutation()
        /**
         * reduce uses this mutation only to call save on the current toolbarInfo and returns the
         * same state object.
         */
        data class saveToolbarInfo(val save : Boolean = true) : EbookViewMutation()
        data class eventClosePopupView(val close : Boolean) : EbookViewMutation()
        data class eventUndo(val undo : Boolean) : EbookViewMutation()
        data class eventRedo(val redo : Boolean) : EbookViewMutation()
        data class updateUndo(val undoEnable : Boolean) : EbookViewMutation()
        data class updateRedo(val redoEnable : Boolean) : EbookViewMutation()
        /**
         * Emitted by CloseAction with its value and then with false.
         */
        data class closeRequested(val close : Boolean) : EbookViewMutation()
        data class noteVisible(val visible : Boolean) : EbookViewMutation()
    }

    /**
     * Fields set by one-shot signals go back to their defaults right after being set, so an
     * observer must react to the change itself rather than to a lasting value. Sentinels: -1 for
     * requestGotoPage and toolbarInfoUpdateResId, MemoItem(0) for deleteMemoItem, and 0 for the
     * click ids.
     */
    data class EbookViewState(
        val eventHashCode: Int = 0,
        val eventId: Int = 0,
        val eventIdSelected: Int = 0,
        val eventIdRepeated: Int = 0,
        val bmChecked: Boolean = false,
        val subTitle : String = "",
        val subEbookInfo: EbookInfo = EbookInfo(),
        val page : Int = 0,
        val pageCount : Int = 0,
        val pdfOpened : Boolean = false,
        val thumbnailRequest : BasePDFView.MemoIconInfo = BasePDFView.MemoIconInfo(),
        val scrapBitmap : Bitmap? = null,
        val requestGotoPage : Int = -1,
        val palmRejectionMode : Boolean = false,
        val bookmarkInfo : BookmarkInfo = BookmarkInfo(),
        val bookmarkUpdated : Boolean = false,
        val searchText : String = "",
        val searchTextResult : ArrayList<BaseEBookSideViewSearch.SearchResult> = arrayListOf(),
        val memoList : ArrayList<BaseEBookSideViewMemo.MemoItem> = arrayListOf(),
        val deleteMemoItem : BaseEBookSideViewMemo.MemoItem = BaseEBookSideViewMemo.MemoItem(0),
        val outlineRoot : OutlineNode = OutlineNode(null),
        val toolbarSelectedId : Int = 0,
        val toolbarInfo : ToolbarInfo = ToolbarInfo(),
        val toolbarInfoUpdateResId : Int = -1,
        val toolbarButtonEnableResId : Int = R.id.base_toolbar_scrap,
        val toolbarButtonEnable : Boolean = false,
        val eraseAllInThisPage : Boolean = false,
        val eventClosePopupView : Boolean = false,
        val eventUndo : Boolean = false,
        val eventRedo : Boolean = false,
        val enableUndo : Boolean = false,
        val enableRedo : Boolean = false,
        val closeRequested : Boolean = false,
        val noteVisible : Boolean = false
    )

    /**
     * Each branch wraps its mutations in Observable.concat, which emits them strictly in order, so
     * a reset value always follows its signal value. Example for EventClickRepeatAction(h, 5) with
     * eventIdSelected 0: hash h, eventIdSelected 5, eventIdRepeated 0; sending it again gives hash
     * h, eventIdRepeated 5, then eventIdRepeated 0. The branches that concat with
     * Observable.empty() emit a single mutation. The repeat branch decides on currentState when
     * mutate is called, so the result depends on which mutations have been reduced before that
     * call.
     */
    override fun mutate(action: EbookViewAction): Observable<EbookViewMutation> =
        when (action) {
            is EbookViewAction.EventClickAction -> Observable.concat(Observable.just(EbookViewMutation.eventClassHashCode(action.eventHashCode)), Observable.just(EbookViewMutation.eventClick(action.eventId)), Observable.just(EbookViewMutation.eventClick(0)))

            is EbookViewAction.EventClickRepeatAction -> Observable.concat(Observable.just(EbookViewMutation.eventClassHashCode(action.eventHashCode)),
                    if (currentState.eventIdSelected == action.eventId)
                        Observable.just(EbookViewMutation.eventClickRepeated(action.eventId))
                    else
                        Observable.just(EbookViewMutation.eventClickRepeat(action.eventId))
                    ,
                    Observable.just(EbookViewMutation.eventClickRepeated(0)))

            is EbookViewAction.CheckBookmarkAction -> Observable.concat(Observable.just(EbookViewMutation.checkBookmark(action.checked)), Observable.empty())

            is EbookViewAction.SubTitleAction -> Observable.concat(Observable.just(EbookViewMutation.subTitle(action.subTitle)), Observable.empty())

            is EbookViewAction.SubEbookInfoAction -> Observable.concat(Observable.just(EbookViewMutation.subEbookInfo(action.ebookInfo)), Observable.just(EbookViewMutation.subEbookInfo(EbookInfo())))

            is EbookViewAction.SetPageAction -> Observable.concat(Observable.just(EbookViewMutation.setPage(action.page)), Observable.empty())

            is EbookViewAction.SetPageCountAction -> Observable.concat(Observable.just(EbookViewMutation.setPageCount(action.count)), Observable.empty())

            is EbookViewAction.PdfOpenedAction -> Observable.concat(Observable.just(EbookViewMutation.pdfOpened(action.open)), Observable.just(EbookViewMutation.pdfOpened(false)))

            is EbookViewAction.RequestThumbnailAction -> Observable.concat(Observable.just(EbookViewMutation.requestThumbnail(action.reqeust)), Observable.empty())

            is EbookViewAction.ScrapAction -> Observable.concat(Observable.just(EbookViewMutation.scrap(action.bitmap)), Observable.empty())

            is EbookViewAction.PalmRejectionModeAction -> Observable.concat(Observable.just(EbookViewMutation.palmRejectionMode(action.isPen)), Observable.empty())

            is EbookViewAction.UpdateBookmarkInfoAction -> Observable.concat(Observable.just(EbookViewMutation.updateBookmarkInfo(action.info)), Observable.just(
                EbookViewMutation.bookmarkUpdated(true)), Observable.just(
                EbookViewMutation.bookmarkUpdated(false)))

            is EbookViewAction.BookmarkUpdatedAction -> Observable.concat(Observable.just(EbookViewMutation.bookmarkUpdated(action.updated)), Observable.just(
                EbookViewMutation.bookmarkUpdated(false)))

            is EbookViewAction.RequestGotoPageAction -> Observable.concat(Observable.just(EbookViewMutation.requestGotoPage(action.page)), Observable.just(
                EbookViewMutation.requestGotoPage(-1)))

            is EbookViewAction.SearchTextAction -> Observable.concat(Observable.just(EbookViewMutation.searchText(action.text)), Observable.empty())

            is EbookViewAction.SearchTextResultAction -> Observable.concat(Observable.just(EbookViewMutation.searchTextResult(action.result)), Observable.empty())

            is EbookViewAction.UpdateMemoListAction -> Observable.concat(Observable.just(EbookViewMutation.updateMemoList(action.list)), Observable.empty())

            is EbookViewAction.RequestDeleteMemoAction -> Observable.concat(Observable.just(
                EbookViewMutation.requestDeleteMemo(action.item)), Observable.just(
                EbookViewMutation.requestDeleteMemo(BaseEBookSideViewMemo.MemoItem(0))))

            is EbookViewAction.UpdateOutlinesAction -> Observable.concat(Observable.just(EbookViewMutation.updateOutlines(action.root)), Observable.empty())

            is EbookViewAction.UpdateToolbarInfoAction -> Observable.concat(Observable.just(EbookViewMutation.updateToolbarInfo(action.info)), Observable.just(
                EbookViewMutation.updateToolbarInfoResId(action.toolTypeResId)), Observable.just(
                EbookViewMutation.updateToolbarInfoResId(-1)))

            is EbookViewAction.UpdateToolbarInfoResIdAction -> Observable.concat(Observable.just(
                EbookViewMutation.updateToolbarInfoResId(action.toolTypeResId)), Observable.just(
                EbookViewMutation.updateToolbarInfoResId(-1)))

            is EbookViewAction.EnableToolbarButtonAction -> Observable.concat(Observable.just(
                EbookViewMutation.enableToolbarButtion(action.toolTypeResId, action.enable)), Observable.just(
                EbookViewMutation.enableToolbarButtion(-1, true)))

            is EbookViewAction.SelectedToolbarIdAction -> Observable.concat(Observable.just(
                EbookViewMutation.selectedToolbarId(action.id)), Observable.empty())

            is EbookViewAction.EraseAllAction -> Observable.concat(Observable.just(
                EbookViewMutation.eraseAll(action.erase)), Observable.just(
                EbookViewMutation.eraseAll(false)))

            is EbookViewAction.SaveToolbarInfoAction -> Observable.concat(Observable.just(
                EbookViewMutation.saveToolbarInfo()), Observable.empty())

            is EbookViewAction.EventClosePopupViewAction -> Observable.concat(Observable.just(
                EbookViewMutation.eventClosePopupView(action.close)), Observable.just(
                EbookViewMutation.eventClosePopupView(false)))

            is EbookViewAction.UndoAction -> Observable.concat(Observable.just(
                EbookViewMutation.eventUndo(action.undo)), Observable.just(
                EbookViewMutation.eventUndo(false)))

            is EbookViewAction.EventRedoAction -> Observable.concat(Observable.just(
                EbookViewMutation.eventRedo(action.redo)), Observable.just(
                EbookViewMutation.eventRedo(false)))

            is EbookViewAction.UpdateUndoAction -> Observable.concat(Observable.just(
                EbookViewMutation.updateUndo(action.undoEnable)), Observable.empty())

            is EbookViewAction.UpdateRedoAction -> Observable.concat(Observable.just(
                EbookViewMutation.updateRedo(action.redoEnable)), Observable.empty())

            is EbookViewAction.CloseAction -> Observable.concat(Observable.just(
                EbookViewMutation.closeRequested(action.close)), Observable.just(
                EbookViewMutation.closeRequested(false)))

            is EbookViewAction.SetNoteVisibleAction -> Observable.concat(Observable.just(
                EbookViewMutation.noteVisible(action.visible)), Observable.empty())
        }

    /**
     * Every branch except scrap and saveToolbarInfo is a pure copy. In the scrap branch, the
     * bitmap is recycled from currentState rather than from the state argument.
     */
    override fun reduce(state: EbookViewState, mutation: EbookViewMutation): EbookViewState =
        when (mutation) {
            is EbookViewMutation.eventClassHashCode -> state.copy(eventHashCode = mutation.eventHashCode)
            is EbookViewMutation.eventClick -> state.copy(eventId = mutation.eventId)
            is EbookViewMutation.eventClickRepeat -> state.copy(eventIdSelected = mutation.eventId)
            is EbookViewMutation.eventClickRepeated -> state.copy(eventIdRepeated = mutation.eventId)
            is EbookViewMutation.checkBookmark -> state.copy(bmChecked = mutation.checked)
            is EbookViewMutation.subTitle -> state.copy(subTitle = mutation.subTitle)
            is EbookViewMutation.subEbookInfo -> state.copy(subEbookInfo = mutation.ebookInfo)
            is EbookViewMutation.setPage -> state.copy(page = mutation.page)
            is EbookViewMutation.setPageCount -> state.copy(pageCount = mutation.count)
            is EbookViewMutation.pdfOpened -> state.copy(pdfOpened = mutation.open)
            is EbookViewMutation.requestThumbnail -> state.copy(thumbnailRequest = mutation.reqeust)
            is EbookViewMutation.scrap -> {
                // Free the previous scrap bitmap before it is replaced
                if(currentState.scrapBitmap != null)
                    // Checking isRecycled prevents a second recycle of the same bitmap if an
                    // earlier scrap already freed it.
                    if(!currentState.scrapBitmap!!.isRecycled) {
                        // After this, any observer still holding the old bitmap must not draw it,
                        // because Android throws when a recycled bitmap is drawn.
                        currentState.scrapBitmap!!.recycle()
                    }
                // The new bitmap, possibly null, is stored as is and will itself be recycled when
                // the next scrap mutation arrives.
                state.copy(scrapBitmap = mutation.bitmap)
            }
            is EbookViewMutation.requestGotoPage -> state.copy(requestGotoPage = mutation.page)
            is EbookViewMutation.palmRejectionMode -> state.copy(palmRejectionMode = mutation.isPen)
            is EbookViewMutation.updateBookmarkInfo -> state.copy(bookmarkInfo = mutation.info)
            is EbookViewMutation.bookmarkUpdated -> state.copy(bookmarkUpdated = mutation.updated)
            is EbookViewMutation.searchText -> state.copy(searchText = mutation.text)
            is EbookViewMutation.searchTextResult -> state.copy(searchTextResult = mutation.result)
            is EbookViewMutation.updateMemoList -> state.copy(memoList = mutation.list)
            is EbookViewMutation.requestDeleteMemo -> state.copy(deleteMemoItem = mutation.item)
            is EbookViewMutation.updateOutlines -> state.copy(outlineRoot = mutation.root)
            is EbookViewMutation.updateToolbarInfo -> state.copy(toolbarInfo = mutation.info)
            is EbookViewMutation.updateToolbarInfoResId -> state.copy(toolbarInfoUpdateResId = mutation.toolTypeResId)
            is EbookViewMutation.enableToolbarButtion -> state.copy(toolbarButtonEnableResId = mutation.toolTypeResId, toolbarButtonEnable = mutation.enable)
            is EbookViewMutation.selectedToolbarId -> state.copy(toolbarSelectedId = mutation.toolTypeId)
            is EbookViewMutation.eraseAll -> state.copy(eraseAllInThisPage = mutation.erase)
            is EbookViewMutation.saveToolbarInfo -> {state.toolbarInfo.save();state}
            is EbookViewMutation.eventClosePopupView -> state.copy(eventClosePopupView = mutation.close)
            is EbookViewMutation.eventUndo -> state.copy(eventUndo = mutation.undo)
            is EbookViewMutation.eventRedo -> state.copy(eventRedo = mutation.redo)
            is EbookViewMutation.updateUndo -> state.copy(enableUndo = mutation.undoEnable)
            is EbookViewMutation.updateRedo -> state.copy(enableRedo = mutation.redoEnable)
            is EbookViewMutation.closeRequested -> state.copy(closeRequested = mutation.close)
            is EbookViewMutation.noteVisible -> state.copy(noteVisible = mutation.visible)
        }

}
