/*
 * Outline tree node with a title, flags and links to its parent and children.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

public final class OutlineNode extends IntPair {
    public String title;
    public boolean expanded;
    public boolean loaded;
    public OutlineNode parent;
    public ArrayList children;

    public OutlineNode(OutlineNode parent) {
        this.parent = parent;
    }

    /**
     * The root is -1, so its children are level 0.
     */
    public int getLevel() {
        return parent == null ? -1 : parent.getLevel() + 1;
    }

    /**
     * Built from the root down: the second child of the root's first child gives [0, 1].
     */
    public List<Integer> getIndexPath() {
        List<Integer> path;
        if (parent == null) {
            path = new ArrayList<Integer>();
        } else {
            path = parent.getIndexPath();
            path.add(parent.children.indexOf(this));
        }
        return path;
    }
}
