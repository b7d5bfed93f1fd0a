package it.nbf.sweetkissfidelity.applibrary;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the host reply and reads the text of its elements. The getters never return null: a
 * missing element gives "".
 */
public class XmlReader {

    // Returns null when the stream can't be parsed, so the caller can report the failure.
    public Document parse(InputStream input) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(input);
            // Joins adjacent text nodes and drops empty ones below the root before any value is
            // read.
            document.getDocumentElement().normalize();
            return document;
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_XmlReader", "1-", e);
            return null;
        }
    }

    // The text of the first child element of the given element with that tag name.
    public String getValue(Element element, String tag) {
        if (element == null) {
            return "";
        }
        // Only direct children are searched, not deeper descendants; with repeated tags the first
        // one wins.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag)) {
                // getTextContent also includes the text of any elements nested inside the child.
                return child.getTextContent();
            }
        }
        return "";
    }

    /**
     * Same result as getValue.
     */
    public String getChildText(Element element, String tag) {
        return getValue(element, tag);
    }
}
