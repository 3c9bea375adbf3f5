/*
 * Stand-in for the absent host program: the log viewer view (dock key log_viewer). It offers the
 * registered logs in a choice and shows the entries of the chosen one.
 */
package com.solrevex.gui.tools.logging;

import com.solrevex.gui.tools.ResourceDockKey;
import com.solrevex.tools.Observer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

public class LogViewer extends JPanel implements Dockable {

	private static final long serialVersionUID = 1L;

	public static final String LOG_VIEWER_DOCK_KEY = "log_viewer";

	/** The registered logs and the one shown. */
	public static class LogSelectionModel extends DefaultComboBoxModel<AbstractPullLogModel> {

		private static final long serialVersionUID = 1L;

		public void setSelectedLogModel(AbstractPullLogModel model) {
			setSelectedItem(model);
		}

		public AbstractPullLogModel getSelectedLogModel() {
			return (AbstractPullLogModel) getSelectedItem();
		}
	}

	private final DockKey dockKey = new ResourceDockKey(LOG_VIEWER_DOCK_KEY);
	private final LogSelectionModel selectionModel = new LogSelectionModel();
	private final JTextArea text = new JTextArea(20, 80);
	private final transient Observer<AbstractPullLogModel> entriesObserver = (observable, model) -> {
		if (model == selectionModel.getSelectedLogModel()) {
			showEntries();
		}
	};

	public LogViewer() {
		super(new BorderLayout());
		text.setEditable(false);
		text.setName("log");
		add(new JComboBox<>(selectionModel), BorderLayout.NORTH);
		add(new JScrollPane(text), BorderLayout.CENTER);
		selectionModel.addListDataListener(new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e) {
				// shown once selected
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				showEntries();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				showEntries();
			}
		});
		for (AbstractPullLogModel model : LogModelRegistry.INSTANCE.getRegisteredObjects()) {
			add(model);
		}
		LogModelRegistry.INSTANCE.addObserver((observable, model) -> {
			add(model);
			selectionModel.setSelectedLogModel(model);
		}, true);
	}

	private void add(AbstractPullLogModel model) {
		selectionModel.addElement(model);
		model.addObserver(entriesObserver, true);
	}

	private void showEntries() {
		StringBuilder builder = new StringBuilder();
		AbstractPullLogModel model = selectionModel.getSelectedLogModel();
		if (model != null) {
			for (LogEntry entry : model.getLogEntries()) {
				builder.append(entry.getMessage()).append('\n');
			}
		}
		text.setText(builder.toString());
	}

	public LogSelectionModel getLogSelectionModel() {
		return selectionModel;
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
