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

    /** The first child element named name (any name when null); null when none. */
    public static Element getChildElement(Element parent, String name) {
        Element[] children = getChildElements(parent, name);
        return children.length == 0 ? null : children[0];
    }

    /** The child elements named name (all when name is null); empty for a null parent. */
    public static Element[] getChildElements(Element parent, String name) {
        return parent == null ? new Element[0] : getChildren(parent, name);
    }

    /** The element's text; null for a null element. */
    public static String getElementText(Element element) {
        return getText(element);
    }

    /** The text of the first child element named name; null when there is none. */
    public static String getChildText(Element parent, String name) {
        return getText(getChildElement(parent, name));
    }

    /** The first child node named name; null when none. */
    public static Node findChild(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }
}
