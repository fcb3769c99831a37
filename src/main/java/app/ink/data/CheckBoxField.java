package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Reports its type as "CheckField", not the class name; match on that string.
 */
public final class CheckBoxField extends ButtonField {

    /**
     * Instantiates a new check box field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public CheckBoxField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }

    @Override
    public final String getTypeName() {
        return "CheckField";
    }
}
