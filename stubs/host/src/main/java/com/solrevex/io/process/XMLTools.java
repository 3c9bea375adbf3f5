/*
 * Stand-in for the absent host program: making and writing XML documents.
 */
package com.solrevex.io.process;

import com.solrevex.tools.XMLException;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class XMLTools {

	private XMLTools() {}

	/** A new empty document. */
	public static Document createDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser", e);
		}
	}

	/** Adds a new child element of the tag and returns it. */
	public static org.w3c.dom.Element addTag(org.w3c.dom.Element parent, String tag) {
		return (org.w3c.dom.Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
	}

	/** Sets the text of the first child element of the tag, which is added if missing. */
	public static void setTagContents(org.w3c.dom.Element parent, String tag, String value) {
		java.util.List<org.w3c.dom.Element> children = getChildElements(parent, tag);
		org.w3c.dom.Element child = children.isEmpty() ? addTag(parent, tag) : children.get(0);
		child.setTextContent(value);
	}

	/** The document as indented text in UTF-8. */
	public static String toString(Document document) throws XMLException {
		try {
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new XMLException("Cannot write XML: " + e.getMessage(), e);
		}
	}

	/** Reads an XML document; external entities and DTDs are not loaded. */
	public static Document parse(java.io.InputStream in) throws org.xml.sax.SAXException, java.io.IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser", e);
		}
	}

	/** Writes the document to the stream in the charset. */
	public static void stream(Document document, java.io.OutputStream out, java.nio.charset.Charset charset) throws XMLException {
		try {
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, charset.name());
			transformer.transform(new DOMSource(document), new StreamResult(new java.io.OutputStreamWriter(out, charset)));
		} catch (TransformerException e) {
			throw new XMLException("Cannot write XML: " + e.getMessage(), e);
		}
	}

	/** The child elements of the element. */
	public static java.util.List<org.w3c.dom.Element> getChildElements(org.w3c.dom.Element element) {
		java.util.List<org.w3c.dom.Element> children = new java.util.ArrayList<>();
		for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof org.w3c.dom.Element) {
				children.add((org.w3c.dom.Element) node);
			}
		}
		return children;
	}

	/** The child elements of the element with the tag name. */
	public static java.util.List<org.w3c.dom.Element> getChildElements(org.w3c.dom.Element element, String tag) {
		java.util.List<org.w3c.dom.Element> children = getChildElements(element);
		children.removeIf(child -> !child.getTagName().equals(tag));
		return children;
	}

	/** The text of the first child element with the tag; null, or an XMLException if asked, if there is none. */
	public static String getTagContents(org.w3c.dom.Element element, String tag, boolean throwIfMissing) throws XMLException {
		java.util.List<org.w3c.dom.Element> children = getChildElements(element, tag);
		if (children.isEmpty()) {
			if (throwIfMissing) {
				throw new XMLException("Missing tag <" + tag + "> in <" + element.getTagName() + ">");
			}
			return null;
		}
		return children.get(0).getTextContent();
	}

	/** The text of the first child element with the tag, or the default value. */
	public static String getTagContents(org.w3c.dom.Element element, String tag, String defaultValue) {
		java.util.List<org.w3c.dom.Element> children = getChildElements(element, tag);
		return children.isEmpty() ? defaultValue : children.get(0).getTextContent();
	}
}
