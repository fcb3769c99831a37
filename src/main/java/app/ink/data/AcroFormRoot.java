package app.ink.data;

import udk.android.reader.pdf.PDF;

/**
 * Root of the field tree, with an empty full name.
 */
public final class AcroFormRoot extends VirtualField {

    /**
     * Instantiates a new acro form root.
     *
     * @param pdf the pdf
     */
    public AcroFormRoot(PDF pdf) {
        super(pdf, "");
    }

    @Override
    public final String getTypeName() {
        return "AcroForm";
    }

    @Override
    public final String toXml() {
        // Serialises only the first child and throws when there are none.
        return ((FormField) kids.get(0)).toXml();
    }
}
