package udk.android.reader.pdf;

import static org.junit.Assert.*;

import android.graphics.PointF;

import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.util.List;

import markup.AnnotationPoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static float width(String s) throws Exception {
        return PDType1Font.HELVETICA.getStringWidth(s) / 1000 * 24;
    }

    @Test public void findsAWordWithItsRectanglesAndTextInRange() throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), TestPdfs.make(tmp.getRoot(), "t.pdf", null).getPath(), null, null);
        assertEquals(1, pdf.findTextInPageSL(1, "apple", false, false, 0).size());
        assertFalse(pdf.fastFindTextInPage(2, "apple", false, false, 0));
        assertEquals(0, pdf.findTextInPageSL(2, "apple", false, false, 0).size());
        assertEquals(2, pdf.findTextInPageSL(3, "apple", false, false, 0).size());
        assertEquals(1, pdf.findTextInPageSL(3, "Apple", true, false, 0).size());
        assertEquals(0, pdf.findTextInPageSL(3, "app", false, true, 0).size());

        // page 1, second line "An apple a day": baseline 72 + 40 points below the top, x from 72
        List<AnnotationPoints> hits = pdf.findTextInPageSL(1, "apple", false, false, 0);
        PointF start = hits.get(0).x(2f), end = hits.get(0).y(2f);
        assertEquals((72 + width("An ")) * 2, start.x, 2);
        assertEquals((72 + width("An apple")) * 2, end.x, 2);
        assertTrue(start.y > 100 * 2 && start.y < 112 * 2);

        start.offset(1, 0);
        end.offset(-1, 0);
        CaretPosition from = pdf.findCaretPos(1, 2f, start), to = pdf.findCaretPos(1, 2f, end);
        assertEquals("apple", pdf.getTextInRange(1, from, to));
        from.index -= 3;
        to.index += 2;
        assertEquals("An apple a", pdf.getTextInRange(1, from, to));
    }
}
