package com.solrevex.extension.remote.repository.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.solrevex.ProcessContext;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.remote.DefaultRemoteRepositoryFactory;
import com.solrevex.extension.remote.repository.gui.SelectQueueDialog;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryConnectionFailedException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.Ontology;

/** The server repository against the team server stand-in: connecting, browsing and storing. */
class ServerRepositoryTest {

	private static TeamServer server;
	private static URL url;

	@BeforeAll
	static void startServer() throws Exception {
		server = TeamServer.start(Map.of("port", "0", "user", "alice:secret:users;bob:other:guests"));
		url = new URL("http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static DefaultRemoteRepository connectedRepository(String alias) throws RepositoryException {
		RemoteRepository repository = new DefaultRemoteRepositoryFactory().create(url, alias, "alice", "secret".toCharArray(), false);
		RepositoryManager.getInstance(null).addRepository(repository);
		return (DefaultRemoteRepository) repository;
	}

	private static Entry child(Folder folder, String name) throws RepositoryException {
		folder.refresh();
		return RepositoryManager.getInstance(null).locate(folder, name, false);
	}

	@Test
	void aRepositoryIsWrittenToXmlAndReadBack() throws Exception {
		DefaultRemoteRepository repository = connectedRepository("xml");
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element xml = repository.createXML(document);
		assertEquals(new DefaultRemoteRepositoryFactory().getXMLTag(), xml.getTagName());
		RemoteRepository read = new DefaultRemoteRepositoryFactory().fromXML(xml);
		assertEquals("xml", read.getName());
		assertEquals(url, read.getBaseUrl());
		assertEquals("alice", read.getUsername());
		// the password came from the wallet, so the read repository connects
		read.getSubfolders();
		assertTrue(read.isConnected());
	}

	@Test
	void foldersProcessesDataAndBlobsAreStoredBrowsedAndChanged() throws Exception {
		DefaultRemoteRepository repository = connectedRepository("browse");
		Folder home = repository.createFolder("home");
		assertTrue(repository.isConnected());

		Attribute value = AttributeFactory.createAttribute("value", Ontology.REAL);
		ExampleSet data = ExampleSets.from(value).addRow(new double[] { 1.5 }).addRow(new double[] { 2.5 }).build();
		home.createIOObjectEntry("data", data, null, null);
		ProcessEntry process = home.createProcessEntry("process", "<process version=\"1\"/>");
		BlobEntry blob = home.createBlobEntry("notes");
		try (OutputStream out = blob.openOutputStream("text/plain")) {
			out.write("a note".getBytes(StandardCharsets.UTF_8));
		}

		// a second connection to the server sees what the first stored
		DefaultRemoteRepository other = connectedRepository("browse-again");
		Folder otherHome = (Folder) child(other, "home");
		assertEquals(List.of("data", "notes", "process"),
				otherHome.getDataEntries().stream().map(Entry::getName).sorted().collect(Collectors.toList()));
		IOObjectEntry storedData = (IOObjectEntry) child(otherHome, "data");
		ExampleSet read = (ExampleSet) storedData.retrieveData(null);
		assertEquals(2, read.size());
		assertEquals(2.5, read.getExample(1).getValue(read.getAttributes().get("value")));
		assertEquals(data.getClass(), storedData.retrieveMetaData().getObjectClass());
		assertEquals("<process version=\"1\"/>", ((ProcessEntry) child(otherHome, "process")).retrieveXML());
		BlobEntry storedBlob = (BlobEntry) child(otherHome, "notes");
		try (InputStream in = storedBlob.openInputStream()) {
			assertArrayEquals("a note".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
		assertEquals("text/plain", storedBlob.getMimeType());

		// rename, move and delete
		process.rename("renamed");
		assertEquals("//browse/home/renamed", process.getLocation().getAbsoluteLocation());
		Folder archive = repository.createFolder("archive");
		process.move(archive);
		assertEquals("//browse/archive/renamed", process.getLocation().getAbsoluteLocation());
		assertNull(child(otherHome, "process"));
		Folder otherArchive = (Folder) child(other, "archive");
		assertEquals("<process version=\"1\"/>", ((ProcessEntry) child(otherArchive, "renamed")).retrieveXML());
		blob.delete();
		assertNull(child(otherHome, "notes"));
		// an entry of another kind blocks the name
		assertThrows(RepositoryException.class, () -> home.createFolder("data"));
	}

	@Test
	void aWrongPasswordIsRefused() {
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "wrong", "alice", "wrong".toCharArray(), false);
		assertThrows(RepositoryConnectionFailedException.class, repository::getSubfolders);
		assertFalse(repository.isConnected());
	}

	@Test
	void aPaidServerIsRefusedToTheFreeLicence() throws Exception {
		TeamServer paid = TeamServer.start(Map.of("port", "0", "edition", "unlimited"));
		try {
			DefaultRemoteRepository repository = new DefaultRemoteRepository(new URL("http://127.0.0.1:" + paid.getPort() + "/"),
					"paid", "alice", "secret".toCharArray(), false);
			RepositoryConnectionFailedException refused = assertThrows(RepositoryConnectionFailedException.class,
					repository::getSubfolders);
			assertTrue(refused.getMessage().startsWith("repository.error.server_edition_incompatible"), refused.getMessage());
			assertNotNull(DefaultRemoteRepository.checkConfiguration("paid-check", "http://127.0.0.1:" + paid.getPort() + "/", "alice",
					"secret".toCharArray(), RemoteRepository.AuthenticationType.BASIC));
		} finally {
			paid.stop();
		}
	}

	@Test
	void theQueueDialogsRefreshChangesItsListOnTheEventThread() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		ProcessEntry process = connectedRepository("queues").createProcessEntry("queued", "<process/>");
		SelectQueueDialog dialog = SwingTools.invokeAndWaitWithResult(() -> new SelectQueueDialog(process));
		Container main = (Container) ((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		JComboBox<?> queues = (JComboBox<?>) main.getComponent(1);
		JButton refresh = (JButton) main.getComponent(2);
		long end = System.currentTimeMillis() + 20000;
		while (!queues.isEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("DEFAULT", queues.getSelectedItem());
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		queues.getModel().addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		SwingTools.invokeAndWaitWithResult(() -> {
			refresh.doClick();
			return null;
		});
		while (!queues.isEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("DEFAULT", queues.getSelectedItem());
		assertFalse(onEventThread.isEmpty());
		assertFalse(onEventThread.contains(false), "the list was changed off the event thread");
		SwingTools.invokeAndWaitWithResult(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	void anOldServerListsQueuesAndSchedulesThroughItsProcessService() throws Exception {
		TeamServer old = TeamServer.start(Map.of("port", "0", "version", "9.5.0", "queues", "DEFAULT,night"));
		try {
			DefaultRemoteRepository repository = new DefaultRemoteRepository(new URL("http://127.0.0.1:" + old.getPort() + "/"),
					"old", "alice", "secret".toCharArray(), false);
			RepositoryManager.getInstance(null).addRepository(repository);
			ProcessEntry process = repository.createProcessEntry("nightly", "<process/>");
			assertEquals(List.of("DEFAULT", "night"), RemoteRepositoryUtils.INSTANCE.getQueueNames(repository));
			Date once = new Date(System.currentTimeMillis() + 3_600_000L);
			SchedulerResponse response = ProcessSchedulerFactory.getInstance().getProcessScheduler()
					.scheduleProcess(new ProcessSchedulerConfig(process.getLocation(), once, new ProcessContext(), "night"), null);
			assertEquals(once, response.getFirstExecution());
			assertEquals("night", old.getSchedules().get(Integer.parseInt(response.getJobId())).queue);
		} finally {
			old.stop();
		}
	}
}
