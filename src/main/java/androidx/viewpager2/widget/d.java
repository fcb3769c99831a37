package androidx.viewpager2.widget;

import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;

/** An annotation event: a is the annotation, b the annotations of a batch, c the one before. */
public final class d {
    public Annotation a;
    public List b;
    public Annotation c;
}
