/*
 * Annotation filter that keeps annotations whose author is one of the given names, or keeps every
 * annotation when the array is null.
 */
package annotation.render;

import annotations.AnnotationFilter;
import udk.android.reader.pdf.annotation.AnnotationBase;
import udk.android.reader.pdf.annotation.AnnotationManager;

import common.CollectionHelper;

public final class StringArrayFilter implements AnnotationFilter {
    public final AnnotationManager annotationSource;
    public final String[] values;

    public StringArrayFilter(AnnotationManager annotationManager, String[] strArr) {
        this.annotationSource = annotationManager;
        this.values = strArr;
    }

    @Override 
    public boolean accept(AnnotationBase annotationBase) {
        // The author is part of the detail data, so annotations without details are loaded through
        // the manager before the check.
        if (!annotationBase.detailLoaded) {
            this.annotationSource.loadAnnotationDetail(annotationBase);
        }
        return this.values == null || CollectionHelper.contains(annotationBase.author, this.values);
    }
}
