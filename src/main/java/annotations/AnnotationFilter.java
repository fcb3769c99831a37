package annotations;

import udk.android.reader.pdf.annotation.AnnotationBase;

/** Picks annotations (by author, by name ...); AnnotationManager.setFilter keeps one. */
public interface AnnotationFilter {
    boolean accept(AnnotationBase annotation);
}
