/*
 * Describes one revision by its number, start xref, modification date text and document length,
 * and prints them on one line.
 */
package udk.android.reader.pdf;

import androidx.core.view.m0;

import common.CloseablesKt;

import java.util.Date;

import app.android.util.DateUtils;

public final class PdfRevision {
    public int revisionNumber;
    public String modDate;
    public int startXRef;
    public int docLength;

    /**
     * The argument order differs from the field order: startXRef comes before modDate.
     */
    public PdfRevision(int revisionNumber, int startXRef, String modDate, int docLength) {
        this.revisionNumber = revisionNumber;
        this.modDate = modDate;

        this.startXRef = startXRef;
        this.docLength = docLength;
    }

    @Override
    public String toString() {
        // A modDate that fails to parse is passed to m0.o and prints as null, like an empty one.
        // Desc always prints null.
        Date sModDate = null;
        if (CloseablesKt.hasText(modDate)) {
            try {
                sModDate = DateUtils.parse(modDate);

            } catch (Exception e) {
                m0.o(e.getMessage(), e);
            }
        }

        return String.format("RevisionNumber : %s, ModDate : %s, Desc : %s, StartXRef : %d, DocLength : %d",
                revisionNumber, sModDate, null, startXRef, docLength);
    }
}
