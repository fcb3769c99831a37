package udk.android.reader.pdf;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import xml.XmlUtil;

@RunWith(RobolectricTestRunner.class)
public class ParagraphHtmlBuilderTest {
    private static Element paragraph(String attributes) throws Exception {
        return new XmlUtil("<P " + attributes + "><Paragraph>One</Paragraph><Paragraph/><Paragraph>Two</Paragraph></P>", "UTF-8").document.getDocumentElement();
    }

    @Test public void reflowParagraphToHtml() throws Exception {
        String html = ParagraphHtmlBuilder.buildParagraphHtml(paragraph("color='255,255,255' fontsize='12' fontbold='yes'"), false, 150);
        assertEquals("<div style='padding-top:5pt;padding-bottom:5pt;color:rgb(0,0,0);font-size:1.2em;line-height:150%;font-weight:bold;'>"
                + "One<br><br>Two<br></div>", html);
        // night mode: the configured font colour replaces the paragraph's
        assertTrue(ParagraphHtmlBuilder.buildParagraphHtml(paragraph("color='10,20,30'"), true, 100).contains("color:rgb(255,255,255);font-size:1.0em;"));
    }
}
