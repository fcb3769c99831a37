package androidx.navigation

/**
 * An undo/redo record chain. Each record added by [a] puts two nodes in a row, its undo step and
 * then its redo step, under one key of its own; the current node is the last step applied. The
 * owner walks the chain (see PdfReactor): stepping back to the undo node of the record runs its
 * undo, stepping forward to the redo node runs its redo, each through [b].
 *
 * @param b applies a step: called with the record's key and the step's data.
 * @param e told, after each change, whether an undo and a redo can be made.
 */
open class g_2(
    @JvmField val b: (String, Any) -> Unit,
    private val e: (Boolean, Boolean) -> Unit
) {
    class Entry(@JvmField val annot: String, @JvmField val data: Any)

    class Node(@JvmField var entry: Entry?) {
        @JvmField var prev: Node? = null
        @JvmField var next: Node? = null
    }

    /** The chain: its first node, the current node and the current node's position (1-based). */
    class Stack {
        @JvmField var root: Node? = null
        @JvmField var current: Node? = null
        @JvmField var size: Int = 0
    }

    @JvmField val d = Stack()

    private var serial = 0

    /**
     * Records a change made just now: [undo] takes it back, [redo] makes it again. Records undone
     * before it are dropped.
     */
    fun a(undo: Any, redo: Any, desc: String) {
        val key = "$desc #${++serial}"
        val undoNode = Node(Entry(key, undo))
        val redoNode = Node(Entry(key, redo))
        undoNode.next = redoNode
        redoNode.prev = undoNode
        var current = d.current
        // After an undo the current node is a record's undo step (its previous node belongs to
        // another record): that record is no longer applied, so the new record follows the step
        // before it and the undone records are dropped.
        if (current != null && current.prev?.entry?.annot != current.entry?.annot) {
            current = current.prev
            d.size--
        }
        if (current == null) {
            d.root = undoNode
            d.size = 0
        } else {
            current.next = undoNode
            undoNode.prev = current
        }
        d.current = redoNode
        d.size += 2
        d()
    }

    /** Whether there is a step to undo (a node before the current one). */
    fun c(): Boolean = d.current?.prev != null

    /** Whether there is a step to redo (a node after the current one). */
    fun b(): Boolean = d.current?.next != null

    /** Tells the listener whether an undo and a redo can be made. */
    fun d() {
        e(c(), b())
    }
}
