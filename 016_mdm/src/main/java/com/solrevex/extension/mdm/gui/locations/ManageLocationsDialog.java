/*
 * Builds a modal dialog that lists every deployment location known to DeploymentLocationManager
 * and lets the user switch the overview to one, make it the default, delete it or forget it. The
 * list model reads the manager's current list on every call instead of holding a copy, so after
 * each change the list is revalidated, repainted and its selection cleared. Delete and forget run
 * in a MultiSwingWorker while a CardLayout shows a wait card; done() reports any caught error and
 * switches back to the content card. The four action buttons are enabled only while a list item is
 * selected.
 */
package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.gui.overview.DeploymentLocationsRenderer;
import com.solrevex.extension.mdm.gui.overview.OverviewContentPanel;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;

/**
 * Shows a dialog to manage the deployment locations.
 */
public class ManageLocationsDialog extends JDialog {

	private static final long serialVersionUID = -2763434055630928123L;

	private static final String INTRO = "You can select a default location below which will be shown first. You can also delete deployment locations from the list. "
			+ " Please note that this will not delete the content of the repositories but only the reference to the deployment here. "
			+ " If you want to completely remove a deployment, please de-activate all deployments in this location first, then delete all contents of the location folder. "
			+ " Finally remove the entry here.";

	/**
	 * Card names for mainLayout: the wait card is shown while a delete or forget worker runs, and
	 * the content card holds the header, list and buttons.
	 */
	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_CONTENT = "content";

	/**
	 * Kept as a field so the button handlers and worker callbacks can flip between the two cards
	 * after initGUI has returned.
	 */
	private CardLayout mainLayout;

	public ManageLocationsDialog(JFrame owner, OverviewContentPanel overviewContentPanel) {
		// The true flag makes the dialog modal, so input to the owner frame is blocked until this
		// dialog is closed.
		super(owner, "Manage Deployment Locations", true);
		initGUI(owner, overviewContentPanel);

	}

	private void initGUI(final JFrame owner, final OverviewContentPanel overviewContentPanel) {
		SwingTools.setDialogIcon(this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// A CardLayout lets the wait panel and the content panel share the same space, with only
		// one visible at a time.
		mainLayout = new CardLayout();
		getContentPane().setLayout(mainLayout);

		// wait panel
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel(getBackground());
		waitPanel.setTitle("Please wait...");
		getContentPane().add(waitPanel, VIEW_WAIT);

		// main content
		JPanel contentPanel = new JPanel(new BorderLayout()); // to allow switching
		getContentPane().add(contentPanel, VIEW_CONTENT);
		// The content card is shown first; the wait card appears only during a background removal.
		mainLayout.show(getContentPane(), VIEW_CONTENT);

		// info label
		JPanel headerPanel = new JPanel(new BorderLayout());

		JEditorPane introText = new JEditorPane("text/html", "<html>" + INTRO + "</html>");
		introText.setEditable(false);

		ExtendedHTMLEditorKit editorKit = new ExtendedHTMLEditorKit();
		// The kit's stylesheet is passed through StylesheetProvider before the kit is installed,
		// so the intro HTML is rendered with the shared styles.
		editorKit.setStyleSheet(StylesheetProvider.updateStyleSheet(editorKit.getStyleSheet()));
		introText.setEditorKit(editorKit);
		introText.setContentType("text/html");
		introText.setText("<html>" + INTRO + "</html>");
		introText.setEditable(false);
		// The background is copied from the dialog so the read-only text blends into it.
		introText.setBackground(getBackground());
		introText.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		headerPanel.add(introText, BorderLayout.CENTER);

		contentPanel.add(headerPanel, BorderLayout.NORTH);

		// list of deployment locations
		final JList<DeploymentLocation> allLocations = new JList<>();

		// Backed directly by the manager singleton: size and elements come from getAllLocations()
		// on each call. Listener registration is ignored, so the JList is never told about
		// changes, which is why every action below revalidates and repaints it by hand.
		ListModel<DeploymentLocation> allLocationsModel = new ListModel<DeploymentLocation>() {

			@Override
			public int getSize() {
				return DeploymentLocationManager.getInstance().getAllLocations().size();
			}

			@Override
			public DeploymentLocation getElementAt(int index) {
				return DeploymentLocationManager.getInstance().getAllLocations().get(index);
			}

			@Override
			public void addListDataListener(ListDataListener l) {}

			@Override
			public void removeListDataListener(ListDataListener l) {}
		};

		allLocations.setModel(allLocationsModel);
		// Single selection means getSelectedValue() names the only item that any button acts on.
		allLocations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The list is passed as the renderer's parent, so the rendered labels follow the list's
		// enabled state.
		DeploymentLocationsRenderer cellRenderer = new DeploymentLocationsRenderer(allLocations);

		allLocations.setCellRenderer(cellRenderer);

		ExtendedJScrollPane listPane = new ExtendedJScrollPane(allLocations);
		listPane.getViewport().setBackground(Color.WHITE);
		listPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20),
				BorderFactory.createMatteBorder(1, 1, 1, 1, ChartTools.NEUTRAL_LIGHTEST_COLOR)));
		contentPanel.add(listPane, BorderLayout.CENTER);

		// buttons for changing and deleting
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton switchButton = new JButton("Switch");
		switchButton.setToolTipText("Switches over to the selected location and closes this dialog.");
		// The overview is updated only when something is selected, but the dialog closes either
		// way.
		switchButton.addActionListener(e -> {
			DeploymentLocation selected = allLocations.getSelectedValue();
			if (selected != null) {
				overviewContentPanel.updateLocation(selected);
			}
			setVisible(false);
			dispose();
		});
		switchButton.setEnabled(false);
		buttonPanel.add(switchButton);

		final JButton makeDefaultButton = new JButton("Make Default");
		makeDefaultButton.setToolTipText("Makes the selected location the default location, i.e. it will shown first"
				+ " and is preselected when you deploy models.");
		makeDefaultButton.addActionListener(e -> {
			DeploymentLocation selected = allLocations.getSelectedValue();

			if (selected != null) {
				DeploymentLocationManager.getInstance().makeDefault(selected);
			}

			allLocations.revalidate();
			allLocations.repaint();
			// Clearing the selection fires the selection listener, which disables the four action
			// buttons until another item is picked.
			allLocations.setSelectedIndices(new int[0]);
		});
		makeDefaultButton.setEnabled(false);
		buttonPanel.add(makeDefaultButton);

		final JButton deleteButton = new JButton("Delete");
		deleteButton.setToolTipText(
				"Completely removes this location including all deployments and monitoring data - this is NOT REVERSIBLE!");
		deleteButton.addActionListener(e -> {
			DeploymentLocation selected = allLocations.getSelectedValue();

			int userChoice = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Do you really want to delete this location and all its deployments?  This is not reversible!",
					"Confirm Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Removal proceeds only on an explicit Yes with a selected item; No or closing the
			// confirmation leaves everything unchanged.
			if (userChoice == JOptionPane.YES_OPTION && selected != null) {
				// Showing the wait card hides the list and buttons, so no second action can be
				// started while the worker runs.
				mainLayout.show(getContentPane(), VIEW_WAIT);

				// do the actual removal
				MultiSwingWorker<Void, Void> deleteWorker = new MultiSwingWorker<Void, Void>() {

					// Set in doInBackground and read in done(); catching Throwable keeps any
					// failure inside the worker so done() can report it.
					private Throwable exception;

					@Override
					protected Void doInBackground() {

						try {
							DeploymentLocationManager.getInstance().delete(selected);
						} catch (Throwable e) {
							exception = e;
						}

						return null;
					}

					@Override
					public void done() {

						// A failure is only reported, and the list is still redrawn afterwards
						// from whatever state the manager is in.
						if (exception != null) {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
									"Cannot remove location: " + exception.getMessage(), "Problem with Removal",
									JOptionPane.ERROR_MESSAGE);
						}

						// show list again
						mainLayout.show(getContentPane(), VIEW_CONTENT);
						allLocations.revalidate();
						allLocations.repaint();
						// Clearing the selection after the redraw disables the action buttons
						// again.
						allLocations.setSelectedIndices(new int[0]);
					}
				};

				deleteWorker.execute();

			}
		});
		deleteButton.setEnabled(false);
		buttonPanel.add(deleteButton);

		final JButton forgetButton = new JButton("Forget");
		forgetButton.setToolTipText("Removes this location from this local deployment manager"
				+ " but keeps all contents and monitoring data in place.");
		forgetButton.addActionListener(e -> {
			DeploymentLocation selected = allLocations.getSelectedValue();

			int userChoice = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Do you really want to forget this location?\nContents will not be deleted and you can connect"
							+ " to this location later again.",
					"Confirm Deletion", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (userChoice == JOptionPane.YES_OPTION && selected != null) {
				mainLayout.show(getContentPane(), VIEW_WAIT);

				// do the actual removal
				MultiSwingWorker<Void, Void> forgetWorker = new MultiSwingWorker<Void, Void>() {

					// Same pattern as the delete worker, but it calls forget, which the
					// confirmation text describes as keeping the location's contents.
					private Throwable exception;

					@Override
					protected Void doInBackground() {

						try {
							DeploymentLocationManager.getInstance().forget(selected);
						} catch (Throwable e) {
							exception = e;
						}

						return null;
					}

					@Override
					public void done() {

						if (exception != null) {
							JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
									"Cannot forget location: " + exception.getMessage(), "Problem with Removal",
									JOptionPane.ERROR_MESSAGE);
						}

						// show list again
						mainLayout.show(getContentPane(), VIEW_CONTENT);
						allLocations.revalidate();
						allLocations.repaint();
						allLocations.setSelectedIndices(new int[0]);
					}
				};

				forgetWorker.execute();

			}
		});
		forgetButton.setEnabled(false);
		buttonPanel.add(forgetButton);

		JButton closeButton = new JButton("Close");
		closeButton.setToolTipText("Closes this dialog.");
		closeButton.addActionListener(e -> {
			setVisible(false);
			dispose();
		});
		buttonPanel.add(closeButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		// This one listener ties all four action buttons to whether an item is selected; Close
		// stays enabled.
		allLocations.addListSelectionListener(e -> {
			DeploymentLocation selected = allLocations.getSelectedValue();
			switchButton.setEnabled(selected != null);
			makeDefaultButton.setEnabled(selected != null);
			deleteButton.setEnabled(selected != null);
			forgetButton.setEnabled(selected != null);
		});

		pack();
		// The fixed size is set after pack(), so it replaces the packed preferred size with 640 by
		// 480.
		setSize(new Dimension(640, 480));
		setLocationRelativeTo(owner);
	}

}
