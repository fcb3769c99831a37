/*
 * Turns annotation, page and undo/redo actions into mutations, and in reduce records each edit as
 * a pair of tasks in undoManager, then reports undoManager.c() (and after undo, redo or clear,
 * undoManager.b()) to parentReactor. Every action maps to exactly one mutation. reduce changes the
 * incoming State in place and returns a copy. Undo and Redo move the current node of
 * undoManager.d, invoke undoManager.b on the chosen entry and raise isUndo or isRedo. The next
 * create, delete or page-change mutation clears that flag through consumeFlag and is not recorded.
 */
package kr.co.obdafen.ebook.common

import annotation.render.StampAnnotation
import io.reactivex.rxjava3.core.Observable
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.PageJumpTask
import kr.co.obdafen.ebook.data.RedoAnnotationTask
import kr.co.obdafen.ebook.data.RedoPointsTask
import kr.co.obdafen.ebook.data.UiTask
import kr.co.obdafen.ebook.data.UndoAnnotationTask
import kr.co.obdafen.ebook.data.Urm
import kr.co.obdafen.ebook.reactorkit.Reactor
import udk.android.reader.pdf.annotation.Annotation
import undo.CreateAnnotationTask
import undo.RestoreAnnotationTask

/**
 * Keeps one Urm per reactor, so the recorded history lasts as long as this instance and is shared
 * by every mutation it reduces.
 */
class PdfReactor : Reactor<PdfReactor.Action, PdfReactor.Mutation, PdfReactor.State> {
    /**
     * When this is null, reduce still records steps but sends no UpdateUndoAction or
     * UpdateRedoAction.
     */
    var parentReactor: EbookViewReactor? = null

    /**
     * Clears at most one flag per call, checking isUndo before isRedo, and returns whether it
     * cleared one. With both set, the first call clears isUndo and the second clears isRedo. It
     * changes the passed state itself, so a caller that then returns state.copy() hands on the
     * cleared flag.
     */
    fun consumeFlag(st: State): Boolean {
        return when {
            st.isUndo -> {
                st.isUndo = false
                true
            }
            st.isRedo -> {
                st.isRedo = false
                true
            }
            else -> false
        }
    }
    val undoManager = Urm()
    var records = HashMap<Int, Annotation>()
    override var initialState: State = State()


    sealed class Action {

        data class PathsModified(
            val annot: Annotation,
            val newPaths: List<DoubleArray>,
            val oldPaths: List<DoubleArray>
        ) : Action()

        data class BoundsModified(
            val annot: Annotation,
            val newBounds: DoubleArray,
            val oldBounds: DoubleArray
        ) : Action()

        data class AnnotationAdded(val annot: Annotation) : Action()
        data class AnnotationChanged(val annot: Annotation) : Action()
        data class PdfStateChanged(val pageNo: Int) : Action()

        data class doingRest(val reset: Boolean = false) : Action()
        data class Undo(val undo: Boolean = true) : Action()
        data class Redo(val redo: Boolean = true) : Action()

        data class ClearUndoAction(val clear: Boolean = true) : Action()
    }

    sealed class Mutation {
        data class annotPaths(
            val annot: Annotation,
            val newPaths: List<DoubleArray>,
            val oldPaths: List<DoubleArray>
        ) : Mutation()

        data class annotBounds(
            val annot: Annotation,
            val newBounds: DoubleArray,
            val oldBounds: DoubleArray
        ) : Mutation()

        data class annotCreate(val annot: Annotation) : Mutation()
        data class annotDelete(val annot: Annotation) : Mutation()
        data class pageChanged(val pageNo: Int) : Mutation()

        data class doingRest(val reset: Boolean = false) : Mutation()

        data class doUndo(val undo: Boolean) : Mutation()
        data class doRedo(val redo: Boolean) : Mutation()

        data class clearUndo(val clear: Boolean) : Mutation()
    }

    /**
     * Fields are var because reduce and consumeFlag write to the received instance before copying
     * it; a flag set during one reduce stays set in the returned copy until consumeFlag or a
     * failed Undo or Redo clears it.
     */
    data class State(
        var currentPageNo: Int = 0,
        var isUndo: Boolean = false,
        var isRedo: Boolean = false
    )

    /**
     * Each action becomes one mutation carrying the same values, except doingRest, whose reset
     * value is dropped and replaced by the default false.
     */
    override fun mutate(action: Action): Observable<Mutation> {
        val mutation =
            when (action) {
                is Action.PathsModified -> Mutation.annotPaths(
                    action.annot,
                    action.newPaths,
                    action.oldPaths
                )

                is Action.BoundsModified -> Mutation.annotBounds(
                    action.annot,
                    action.newBounds,
                    action.oldBounds
                )

                is Action.AnnotationAdded -> Mutation.annotCreate(action.annot)
                is Action.AnnotationChanged -> Mutation.annotDelete(action.annot)
                is Action.PdfStateChanged -> Mutation.pageChanged(action.pageNo)
                is Action.doingRest -> Mutation.doingRest()

                is Action.Undo -> Mutation.doUndo(action.undo)
                is Action.Redo -> Mutation.doRedo(action.redo)
                is Action.ClearUndoAction -> Mutation.clearUndo(action.clear)

            }
        /**
         * Concatenating with an empty Observable still emits exactly the one mutation and then
         * completes.
         */
        return Observable.concat(
            Observable.just(mutation),
            Observable.empty()
        )
    }

    override fun reduce(state: State, mutation: Mutation): State {
        when (mutation) {
            is Mutation.annotPaths -> {
                val annot = mutation.annot
                val newPaths = mutation.newPaths
                val oldPaths = mutation.oldPaths

                // Only the paths and bounds branches increment Urm.counter; the create, delete and
                // page branches leave it unchanged.
                Urm.counter++
                undoManager.a(
                    RedoPointsTask(annot, undoManager, oldPaths),
                    RedoPointsTask(annot, undoManager, newPaths),
                    "Undo Paths ${annot.getBounds(1.0f)}"
                )
                parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
            }

            is Mutation.annotBounds -> {
                val annot = mutation.annot
                val newBounds = mutation.newBounds
                val oldBounds = mutation.oldBounds

                Urm.counter++
                undoManager.a(
                    UndoAnnotationTask(annot, oldBounds, undoManager),
                    RedoAnnotationTask(annot, newBounds, undoManager),
                    "Undo Bounds ${annot.getBounds(1.0f)}"
                )
                parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
            }

            is Mutation.annotCreate  -> {
               // Skips recording once after an Undo or Redo has set a flag, returning a copy in
               // which that flag is now false.
               if (consumeFlag(state)) {
                   return state.copy()
               }
                val annot = mutation.annot
                // Only stamp annotations have their bitmap saved before the step is recorded;
                // other types go straight to recording.
                if (annot is StampAnnotation) {
                     DataUtils.saveBitmapAsJpg(annot)
                }
                // The label uses the annotation's name, so two steps on annotations with the same
                // name get the same label.
                undoManager.a(
                    TaskRunnable2(2, undoManager, annot),
                    CreateAnnotationTask(2, undoManager, annot),
                    "Undo Create ${annot.name}"
                )
                parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
            }

            is Mutation.annotDelete -> {
                // Same one-time skip as in annotCreate, so only one pending flag is cleared per
                // event.
                if (consumeFlag(state)) {
                    return state.copy()
                }
                val annot = mutation.annot
                if (annot is StampAnnotation) {
                    DataUtils.saveBitmapAsJpg(annot)
                }
                undoManager.a(
                    RestoreAnnotationTask(1, undoManager, annot),
                    TaskRunnable(3, undoManager, annot),
                    "Undo Delete ${annot.name}"
                )
                parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
            }

            is Mutation.pageChanged -> {

                val beforePageNo = state.currentPageNo
                val afterPageNo = mutation.pageNo
                // The page is updated before the flag check, so even a skipped event after Undo or
                // Redo still moves currentPageNo.
                state.currentPageNo = afterPageNo

                if (consumeFlag(state)) {
                    return state.copy()
                }

                // Zero is the starting page in State, so the first page report only stores the
                // page. Example: 0 to 5 records nothing; 5 to 8 records PageJumpTask with 5 and
                // UiTask with 8.
                if (beforePageNo != 0) {
                    if (beforePageNo != afterPageNo) {
                        undoManager.a(
                            PageJumpTask(undoManager, beforePageNo),
                            UiTask(afterPageNo, 0, undoManager),
                            "Undo PageChange"
                        )
                    }
                    // Sent even when the page did not change, for example 8 to 8, which records
                    // nothing.
                    parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
                }
            }

            is Mutation.doingRest -> {
                // The boolean result is ignored; this only clears one pending flag so the next
                // event is recorded normally.
                consumeFlag(state)
            }

            is Mutation.doUndo -> {
                val flag = mutation.undo
                // When undo is false or undoManager.c() is false, the else branch clears isUndo
                // and nothing in the history moves.
                if (flag && undoManager.c()){
                    state.isUndo = flag
                    val stack = undoManager.d
                    val current = stack.current!!
                    // c() returned true, so there is an earlier node; a redo step always follows its own undo step.
                    val prevNode = current.prev ?: throw NoSuchElementException()
                    stack.current = prevNode
                    // Size falls by one per node stepped back. Example: with size 4, a matching
                    // annot leaves 3, and a different annot steps once more to 2.
                    stack.size--
                    // 대상이 다른 기록이면 한 칸 더 되돌린다.
                    val target = if (current.entry!!.annot == prevNode.entry!!.annot) {
                        prevNode
                    } else {
                        val beforeNode = prevNode.prev ?: throw NoSuchElementException()
                        stack.size--
                        stack.current = beforeNode
                        beforeNode
                    }
                    val entry = target.entry!!
                    // The chosen entry's annot and data are passed to undoManager.b before
                    // undoManager.d() is called and both button states are sent.
                    undoManager.b.invoke(entry.annot, entry.data)
                    undoManager.d()
                    parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
                    parentReactor?.action?.accept(EbookViewAction.UpdateRedoAction(undoManager.b()))
                    // Returns with isUndo still true, so the next create, delete or page-change
                    // mutation is skipped rather than recorded.
                    return state.copy()
                }else{
                    state.isUndo = false
                }
            }
            is Mutation.doRedo -> {
                val flag = mutation.redo
                // When redo is false or undoManager.b() is false, the else branch clears isRedo
                // and the current node stays put.
                if (flag && undoManager.b()) {
                    state.isRedo = flag
                    val stack = undoManager.d
                    val current = stack.current!!
                    // b() returned true, so there is a later node; an undo step is always followed by its redo step.
                    val nextNode = current.next ?: throw NoSuchElementException()
                    stack.current = nextNode
                    // Mirrors Undo: size grows by one per node stepped forward, so one or two
                    // steps are taken depending on whether the annot matches.
                    stack.size++
                    // 대상이 다른 기록이면 한 칸 더 다시 실행한다.
                    val target = if (current.entry!!.annot == nextNode.entry!!.annot) {
                        nextNode
                    } else {
                        val afterNode = nextNode.next ?: throw NoSuchElementException()
                        stack.size++
                        stack.current = afterNode
                        afterNode
                    }
                    val entry = target.entry!!
                    undoManager.b.invoke(entry.annot, entry.data)
                    undoManager.d()
                    parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
                    parentReactor?.action?.accept(EbookViewAction.UpdateRedoAction(undoManager.b()))
                    // Keeps isRedo set for the copy, so consumeFlag skips one later create, delete
                    // or page-change mutation.
                    return state.copy()
                }else{
                    state.isRedo = false
                }
            }

            is Mutation.clearUndo -> {
                // Root, current and size are reset together, and only then is undoManager.d()
                // called and both states reported.
                undoManager.d.root = null
                undoManager.d.current = null
                undoManager.d.size = 0
                undoManager.d()

                parentReactor?.action?.accept(EbookViewAction.UpdateUndoAction(undoManager.c()))
                parentReactor?.action?.accept(EbookViewAction.UpdateRedoAction(undoManager.b()))
            }

        }
        return state.copy()	// 강제로 새객체를 넘긴다.
    }
}
