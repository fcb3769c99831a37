package xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers. */
public class XmlUtil {

    /** The first child element named name (any name when null); null when none. */
    public static Element getChildElement(Element parent, String name) {
        Element[] children = getChildElements(parent, name);
        return children == null || children.length == 0 ? null : children[0];
    }

    /** The child elements named name (all when name is null); empty for a null parent. */
    public static Element[] getChildElements(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getNodeName()))) {
                    list.add((Element) node);
                }
            }
        }
        return list.toArray(new Element[0]);
    }

    /** The text of the element's text and CDATA children; null for a null element. */
    public static String getElementText(Element element) {
        if (element == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        return text.toString();
    }

    /** The text of the first child element named name; null when there is none. */
    public static String getChildText(Element parent, String name) {
        return getElementText(getChildElement(parent, name));
    }

    /** The first child node named name; null when none. */
    public static Node findChild(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (name.equals(nodes.item(i).getNodeName())) {
                return nodes.item(i);
            }
        }
        return null;
    }
}
