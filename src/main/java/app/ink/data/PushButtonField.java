package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Reports its type as "PushButtonField"; it adds no state beyond the button base.
 */
public final class PushButtonField extends ButtonField {

    /**
     * Instantiates a new push button field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public PushButtonField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }

    @Override
    public final String getTypeName() {
        return "PushButtonField";
    }
}
