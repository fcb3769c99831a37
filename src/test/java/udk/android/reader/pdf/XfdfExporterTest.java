/*
 * Checks the XFDF that a PDF's user data service builds after opening a generated file. The f
 * element's href must hold the plain file name, the ids element must carry the trailer's two
 * document IDs as hex strings, and an annots element must exist. The expected IDs are read with
 * PDFBox first, and that document is closed before PDF opens the same file.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.*;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import xml.XmlUtil;

@RunWith(RobolectricTestRunner.class)
public class XfdfExporterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void xfdfCarriesFileNameAndTrailerIds() throws Exception {
        // The ampersand in the name checks that the href attribute gives the name back unescaped.
        File f = TestPdfs.make(tmp.getRoot(), "A & B.pdf", null);
        PDDocument d = PDDocument.load(f);
        COSArray ids = d.getDocument().getDocumentID();
        String original = ((COSString) ids.getObject(0)).toHexString();
        String modified = ((COSString) ids.getObject(1)).toHexString();
        d.close();

        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), f.getPath(), null, null);
        XmlUtil xfdf = pdf.getUserDataService().buildXfdf();
        assertEquals("A & B.pdf", xfdf.findElement("f").getAttribute("href"));
        Element idsElement = xfdf.findElement("ids");
        assertEquals(original, idsElement.getAttribute("original"));
        assertEquals(modified, idsElement.getAttribute("modified"));
        assertNotNull(xfdf.findElement("annots"));
    }
}
