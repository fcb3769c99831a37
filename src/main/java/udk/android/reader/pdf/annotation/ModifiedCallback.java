package udk.android.reader.pdf.annotation;

/** What changed on an annotation, sent to the annotation listeners. */
public final class ModifiedCallback {

    public enum ModifiedCallbackType { ANNOT_CONTENTS, ANNOT_BOUNDS, ANNOT_PATHS }

    public Annotation annotation;
    public ModifiedCallbackType type;
    /** Before the change: the paths (ANNOT_PATHS) or the rect (ANNOT_BOUNDS) the annotation had. */
    public java.util.List<double[]> oldPaths;
    public double[] oldBounds;
}
