package com.solrevex.extension.remote.gui.tools.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.solrevex.RepositoryProcessLocation;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteProcessEntry;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.teamserver.TeamServer;

/** The history view lists the server's revisions of a process, and a double click opens an old one. */
class HistoryViewerTest {

	private static <T> T find(java.awt.Container container, Class<T> type) {
		for (java.awt.Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof java.awt.Container) {
				T found = find((java.awt.Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void revisionsAreListedAndAnOldOneIsOpened() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the history view is shown in a window");
		TeamServer server = TeamServer.start(Map.of("port", "0"));
		JFrame window = new JFrame();
		try {
			DefaultRemoteRepository repository = new DefaultRemoteRepository(new URL("http://127.0.0.1:" + server.getPort() + "/"),
					"history-view", "alice", "secret".toCharArray(), false);
			RepositoryManager.getInstance(null).addRepository(repository);
			repository.createProcessEntry("process", "<process version=\"1\"/>").storeXML("<process version=\"2\"/>");
			repository.refresh();
			DefaultRemoteProcessEntry process = (DefaultRemoteProcessEntry) repository.getDataEntries().get(0);

			MainFrame mainFrame = new MainFrame();
			SolreVexGUI.setMainFrame(mainFrame);
			HistoryViewer viewer = new HistoryViewer(mainFrame);
			SwingUtilities.invokeAndWait(() -> {
				window.add(viewer);
				window.pack();
				window.setVisible(true);
			});
			viewer.fetchRevisions(process);
			JTable table = find(viewer, JTable.class);
			await(() -> table.getRowCount() == 2);

			// the table lists the latest revision first; a double click on the second row opens revision 1
			SwingUtilities.invokeAndWait(() -> {
				Rectangle cell = table.getCellRect(1, 0, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						cell.x + 1, cell.y + 1, 2, false, MouseEvent.BUTTON1));
			});
			await(() -> mainFrame.getProcess().getProcessLocation() instanceof RepositoryProcessLocation);
			assertEquals(process.getLocation(), mainFrame.getProcess().getRepositoryLocation());
			assertTrue(((RepositoryProcessLocation.SimpleBooleanUserData) mainFrame.getProcess().getRootOperator()
					.getUserData("update_revision_on_save")).isSet());
		} finally {
			window.dispose();
			server.stop();
		}
	}
}
