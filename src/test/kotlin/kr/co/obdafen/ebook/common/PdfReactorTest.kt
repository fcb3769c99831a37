/*
 * Feeds page changes to PdfReactor and checks that they become an undo/redo chain. The undo and
 * redo flags are published into the parent EbookViewReactor's state. A replayed undo or redo is
 * followed by the page report the library would send back, and that report must not add a new
 * step.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.PageJumpTask
import kr.co.obdafen.ebook.data.UiTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PdfReactorTest {
    /**
     * The parent reactor must be set, because the toolbar's undo/redo flags are read from its
     * state.
     */
    private val reactor = PdfReactor().also { it.parentReactor = EbookViewReactor() }
    /**
     * A getter, so each assertion reads the parent's current state.
     */
    private val toolbar get() = reactor.parentReactor!!.currentState

    /** The step the chain stands on, as the page it moves to. */
    private fun currentPage(): Int = when (val step = reactor.undoManager.d.current!!.entry!!.data) {
        is PageJumpTask -> step.page
        is UiTask -> step.value
        else -> error("unexpected step $step")
    }

    /** An undo/redo replay moves the page; the library reports it back, which records nothing. */
    private fun replay(action: PdfReactor.Action) {
        // Sends undo or redo, then echoes the page the chain now stands on, as the library reports
        // a page move.
        reactor.action.accept(action)
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(currentPage()))
    }

    @Test
    fun pageJumpsAreUndoneAndRedoneAndTheToolbarFollows() {
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(1))
        // Going from 1 to 4 records one jump, which enables undo.
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(4))
        assertTrue(toolbar.enableUndo)

        // Undoing the only jump returns to page 1, leaving nothing more to undo and one step to
        // redo.
        replay(PdfReactor.Action.Undo())
        assertEquals(1, currentPage())
        assertFalse(toolbar.enableUndo)
        assertTrue(toolbar.enableRedo)

        replay(PdfReactor.Action.Redo())
        assertEquals(4, currentPage())
        assertTrue(toolbar.enableUndo)
        assertFalse(toolbar.enableRedo)
    }

    @Test
    fun aJumpMadeAfterAnUndoReplacesTheUndoneOne() {
        // Jumps 1→2 and 2→3 are recorded.
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(1))
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(2))
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(3))
        // Undo returns to page 2.
        replay(PdfReactor.Action.Undo())
        // The new jump 2→5 is recorded at that point instead of the undone 2→3.
        reactor.action.accept(PdfReactor.Action.PdfStateChanged(5))

        replay(PdfReactor.Action.Undo())
        assertEquals(2, currentPage())
        // The jump 2 -> 3 was undone and replaced, so the next undo goes back to page 1.
        replay(PdfReactor.Action.Undo())
        assertEquals(1, currentPage())
        assertFalse(reactor.undoManager.c())
    }
}
