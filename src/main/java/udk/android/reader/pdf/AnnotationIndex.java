/*
 * Sorts annotations into per-kind lists and one combined list, and drops kinds the filter rejects.
 * The masks are bits parsed from binary text, 1, 2, 4 and 8, so ALL_MASK is 15. Each branch of
 * addAnnotation passes filter and one of the masks to the same check. The per-kind lists start
 * null and are created on first add, while all exists from construction. Both mutators are
 * synchronized, so calls from several threads run one at a time.
 */
package udk.android.reader.pdf;

import annotation.render.BaseAnnotation;
import annotationtypes.DrawingAnnotation;
import annotationtypes.FigureAnnotation;
import annotationtypes.StampAnnotation;

import java.util.ArrayList;

import udk.android.reader.pdf.annotation.Annotation;

public final class AnnotationIndex {
    public static final int MARKUP_MASK = Integer.valueOf("0001", 2);
    public static final int SHAPE_MASK = Integer.valueOf("0010", 2);
    public static final int TEXT_MASK = Integer.valueOf("0100", 2);
    public static final int OTHER_MASK = Integer.valueOf("1000", 2);
    public static final int ALL_MASK = MARKUP_MASK | SHAPE_MASK | TEXT_MASK | OTHER_MASK;
    public int filter;

    public ArrayList all;
    public ArrayList drawings;
    public ArrayList textNotes;
    public ArrayList stamps;
    public ArrayList shapes;
    public ArrayList others;

    public AnnotationIndex(int filter) {
        this.filter = filter;

        all = new ArrayList<>();
    }

    /**
     * The instanceof tests run in order, and the first match picks the list. A rejected annotation
     * returns before all.add, so all holds only admitted ones. FigureAnnotation has no filter
     * check. Adding one annotation twice stores it twice.
     */
    public synchronized void addAnnotation(Annotation anAnnot) {
        if (anAnnot instanceof BaseAnnotation) {
            if (!kotlinx.coroutines.flow.d0_2.f(filter, MARKUP_MASK)) return;

            if (textNotes == null) textNotes = new ArrayList();
            ((ArrayList<BaseAnnotation>) textNotes).add((BaseAnnotation) anAnnot);

        } else if (anAnnot instanceof StampAnnotation) {
            if (!kotlinx.coroutines.flow.d0_2.f(filter, SHAPE_MASK)) return;

            if (stamps == null) stamps = new ArrayList();
            ((ArrayList<StampAnnotation>) stamps).add((StampAnnotation) anAnnot);

        } else if (anAnnot instanceof DrawingAnnotation) {
            if (!kotlinx.coroutines.flow.d0_2.f(filter, TEXT_MASK)) return;

            if (drawings == null) drawings = new ArrayList();
            ((ArrayList<DrawingAnnotation>) drawings).add((DrawingAnnotation) anAnnot);

        } else if (anAnnot instanceof FigureAnnotation) {
            if (shapes == null) shapes = new ArrayList();
            ((ArrayList<FigureAnnotation>) shapes).add((FigureAnnotation) anAnnot);

        } else {
            if (!kotlinx.coroutines.flow.d0_2.f(filter, OTHER_MASK)) return;

            if (others == null) others = new ArrayList();
            others.add(anAnnot);
        }

        all.add(anAnnot);
    }

    /**
     * Tries every existing list because the caller need not know the kind. ArrayList.remove drops
     * one equal occurrence and ignores absent ones.
     */
    public synchronized void removeAnnotation(Annotation anAnnot) {
        all.remove(anAnnot);
        if (textNotes != null) textNotes.remove(anAnnot);
        if (stamps != null) stamps.remove(anAnnot);
        if (drawings != null) drawings.remove(anAnnot);
        if (shapes != null) shapes.remove(anAnnot);
        if (others != null) others.remove(anAnnot);
    }
}
