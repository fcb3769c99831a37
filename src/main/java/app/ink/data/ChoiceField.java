package app.ink.data;

import java.util.List;

import udk.android.reader.pdf.PDF;

/**
 * The options list reference is kept as passed, not copied. flags is held separately from
 * fieldFlags.
 */
public abstract class ChoiceField extends FormField {

    /**
     * The options.
     */
    public List<FieldOption> options;

    /**
     * The flags.
     */
    public int flags;

    /**
     * Instantiates a new choice field.
     *
     * @param pdf               the pdf
     * @param objectNumber      the object number
     * @param fullName          the full name
     * @param fieldFlags        the field flags
     * @param defaultFieldValue the default field value
     * @param options           the options
     * @param flags             the flags
     */
    public ChoiceField(PDF pdf, int objectNumber, String fullName, int fieldFlags, String defaultFieldValue, List<FieldOption> options, int flags) {
        super(pdf, objectNumber, fullName, fieldFlags, defaultFieldValue);
        this.options = options;
        this.flags = flags;
    }
}
