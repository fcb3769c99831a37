package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Common base for check box, push button and radio button fields; it adds nothing of its own.
 */
public abstract class ButtonField extends FormField {

    /**
     * Instantiates a new button field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     */
    public ButtonField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
    }
}
