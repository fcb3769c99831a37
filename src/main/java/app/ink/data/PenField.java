package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Reports its type as "PenField"; it adds no state beyond the base form field.
 */
public final class PenField extends FormField {

    /**
     * Instantiates a new pen field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public PenField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }

    @Override
    public final String getTypeName() {
        return "PenField";
    }
}
