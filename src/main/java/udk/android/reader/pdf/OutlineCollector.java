/*
 * Flattens the visible part of an outline tree into a list and fetches children through the PDF
 * when needed. It registers itself as a status listener whose callbacks do nothing.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;

public final class OutlineCollector implements PdfStatusListener {
    public PDF pdf;

    public OutlineCollector(PDF pdf) {
        this.pdf = pdf;
        pdf.addListener(this);
    }

    /**
     * Works depth-first with each parent before its children. The root, which has no parent, is
     * left out, and collapsed nodes hide their subtree. A root with A (expanded, child A1) and B
     * (collapsed) gives [A, A1, B].
     */
    public void collectOutline(ArrayList<OutlineNode> list, OutlineNode outline) {
        if (outline.parent != null) list.add(outline);
        if (outline.expanded) {
            if (outline.expanded && outline.children == null)
                pdf.lookupOutlineKidsSL(outline);

            for (OutlineNode n1 : (ArrayList<OutlineNode>) outline.children) collectOutline(list, n1);
        }
    }

    @Override public void onStatusChanging(final PdfStatusEvent result) {}
    @Override public void onStatusChanged(final PdfStatusEvent result) {}
    @Override public void onOpen(final PdfStatusEvent result) {}
    @Override public void onMemoryLack(final PdfStatusEvent result) {}
    @Override public void onClose(final PdfStatusEvent result) {}
    @Override public void onPDFReady(final PdfStatusEvent result) {}
}
