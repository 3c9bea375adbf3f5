package com.solrevex.extension.remote.repository.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.Ontology;

/** The read-only REST repository, as the education repositories read the team server stand-in's public resources. */
class EducationRepositoryTest {

	private static TeamServer server;
	private static URL url;

	@BeforeAll
	static void startServerWithContent() throws Exception {
		server = TeamServer.start(Map.of("port", "0"));
		url = new URL("http://127.0.0.1:" + server.getPort() + "/");
		DefaultRemoteRepository writer = new DefaultRemoteRepository(url, "writer", "alice", "secret".toCharArray(), false);
		Folder lessons = writer.createFolder("training").createFolder("lessons");
		lessons.createProcessEntry("first", "<process version=\"1\"/>");
		lessons.createIOObjectEntry("data", ExampleSets.from(AttributeFactory.createAttribute("x", Ontology.REAL))
				.addRow(new double[] { 4 }).build(), null, null);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void entriesAreListedAndReadAndNothingCanBeWritten() throws Exception {
		DefaultRESTRepository repository = new DefaultRESTRepository("Training", url, "training", true);
		RepositoryManager.getInstance(null).addRepository(repository);
		assertTrue(repository.connect());
		Folder lessons = repository.getSubfolders().get(0);
		assertEquals("lessons", lessons.getName());
		List<String> names = lessons.getDataEntries().stream().map(Entry::getName).sorted().collect(Collectors.toList());
		assertEquals(List.of("data", "first"), names);
		// asking the server for a child that it lacks keeps the loaded content
		assertFalse(lessons.canRefreshChildData("missing"));
		assertFalse(lessons.canRefreshChildFolder("missing"));
		assertEquals(2, lessons.getDataEntries().size());
		ProcessEntry process = (ProcessEntry) RepositoryManager.getInstance(null).locate(lessons, "first", false);
		assertEquals("<process version=\"1\"/>", process.retrieveXML());
		ExampleSet data = (ExampleSet) ((IOObjectEntry) RepositoryManager.getInstance(null).locate(lessons, "data", false))
				.retrieveData(null);
		assertEquals(4.0, data.getExample(0).getValue(data.getAttributes().get("x")));

		assertTrue(process.isReadOnly());
		assertThrows(RepositoryException.class, () -> lessons.createFolder("more"));
		assertThrows(RepositoryException.class, process::delete);
		assertFalse(new DefaultRESTRepository("Gone", new URL("http://127.0.0.1:1/"), "training", true).connect());
	}
}
