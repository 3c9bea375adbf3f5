/*
 * Stand-in for the JDBC extension, which is not in the code base: the user's stored database
 * connections. They are kept in the file connections.xml in the user's folder of the program, in
 * the form toXML writes, their passwords encrypted with the user's key.
 */
package com.solrevex.extension.jdbc.tools.jdbc.connection;

import com.solrevex.io.process.XMLTools;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;
import com.solrevex.tools.cipher.KeyGeneratorTool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DatabaseConnectionService {

	public static final String CONNECTIONS_FILE = "connections.xml";
	private static final String CIPHER = "DESede/ECB/PKCS5Padding";

	private DatabaseConnectionService() {}

	/** The user's stored connections; none if the file is missing or unreadable. */
	public static List<ConnectionEntry> getConnectionEntries() {
		File file = FileSystemService.getUserConfigFile(CONNECTIONS_FILE);
		if (!file.isFile()) {
			return Collections.emptyList();
		}
		try {
			return parseEntries(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot read the database connections from " + file, e);
			return Collections.emptyList();
		}
	}

	/**
	 * The entries as XML, their passwords encrypted with the key. The stand-in makes no use of the
	 * third argument.
	 */
	public static Document toXML(Collection<ConnectionEntry> entries, Key key, String replacementForLocalhost) throws IOException {
		Document document = XMLTools.createDocument();
		Element root = document.createElement("jdbc-entries");
		document.appendChild(root);
		for (ConnectionEntry entry : entries) {
			Element element = document.createElement("field-entry");
			root.appendChild(element);
			addTag(element, "name", entry.getName());
			addTag(element, "system", entry.getProperties().getName());
			addTag(element, "user-defined", String.valueOf(entry.getProperties().isUserDefined()));
			addTag(element, "url", entry.getURL());
			addTag(element, "user", entry.getUser());
			addTag(element, "password", crypt(Cipher.ENCRYPT_MODE, key, entry.getPassword()));
		}
		return document;
	}

	/** The entries of an element that toXML made with the user's key. */
	public static List<ConnectionEntry> parseEntries(Element root) throws IOException {
		Key key = KeyGeneratorTool.getUserKey();
		List<ConnectionEntry> entries = new ArrayList<>();
		NodeList elements = root.getElementsByTagName("field-entry");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			JDBCProperties properties = new JDBCProperties(tag(element, "system"), Boolean.parseBoolean(tag(element, "user-defined")));
			entries.add(new ConnectionEntry(tag(element, "name"), properties, tag(element, "url"), tag(element, "user"),
					crypt(Cipher.DECRYPT_MODE, key, tag(element, "password").toCharArray()).toCharArray()));
		}
		return entries;
	}

	private static void addTag(Element parent, String name, String text) {
		Element element = parent.getOwnerDocument().createElement(name);
		element.setTextContent(text);
		parent.appendChild(element);
	}

	private static String tag(Element parent, String name) {
		NodeList elements = parent.getElementsByTagName(name);
		return elements.getLength() == 0 ? "" : elements.item(0).getTextContent();
	}

	/** Encrypts the text to Base64, or decrypts Base64 to the text. */
	private static String crypt(int mode, Key key, char[] text) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(mode, key);
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(new String(text).getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(new String(text))), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " a password", e);
		}
	}
}
