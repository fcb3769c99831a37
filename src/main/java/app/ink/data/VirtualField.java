package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Object number -1, flags 0 and a null value. flatten never returns a virtual field itself.
 */
public class VirtualField extends FormField {

    /**
     * Instantiates a new virtual form field.
     *
     * @param pdf      the pdf
     * @param fullName the full name
     */
    public VirtualField(PDF pdf, String fullName) {
        super(pdf, -1, fullName, 0, null);
    }

    @Override
    public String getTypeName() {
        return "VirtualField";
    }
}
