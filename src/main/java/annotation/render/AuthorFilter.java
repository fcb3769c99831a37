/*
 * Annotation filter that keeps annotations whose author equals the given name exactly, or keeps
 * every annotation when the name is null.
 */
package annotation.render;

import annotations.AnnotationFilter;
import udk.android.reader.pdf.annotation.AnnotationBase;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class AuthorFilter implements AnnotationFilter {
    public final AnnotationManager annotationSource;
    public final String author;

    public AuthorFilter(AnnotationManager annotationManager, String str) {
        this.annotationSource = annotationManager;
        this.author = str;
    }

    @Override
    public boolean accept(AnnotationBase annotationBase) {
        // The author is part of the detail data, so accept may trigger a detail load through the
        // manager before comparing.
        if (!annotationBase.detailLoaded) {
            this.annotationSource.loadAnnotationDetail(annotationBase);
        }
        return this.author == null || this.author.equals(annotationBase.author);
    }
}
