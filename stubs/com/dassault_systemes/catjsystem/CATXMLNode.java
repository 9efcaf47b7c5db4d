/*
 * Stand-in for the maker's com.dassault_systemes.catjsystem.CATXMLNode, which no
 * registry serves. Written from its callers in this project, with only the members
 * they call; the parsing and writing are handed to the JDK's XML API.
 */
package com.dassault_systemes.catjsystem;

import java.io.BufferedReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CATXMLNode {
    private final Element _element;

    private CATXMLNode(Element element) {
        _element = element;
    }

    /** The root element of the XML read, or null when the text is not well-formed XML. */
    public static CATXMLNode createNode(BufferedReader reader) {
        try {
            return new CATXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(reader)).getDocumentElement());
        } catch (Exception e) {
            return null;
        }
    }

    public String getTag() {
        return _element.getTagName();
    }

    /** The child elements, as CATXMLNode. */
    public Enumeration getChildren() {
        Vector children = new Vector();
        for (Node n = _element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                children.add(new CATXMLNode((Element) n));
        }
        return children.elements();
    }

    /** The first child element, or null. */
    public CATXMLNode getFirstChild() {
        Enumeration children = getChildren();
        return children.hasMoreElements() ? (CATXMLNode) children.nextElement() : null;
    }

    public String getAttr(String name, String def) {
        return _element.hasAttribute(name) ? _element.getAttribute(name) : def;
    }

    /** The attribute's value, or null when absent. */
    public String getAttributeValue(String name) {
        return getAttr(name, null);
    }

    /** The element's text. */
    public String getContent() {
        return _element.getTextContent();
    }

    /** The element as XML text, with its children when withChildren is true, led by indent. */
    public String toString(boolean withChildren, String indent) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            out.write(indent);
            t.transform(new DOMSource(_element.cloneNode(withChildren)), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
