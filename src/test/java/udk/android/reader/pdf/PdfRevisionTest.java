package udk.android.reader.pdf;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfRevisionTest {
    @Test public void describesARevisionWithItsPdfDate() {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals("RevisionNumber : 2, ModDate : " + c.getTime() + ", Desc : null, StartXRef : 1234, DocLength : 5678",
                new PdfRevision(2, 1234, "D:20240102030405Z", 5678).toString());
        // an unreadable date is printed as null
        assertTrue(new PdfRevision(1, 0, "no date", 0).toString().contains("ModDate : null,"));
    }
}
