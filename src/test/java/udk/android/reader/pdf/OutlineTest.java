package udk.android.reader.pdf;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void outlineTreeAndBookmarkForPage() throws Exception {
        PDF pdf = new PDF(null);
        OutlineCollector collector = new OutlineCollector(pdf);
        DocumentBookmarkChecker checker = new DocumentBookmarkChecker(pdf);
        pdf.open(RuntimeEnvironment.getApplication(), TestPdfs.make(tmp.getRoot(), "o.pdf", null).getPath(), null, null);
        assertEquals(2, pdf.getTopLevelOutlineCountSL());

        OutlineNode root = new OutlineNode(null);
        root.expanded = true;
        ArrayList<OutlineNode> list = new ArrayList<OutlineNode>();
        collector.collectOutline(list, root);
        assertEquals(2, list.size());
        OutlineNode one = list.get(0);
        assertEquals("One", one.title);
        assertEquals(1, one.first);
        assertEquals("Again", list.get(1).title);

        one.expanded = true;
        list.clear();
        collector.collectOutline(list, root);
        assertEquals(3, list.size());
        assertEquals("Two", list.get(1).title);
        assertEquals(2, list.get(1).first);
        assertEquals(1, list.get(1).getLevel());

        assertEquals(1, pdf.findBookmarkByPage(2));
        assertTrue(checker.hasBookmark(1));
        assertFalse(checker.hasBookmark(3));
        pdf.close();
        try {
            checker.hasBookmark(1);
            fail();
        } catch (PDFError expected) {
        }
    }
}
