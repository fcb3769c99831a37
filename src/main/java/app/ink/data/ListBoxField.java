package app.ink.data;

import java.util.List;

import udk.android.reader.pdf.PDF;

/**
 * Reports its type as "ListField", not the class name; match on this string, not the class.
 */
public final class ListBoxField extends ChoiceField {

    /**
     * Instantiates a new list box field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     * @param options           the options
     * @param flags             the flags
     */
    public ListBoxField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue, List<FieldOption> options, int flags) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue, options, flags);
    }

    @Override
    public final String getTypeName() {
        return "ListField";
    }
}
