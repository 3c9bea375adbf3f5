/*
 * Stand-in for the absent host program: the documents a global search found.
 */
package com.solrevex.search;

import java.util.List;

import org.apache.lucene.document.Document;

public class GlobalSearchResult {

	private final List<Document> resultDocuments;

	public GlobalSearchResult(List<Document> resultDocuments) {
		this.resultDocuments = resultDocuments;
	}

	public List<Document> getResultDocuments() {
		return resultDocuments;
	}
}
