/*
 * Shows a modal, four-tab view of one stored model: the production model, its input data, other
 * result objects and the XML of the process that built it. Each tab builder returns a CardLayout
 * panel that starts on a loading card. It then starts a background worker whose done() switches to
 * the content card or the error card. The modelPanel, resultTabs and dataComponent fields are
 * shared between those workers and freeResources. Because dispose sets the disposed flag, a worker
 * that finishes after the dialog has closed frees the component it just built.
 */
package com.solrevex.extension.mdm.gui.deployment.models.details;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.modelsimulator.SolreVexMode;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcessResultHandlerPredict;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.CleanupRequiringComponent;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.processeditor.results.ResultDisplayTools;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ResultObject;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Displays Model metadata and actual model results in a tabbed dialog.
 *
 */
public class ModelDetailsDialog extends JDialog {

	private static final long serialVersionUID = 4464446920773729125L;
	/**
	 * Set only when the production model loads successfully. It is cleaned up and nulled by
	 * freeResources.
	 */
	private JPanel modelPanel;
	/**
	 * Built in the results worker's done() and only if at least one result was loaded. Otherwise
	 * it stays null and freeResources skips it.
	 */
	private JTabbedPane resultTabs;
	/**
	 * Created on the calling thread before its worker starts. Once freeResources nulls it, a late
	 * data worker shows the error card instead of filling the table.
	 */
	private SelectionDataTable dataComponent;
	/**
	 * Set by dispose so that workers finishing after the dialog closed release what they create.
	 */
	private boolean disposed;

	/**
	 * Creates a new dialog.
	 *
	 * @param owner
	 *            The parent frame of this dialog.
	 * @param model
	 *            Create a dialog with the information for this model.
	 */
	public ModelDetailsDialog(final Frame owner, final Model model) {
		// The third argument makes the dialog modal.
		super(owner, "Model Details", true);
		initGUI(owner, model);
	}

	private void initGUI(final Frame owner, final Model model) {
		SwingTools.setDialogIcon(this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		JTabbedPane tabs = new JTabbedPane();

		// Model tab
		JPanel modelView = createModelPanel(model);
		tabs.add("Production Model", modelView);

		// Data tab
		JPanel dataView = createDataPanel(model);
		tabs.add("Input Data", dataView);

		// Results tab
		JPanel resultsView = createResultsPanel(model);
		tabs.add("Other Results", resultsView);

		// Process tab
		if ("Custom".equals(model.getModelClass()) || !SolreVexMode.FULL.equals(SolreVexMode.getCurrentMode())) {
			// Reached when the model class is "Custom" or the current mode is not FULL. The tab is
			// added with a plain label instead of a loading panel.
			tabs.add("Process", new JLabel("Process storage is not supported for custom models."));
			// Index 3 is the Process tab only because exactly three tabs were added before it in
			// this order. Reordering the tabs means changing this index.
			tabs.setToolTipTextAt(3, "Process storage is not supported for custom models.");
			tabs.setEnabledAt(3, false);
		} else {
			JPanel processView = createProcessPanel(model);
			tabs.add("Process", processView);
		}

		mainPanel.add(tabs, BorderLayout.CENTER);

		// button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> {
			setVisible(false);
			dispose();
		});
		buttonPanel.add(closeButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		pack();
		// Overrides the size computed by pack with a fixed 1250 by 900.
		this.setSize(new Dimension(1250, 900));
		setLocationRelativeTo(owner);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The flag is set before freeing so that any worker whose done() runs later still frees
		// its own component. It covers only what has already been built here.
		disposed = true;
		freeResources();
	}

	private JPanel createModelPanel(final Model model) {
		String loadingView = "loading";
		String contentView = "content";
		String errorView = "error";

		final CardLayout layout = new CardLayout();
		JPanel dataPanel = new JPanel(layout);

		GeneralLoadingPanel loadingPanel = new GeneralLoadingPanel();
		loadingPanel.setTitle("Loading Model...");
		dataPanel.add(loadingPanel, loadingView);

		JPanel contentPanel = new JPanel(new BorderLayout());
		dataPanel.add(contentPanel, contentView);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorPanel.add(new JLabel("Problem during loading, please check log files for details."));
		dataPanel.add(errorPanel, errorView);

		// show loading panel initially
		layout.show(dataPanel, loadingView);

		// load in background
		MultiSwingWorker<Void, Void> loadingWorker = new MultiSwingWorker<Void, Void>() {

			private com.solrevex.operator.Model rmModel;
			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					// A null return leaves rmModel null, and done() then shows the error card.
					rmModel = model.loadProductionModel();
					if (rmModel != null) {
						rmModel = AnalyticsProcessResultHandlerPredict.unwrapModel(rmModel);
					}
				} catch (Throwable e) {
					// Catching Throwable means any failure, not only checked exceptions, ends on
					// the error card. It is also recorded so done() can tell it apart from a null
					// model.
					LogService.getRoot().log(Level.WARNING, "Cannot load production model: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				if (exception == null && rmModel != null) {
					modelPanel = ResultDisplayTools.createVisualizationComponent(rmModel, null, "Production Model");
					contentPanel.add(modelPanel, BorderLayout.CENTER);
					layout.show(dataPanel, contentView);
					// The dialog may have closed while loading, in which case the visualization
					// just added is released at once.
					if (disposed) {
						freeResources();
					}
				} else {
					layout.show(dataPanel, errorView);
				}
			}
		};

		loadingWorker.execute();

		return dataPanel;
	}

	private JPanel createDataPanel(final Model model) {
		String loadingView = "loading";
		String contentView = "content";
		String errorView = "error";

		final CardLayout layout = new CardLayout();
		JPanel dataPanel = new JPanel(layout);

		GeneralLoadingPanel loadingPanel = new GeneralLoadingPanel();
		loadingPanel.setTitle("Loading Data...");
		dataPanel.add(loadingPanel, loadingView);

		// A white background is passed to the table, matching the white scroll pane and viewport
		// set below.
		dataComponent = new SelectionDataTable(Color.WHITE);
		ExtendedJScrollPane dataPane = new ExtendedJScrollPane(dataComponent);
		dataPane.setBackground(Color.WHITE);
		dataPane.getViewport().setBackground(Color.WHITE);
		dataPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		dataPanel.add(dataPane, contentView);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorPanel.add(new JLabel("Problem during loading, please check log files for details."));
		dataPanel.add(errorPanel, errorView);

		// show loading panel initially
		layout.show(dataPanel, loadingView);

		// load in background
		MultiSwingWorker<Void, Void> loadingWorker = new MultiSwingWorker<Void, Void>() {

			private ExampleSet data;
			private PreparationStatistics stats;

			@Override
			protected Void doInBackground() {
				try {
					data = model.loadInputData();
					if (data != null) {
						// Statistics are computed on the worker thread so that only setting the
						// table happens in done().
						stats = new PreparationStatistics(false);
						stats.updateStatistics(data);
					}
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot load input data: " + e.getMessage(), e);
				}
				return null;
			}

			@Override
			public void done() {
				// The error card appears when loading failed or returned null. It also appears
				// when the dialog was disposed first, because freeResources nulls dataComponent.
				if (data != null && dataComponent != null) {
					dataComponent.setExampleSet(data, stats);
					layout.show(dataPanel, contentView);
				} else {
					layout.show(dataPanel, errorView);
				}
			}
		};
		loadingWorker.execute();

		return dataPanel;
	}

	private JPanel createResultsPanel(final Model model) {
		String loadingView = "loading";
		String contentView = "content";
		String errorView = "error";

		final CardLayout layout = new CardLayout();
		JPanel resultsPanel = new JPanel(layout);

		GeneralLoadingPanel loadingPanel = new GeneralLoadingPanel();
		loadingPanel.setTitle("Loading Data...");
		resultsPanel.add(loadingPanel, loadingView);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		resultsPanel.add(contentPanel, contentView);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorPanel.add(new JLabel("Problem during loading, please check log files for details."));
		resultsPanel.add(errorPanel, errorView);

		layout.show(resultsPanel, loadingView);

		// load in background
		MultiSwingWorker<Void, Void> loadingWorker = new MultiSwingWorker<Void, Void>() {

			private IOContainer results;

			@Override
			protected Void doInBackground() {
				try {
					// The inner catch logs repository lookup failures with their own message, and
					// the outer catch logs anything else. In both cases results stays null and the
					// error card is shown.
					try {
						results = model.loadResults();
					} catch (MalformedRepositoryLocationException | RepositoryException e) {
						LogService.getRoot().log(Level.WARNING,
								"Cannot load result artifacts from model folder: " + e.getMessage(), e);
					}
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Problem when loading results: " + e.getMessage(), e);
				}
				return null;
			}

			@Override
			public void done() {
				// An empty container also leads to the error card rather than an empty tab pane.
				if (results != null && results.size() > 0) {

					resultTabs = new JTabbedPane();
					for (IOObject ioObject : results.getIOObjects()) {
						// Only ResultObject entries get a tab. If the container holds none, the
						// content card shows an empty tab pane.
						if (ioObject instanceof ResultObject) {
							ResultObject resultObject = (ResultObject) ioObject;
							// The tab title is resolved in order: the "AMResult" annotation, then
							// the renderer name registered for the object's class, then the
							// object's own name. Equal names produce separate tabs with the same
							// title.
							String resultName = resultObject.getAnnotations().get("AMResult");
							if (resultName == null) {
								// try renderer names
								resultName = RendererService.getName(resultObject.getClass());
								if (resultName == null) {
									resultName = resultObject.getName();
								}
							}
							// The whole results container is passed along with the object when
							// building its visualization.
							JPanel resultPanel = ResultDisplayTools.createVisualizationComponent(ioObject, results,
									resultName);
							resultTabs.add(resultName, resultPanel);
						}
					}

					resultTabs.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
					contentPanel.add(resultTabs, BorderLayout.CENTER);
					layout.show(resultsPanel, contentView);
					// This frees the result tabs just built if the dialog closed during loading.
					if (disposed) {
						freeResources();
					}
				} else {
					layout.show(resultsPanel, errorView);
				}
			}
		};
		loadingWorker.execute();

		return resultsPanel;

	}

	private JPanel createProcessPanel(final Model model) {
		String loadingView = "loading";
		String contentView = "content";
		String errorView = "error";

		final CardLayout layout = new CardLayout();
		JPanel resultsPanel = new JPanel(layout);

		GeneralLoadingPanel loadingPanel = new GeneralLoadingPanel();
		loadingPanel.setTitle("Loading Data...");
		resultsPanel.add(loadingPanel, loadingView);

		// add process XML panel
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		ProcessPanel processPanel = new ProcessPanel();
		contentPanel.add(processPanel, BorderLayout.CENTER);

		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, ChartTools.NEUTRAL_LIGHTEST_COLOR),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		headerPanel.setBackground(Color.WHITE);
		// The button is added now but gets its listener only after the process loads, so before
		// that it does nothing.
		headerPanel.add(new JLabel("The XML describes the complete process which generated the model. "));
		JButton loadInDesignButton = new JButton("Load in Design View");
		headerPanel.add(loadInDesignButton);
		contentPanel.add(headerPanel, BorderLayout.NORTH);
		resultsPanel.add(contentPanel, contentView);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorPanel.add(new JLabel("Problem during loading, please check log files for details."));
		resultsPanel.add(errorPanel, errorView);

		layout.show(resultsPanel, loadingView);

		// load in background
		MultiSwingWorker<Void, Void> loadingWorker = new MultiSwingWorker<Void, Void>() {

			private com.solrevex.Process process;

			@Override
			protected Void doInBackground() {
				process = model.loadProcess();

				if (process != null) {
					// Removes every output repository location from the loaded process context. It
					// walks from the last index down so that removing index i never shifts an
					// index still to be visited; for example, a size of 3 removes 2, then 1, then
					// 0.
					for (int i = process.getContext().getOutputRepositoryLocations().size() - 1; i >= 0; i--) {
						process.getContext().removeOutputLocation(i);
					}
				}
				return null;
			}

			@Override
			public void done() {
				if (process != null) {
					// set text
					processPanel.setText(process.getRootOperator().getXML(false, com.solrevex.Process.NO_ENCRYPTION));

					// setup button
					loadInDesignButton.addActionListener(e -> {
						// The process is marked with the EXPORTED_AUTOMODEL origin state and
						// opened only if closing the main frame's current process returns true.
						// Otherwise the current process is left as it is.
						if (SolreVexGUI.getMainFrame().close()) {
							ProcessOriginProcessXMLFilter.setProcessOriginState(process,
									ProcessOriginProcessXMLFilter.ProcessOriginState.EXPORTED_AUTOMODEL);
							SolreVexGUI.getMainFrame().setProcess(process, true);
						}
					});

					// The XML text is set before the content card is shown.
					layout.show(resultsPanel, contentView);
				} else {
					layout.show(resultsPanel, errorView);
				}
			}
		};
		loadingWorker.execute();

		return resultsPanel;

	}

	/**
	 * Can run twice, once from dispose and again from a late done(). The null checks make the
	 * second call skip parts already freed. dataComponent is only dropped, not cleaned.
	 */
	private void freeResources() {
		if (resultTabs != null) {
			cleanUpRecursively(resultTabs);
			// Children are removed after cleanup and the field is nulled, so neither the pane nor
			// the dialog keeps references to the visualizations.
			resultTabs.removeAll();
			resultTabs = null;
		}
		if (modelPanel != null) {
			cleanUpRecursively(modelPanel);
			modelPanel.removeAll();
			modelPanel = null;
		}
		if (dataComponent != null) {
			dataComponent = null;
		}
	}

	/**
	 * Walks only the children of the given container, depth first. When a child is a
	 * CleanupRequiringComponent, its cleanUp is called and its own children are not visited.
	 */
	private void cleanUpRecursively(final Container component) {
		for (java.awt.Component child : component.getComponents()) {
			if (child instanceof CleanupRequiringComponent) {
				((CleanupRequiringComponent) child).cleanUp();
			} else if (child instanceof Container) {
				cleanUpRecursively((Container) child);
			}
		}
	}
}
