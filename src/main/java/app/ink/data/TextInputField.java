package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * password, multiline, comb and maxLength are not set by the constructor. They stay false and 0
 * until assigned.
 */
public final class TextInputField extends FormField {

    /**
     * The password.
     */
    public boolean password;

    /**
     * The multiline.
     */
    public boolean multiline;

    /**
     * The comb.
     */
    public boolean comb;

    /**
     * The max length.
     */
    public int maxLength;

    /**
     * Instantiates a new text field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public TextInputField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }

    @Override
    public final String getTypeName() {
        return "TextField";
    }
}
