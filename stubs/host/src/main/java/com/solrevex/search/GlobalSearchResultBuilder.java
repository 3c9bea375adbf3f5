/*
 * Stand-in for the absent host program: a global search. The query is in Lucene's query syntax
 * over untokenized fields (e.g. "type: connection AND connection_type:jdbc_connectors\:jdbc"); it
 * searches the documents of the repositories' entries (see RepositoryGlobalSearch), indexed anew
 * for each search.
 */
package com.solrevex.search;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.ByteBuffersDirectory;

import com.solrevex.repository.search.RepositoryGlobalSearch;

public class GlobalSearchResultBuilder {

	private final String query;

	public GlobalSearchResultBuilder(String query) {
		this.query = query;
	}

	/** The documents that match the query, all of them. */
	public GlobalSearchResult runSearch() throws ParseException {
		KeywordAnalyzer analyzer = new KeywordAnalyzer();
		Query parsed = new QueryParser(RepositoryGlobalSearch.FIELD_NAME, analyzer).parse(query);
		List<Document> documents = RepositoryGlobalSearch.createDocuments();
		try (ByteBuffersDirectory directory = new ByteBuffersDirectory()) {
			try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(analyzer))) {
				writer.addDocuments(documents);
			}
			List<Document> results = new ArrayList<>();
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				for (ScoreDoc hit : searcher.search(parsed, Math.max(1, documents.size())).scoreDocs) {
					results.add(searcher.storedFields().document(hit.doc));
				}
			}
			return new GlobalSearchResult(results);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
