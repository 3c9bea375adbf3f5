/*
 * Stand-in for the absent host program: the repositories' part of the global search. Each entry of
 * each repository is a document with the fields name, type (e.g. "folder", "connection"),
 * connection_type (connections only) and location (the absolute repository location).
 */
package com.solrevex.repository.search;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;

import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;

public final class RepositoryGlobalSearch {

	public static final String FIELD_NAME = "name";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_CONNECTION_TYPE = "connection_type";
	public static final String FIELD_LOCATION = "location";

	private RepositoryGlobalSearch() {}

	/** The location of the entry that the document stands for. */
	public static RepositoryLocation getRepositoryLocationForDocument(Document document) throws MalformedRepositoryLocationException {
		return new RepositoryLocation(document.get(FIELD_LOCATION));
	}

	/** A document for each entry of the known repositories; a repository that cannot be read is left out. */
	public static List<Document> createDocuments() {
		List<Document> documents = new ArrayList<>();
		for (Repository repository : RepositoryManager.getInstance(null).getRepositories()) {
			try {
				addDocuments(repository, documents);
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot search repository " + repository.getName() + ": " + e.getMessage(), e);
			}
		}
		return documents;
	}

	private static void addDocuments(Folder folder, List<Document> documents) throws RepositoryException {
		for (Folder subfolder : folder.getSubfolders()) {
			documents.add(createDocument(subfolder));
			addDocuments(subfolder, documents);
		}
		for (DataEntry entry : folder.getDataEntries()) {
			documents.add(createDocument(entry));
		}
	}

	private static Document createDocument(Entry entry) {
		Document document = new Document();
		document.add(new StringField(FIELD_NAME, entry.getName(), Field.Store.YES));
		document.add(new StringField(FIELD_TYPE, entry.getType(), Field.Store.YES));
		document.add(new StringField(FIELD_LOCATION, entry.getLocation().getAbsoluteLocation(), Field.Store.YES));
		if (entry instanceof ConnectionEntry) {
			document.add(new StringField(FIELD_CONNECTION_TYPE, ((ConnectionEntry) entry).getConnectionType(), Field.Store.YES));
		}
		return document;
	}
}
