package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Reports its type as "SignField", not the class name; match on this string.
 */
public final class SignatureField extends FormField {

    /**
     * Instantiates a new signature field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public SignatureField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }

    @Override
    public final String getTypeName() {
        return "SignField";
    }
}
