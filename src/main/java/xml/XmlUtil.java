package xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A parsed XML document (XFDF, reflow paragraphs) and DOM helpers for reading it.
 */
public class XmlUtil {
    public Document document;

    /** Parses xml, encoded with enc, namespace-aware. */
    public XmlUtil(String xml, String enc) throws IOException, ParserConfigurationException, SAXException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(enc)));
    }

    /** The first element named name (local name) in the document, or null. */
    public Element findElement(String name) {
        final NodeList nodes = document.getElementsByTagNameNS("*", name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** The child elements of parent named name (local name), in order. */
    public static Element[] getChildren(Element parent, String name) {
        final ArrayList<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                final String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (name == null || name.equals(local)) children.add((Element) n);
            }
        }
        return children.toArray(new Element[0]);
    }

    /** The element's text content, or null for no element. */
    public static String getText(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
