/*
 * Builds a minimal XFDF document for the PDF and parses it into an XmlUtil. It contains an empty
 * annots element, an empty fields element, an f element naming the file, and an ids element
 * holding the trailer's original and modified document IDs. As a status listener, it drops the
 * stored xfdf whenever a document opens.
 */
package udk.android.reader.pdf;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import common.CloseablesKt;
import xml.XmlUtil;

public final class XfdfExporter implements PdfStatusListener {

	public PDF pdf;
	public XmlUtil xfdf;
	
	public XfdfExporter(final PDF p) {
		this.pdf=p;
		this.pdf.addListener(this);
	}

	public final XmlUtil buildXfdf() throws IOException, ParserConfigurationException, SAXException
	{
		final String AnnotXml="<annots/>";
		
		final String docId = this.pdf.lookupOriginalDocumentIDInTrailer();

		final String docIdModifiedId = this.pdf.lookupModifiedDocumentIDInTrailer();

		// Stays empty, giving href="", unless the PDF has a file path with text; only the last
		// path segment is used.
		String fileName = "";

		final String filePath = this.pdf.getFilePath();

		if (CloseablesKt.hasText(filePath)) {
			fileName = new File(filePath).getName();
		}

		// escape characters that are not allowed in an XML attribute value
		fileName = fileName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");

		final StringBuffer b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		b.append("<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">").append(AnnotXml);
		b.append("<fields/>").append("<f href=\"" + fileName + "\"/>");
		b.append("<ids original=\"" + docId + "\" modified=\"" + docIdModifiedId + "\"/>");
		b.append("</xfdf>");

		// UTF-8 matches the encoding named in the XML declaration written above.
		return new XmlUtil(b.toString(), "UTF-8");
	}

	@Override
	public final void onClose(final PdfStatusEvent event) {
	}

	@Override
	public final void onMemoryLack(final PdfStatusEvent event) {
	}

	@Override
	public final void onOpen(final PdfStatusEvent event)
	{
		this.xfdf=null;
	}
	@Override
	public final void onPDFReady(final PdfStatusEvent event) {
	}

	@Override
	public final void onStatusChanged(final PdfStatusEvent event) {
	}

	@Override
	public final void onStatusChanging(final PdfStatusEvent event) {
	}
}
