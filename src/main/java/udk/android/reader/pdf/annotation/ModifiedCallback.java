package udk.android.reader.pdf.annotation;

/** What changed on an annotation, sent to the annotation listeners. */
public final class ModifiedCallback {

    public enum ModifiedCallbackType { ANNOT_CONTENTS, ANNOT_BOUNDS, ANNOT_PATHS }

    public Annotation annotation;
    public ModifiedCallbackType type;
}
