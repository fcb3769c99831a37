package app.ink.data;

import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;

/**
 * Plain holder; every member stays null until a caller assigns it.
 */
public final class FieldInfo {

    /**
     * The field.
     */
    public FormField field;

    /**
     * The annotation.
     */
    public Annotation annotation;

    /**
     * The name.
     */
    public String name;

    /**
     * The children.
     */
    public List<FormField> children;
}
