/*
 * Turns a paragraph XML element into one HTML div. Text color, font size, weight, style and line
 * height come from the element's attributes and the caller's arguments. Each child Paragraph
 * element's text becomes an escaped line followed by <br>. The static builder does not use the pdf
 * field.
 */
package udk.android.reader.pdf;

import androidx.core.view.m0;

import org.w3c.dom.Element;

import common.CloseablesKt;
import xml.XmlUtil;
import udk.android.reader.env.LibConfiguration;

public final class ParagraphHtmlBuilder {

	public PDF pdf;
	
	public ParagraphHtmlBuilder(final PDF pdf) {
		this.pdf=pdf;
	}
	
	public static String buildParagraphHtml(final Element p, final boolean forceStandardColor, final int lineHeightPercent) {
		
		//result
		final StringBuffer b = new StringBuffer();

		// With forceStandardColor, the night-mode font color from configuration is used. Otherwise
		// the element's color attribute is used, with pure white replaced by black.
		String color=(LibConfiguration.NIGHTMODE_FONT_COLOR_R+","+LibConfiguration.NIGHTMODE_FONT_COLOR_G+","+LibConfiguration.NIGHTMODE_FONT_COLOR_B);
		if(!forceStandardColor) {
			color = p.getAttribute("color");
			if("255,255,255".equals(color)) {
				color="0,0,0";
			}
		}

		float fontsize = 1;
		try {
			// The attribute is scaled by one tenth into em, so 100 gives 10.0em. A missing or
			// non-numeric value throws, is logged, and leaves 1em.
			fontsize = Float.parseFloat(p.getAttribute("fontsize"))*0.1f;
		} catch (final Exception tr) {
			m0.o(tr.getMessage(), tr);
		}

		// The argument is used directly as a percentage; 150 gives line-height:150%;.
		String style="line-height:"+lineHeightPercent+"%;";
		
		final String fontbold = p.getAttribute("fontbold");
		// Bold and italic are added only for the value yes, in any letter case.
		if( "yes".equalsIgnoreCase(fontbold) ) {
			style = CloseablesKt.concat(style, "font-weight:bold;");
		}

		final String fontitalic = p.getAttribute("fontitalic");
		if( "yes".equalsIgnoreCase(fontitalic) ) {
			style = CloseablesKt.concat(style, "font-style:italic;");
		}
		
		// The color is escaped so that a quote in the attribute cannot close the single-quoted
		// style attribute early.
		b.append("<div style='padding-top:5pt;padding-bottom:5pt;color:rgb("+escapeHtml(color)+");font-size:"+fontsize+"em;"+style+"'>");
			
			final Element[] contents = XmlUtil.getChildren(p, "Paragraph");
			
			for(final Element contentElement: contents) {
				String content=XmlUtil.getText(contentElement);

				// A child with no text still produces an empty line with its <br>.
				if (content == null) {
					content = "";
				}

				b.append(escapeHtml(content)).append("<br>");
			}
		
		b.append("</div>");
		return b.toString();
	}

	/**
	 * & is replaced first so the entities added after it are not escaped a second time. null
	 * passes through unchanged.
	 */
	private static String escapeHtml(final String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
