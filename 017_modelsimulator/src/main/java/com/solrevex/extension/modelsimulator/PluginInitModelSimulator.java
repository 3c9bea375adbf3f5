/*
 * Startup hooks for the extension, called by the host application. Loading the class first checks
 * the jar signatures of the extension and core classes. initGui then stores the main frame, loads
 * the temporary repository and builds the Auto Model and Turbo Prep panels. In FULL mode it also
 * adds a perspective for each panel, plus repository-tree actions, output-port actions and a
 * result-tab component, which all reach the panels through the static getters. initFinalChecks
 * registers this extension's IOObject classes and the feature-set metadata. The panel getters
 * return null until initGui has run.
 */
package com.solrevex.extension.modelsimulator;

import com.solrevex.SolreVex;
import com.solrevex.adaption.belt.IODataTable;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.modelwizard.CopyTemplatesToGitAction;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.StartAutoModelRepositoryEntryAction;
import com.solrevex.extension.modelsimulator.operator.cleansing.StatisticsIOObject;
import com.solrevex.extension.modelsimulator.operator.clustering.ClusterModelVisualizerIOObject;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.extension.modelsimulator.operator.lift.LiftChartIOObject;
import com.solrevex.extension.modelsimulator.operator.meta.FeatureSetMetaData;
import com.solrevex.extension.modelsimulator.operator.scoring.CostMatrixIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.operator.text.TextVectorizationModel;
import com.solrevex.extension.modelsimulator.preparation.DataPreparationPanel;
import com.solrevex.extension.modelsimulator.tools.TemporaryRepositoryManager;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.DockableMenu;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.Perspective;
import com.solrevex.gui.PerspectiveController;
import com.solrevex.gui.PerspectiveModel;
import com.solrevex.gui.processeditor.OperatorPortActionProducer;
import com.solrevex.gui.processeditor.OperatorPortActionRegistry;
import com.solrevex.gui.processeditor.results.ResultTabActionRegistry;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceActionAdapter;
import com.solrevex.license.License;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.MetaDataFactory;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryActionConditionImplExampleSetsOnly;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.RenameRepositoryEntryAction;
import com.solrevex.tools.OperatorService;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.event.DockingActionCloseEvent;
import com.vlsolutions.swing.docking.event.DockingActionDockableEvent;
import com.vlsolutions.swing.docking.event.DockingActionEvent;
import com.vlsolutions.swing.docking.event.DockingActionListener;
import com.vlsolutions.swing.docking.ws.WSDesktop;
import com.vlsolutions.swing.docking.ws.WSDockKey;

import java.awt.event.ActionEvent;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Main init and management class of this extension.
 * 
 */
public final class PluginInitModelSimulator {

	/**
	 * Perspective name, also used as the dock key and the hidden-dockable-menu prefix for the Auto
	 * Model view. StartAutoModelResultsAction switches to it after the data has been stored.
	 */
	public static final String PERSPECTIVE_NAME_AUTO_MODELER = "model_wizard";
	/**
	 * Same role for Turbo Prep. The port action and the repository action switch to this
	 * perspective before handing data to the preparation panel.
	 */
	public static final String PERSPECTIVE_NAME_TURBO_PREPARATION = "turbo_prep";

	/**
	 * Parent and centering reference for the waiting dialogs. It is null until initGui or
	 * setMainApplicationFrame sets it.
	 */
	private static JFrame mainApplicationFrame;
	/**
	 * Set only in initGui. The Auto Model view and the Auto Model actions reach this instance
	 * through getModelWizardPanel.
	 */
	private static ModelWizardPanel modelWizardPanel;
	/**
	 * Set only in initGui. It is registered as a dockable, and the port and repository actions add
	 * data to it through getDataPreparationPanel.
	 */
	private static DataPreparationPanel turboPreparationPanel;

	// verify that the jar file of this extension was not tempered with
	static {
		// Runs when the class is first used. A GeneralSecurityException is rethrown unchecked, so
		// class initialization fails and none of these hooks can run.
		verifyInstallation();
	}

	/**
	 * Utility classes should not have a public or default constructor
	 */
	private PluginInitModelSimulator() {}

	/**
	 * @return the main application frame
	 */
	public static JFrame getMainApplicationFrame() {
		return mainApplicationFrame;
	}

	/**
	 * @param newMainApplicationFrame
	 *            the main application frame
	 */
	public static void setMainApplicationFrame(JFrame newMainApplicationFrame) {
		mainApplicationFrame = newMainApplicationFrame;
	}

	/**
	 * @return the panel for the auto modeling part
	 */
    public static ModelWizardPanel getModelWizardPanel() {
		return modelWizardPanel;
	}

	/**
	 * @return the panel for the preparation part
	 */
    public static DataPreparationPanel getDataPreparationPanel() {
		return turboPreparationPanel;
	}

	/**
	 * This method is called during startup of SolreVex.
	 */
	public static void initPlugin() {}

	/**
	 * This method is called during startup of SolreVex.
	 *
	 * @param mainframe
	 *            the SolreVex mainframe
	 */
	public static void initGui(MainFrame mainframe) {
		// Stored first, so dialogs opened later have a parent frame.
		mainApplicationFrame = mainframe;

		// openDataInAutoModel stores data in this temporary repository and does nothing when
		// getTempRepository returns null.
		TemporaryRepositoryManager.loadTempRepository();

		// Both panels must exist before the views are added, because the view methods register
		// these instances as dockables and compare close events against them.
		modelWizardPanel = new ModelWizardPanel();
		turboPreparationPanel = new DataPreparationPanel();

		// SolreVexMode always reports FULL, so this branch always runs.
		if (SolreVexMode.FULL.equals(SolreVexMode.getCurrentMode())) {
			// add the perspectives
			addTurboPreparationView(mainframe);
			addModelWizardView(mainframe);

			// add repository actions
			RepositoryTree.addRepositoryAction(StartTurboPrepRepositoryEntryAction.class,
					new RepositoryActionConditionImplExampleSetsOnly(), RenameRepositoryEntryAction.class, true, false);
			// Both entry actions are offered for example sets only. The third argument chains
			// them: the Turbo Prep action refers to the rename action, and the Auto Model action
			// refers to the Turbo Prep action.
			RepositoryTree.addRepositoryAction(StartAutoModelRepositoryEntryAction.class,
					new RepositoryActionConditionImplExampleSetsOnly(), StartTurboPrepRepositoryEntryAction.class,
					false, false);

			// The active license for the current product decides whether the template copy action
			// is added.
			Product product = ProductConstraintManager.INSTANCE.getProduct();
			License license = LicenseManagerRegistry.INSTANCE.get().getActiveLicense(product);
			// The copy action is registered only when the edition string equals "developer"; any
			// other edition skips it.
			if ("developer".equals(license.getProductEdition())) {
				RepositoryTree.addRepositoryAction(CopyTemplatesToGitAction.class, entryList -> {
					// The condition accepts exactly one selected entry. For example, a selection
					// of two entries returns false here.
					if (entryList.size() != 1) {
						return false;
					}
					Entry entry = entryList.get(0);
					// A single data entry also fails this test; only a selected repository root
					// passes.
					return entry instanceof Repository;
				}, StartAutoModelRepositoryEntryAction.class, false, false);
			}
			
			// add port actions
			OperatorPortActionRegistry.INSTANCE.addPortAction(OutputPort.class, new OperatorPortActionProducer() {

				@Override
				public boolean accepts(Class<? extends IOObject> ioobject) {
					// The producer is offered for any output port whose object class is
					// IODataTable or a subtype of it.
					return IODataTable.class.isAssignableFrom(ioobject);
				}

				@Override
				public ResourceAction createAction(final Port port) {
					return new ResourceActionAdapter("port_turbo_prep") {

						private static final long serialVersionUID = -6372846475277528928L;

						@Override
						public void actionPerformed(ActionEvent e) {
							// If this returns null, the click does nothing: no perspective switch
							// and no usage log.
							ExampleSet exampleSet = port.getDataAsOrNull(ExampleSet.class);
							if (exampleSet != null) {
								// The perspective is shown before the data is added to the panel,
								// and usage is logged last.
								PerspectiveManager.showPerspective(PERSPECTIVE_NAME_TURBO_PREPARATION);
								DataPreparationPanel dataPreparationPanel = getDataPreparationPanel();
								dataPreparationPanel.addDataFromProcess(exampleSet, (OutputPort) port);
								UsageStatistics.logTurboPrepAction(UsageStatistics.TP_PORT_ACTION);
							}
						}
					};
				}
			});
			// A second producer with the same class filter. Its action, StartAutoModelPortAction,
			// stores the port data in the temporary repository before Auto Model opens.
			OperatorPortActionRegistry.INSTANCE.addPortAction(OutputPort.class, new OperatorPortActionProducer() {

				@Override
				public boolean accepts(Class<? extends IOObject> ioobject) {
					return IODataTable.class.isAssignableFrom(ioobject);
				}

				@Override
				public ResourceAction createAction(final Port port) {
					return new StartAutoModelPortAction(port);
				}
			});

			// add result tab actions
			ResultTabActionRegistry.INSTANCE.addAction(DataRendererActionComponents::new);
		}
	}


	/**
	 * Adds the Auto Model perspective only when the model accepts its name; otherwise this does
	 * nothing.
	 */
	private static void addModelWizardView(MainFrame mainframe) {
		PerspectiveController controller = mainframe.getPerspectiveController();
		PerspectiveModel model = controller.getModel();
		if (model.isValidName(PERSPECTIVE_NAME_AUTO_MODELER)) {
			// The new perspective's first desktop is cleared, so it holds only the wizard panel's
			// dock key.
			Perspective autoModelerView = model.addPerspective(PERSPECTIVE_NAME_AUTO_MODELER, false);
			mainframe.registerDockable(modelWizardPanel);
			DockableMenu.registerHideInDockableMenuPrefix(PERSPECTIVE_NAME_AUTO_MODELER);

			WSDesktop autoModelerDesktop = autoModelerView.getWorkspace().getDesktop(0);
			autoModelerDesktop.clear();

			WSDockKey modelWizardKey = new WSDockKey(PERSPECTIVE_NAME_AUTO_MODELER);
			autoModelerDesktop.addDockable(modelWizardKey);

			DockingDesktop desktop = mainframe.getDockingDesktop();
			// The listener vetoes closing the wizard panel, so it stays open in its perspective.
			desktop.addDockingActionListener(new DockingActionListener() {

				@Override
				public boolean acceptDockingAction(DockingActionEvent e) {
					// Every non-close action is accepted; a close action is refused only when its
					// dockable is the wizard panel.
					return !(e instanceof DockingActionCloseEvent)
							|| ((DockingActionDockableEvent) (Object) e).getDockable() != modelWizardPanel;
				}

				@Override
				public void dockingActionPerformed(DockingActionEvent event) {
					// Do nothing.
				}
			});
		}
	}

	/**
	 * Same steps as addModelWizardView, using the Turbo Prep name and the preparation panel.
	 */
	private static void addTurboPreparationView(MainFrame mainframe) {
		PerspectiveController controller = mainframe.getPerspectiveController();
		PerspectiveModel model = controller.getModel();
		if (model.isValidName(PERSPECTIVE_NAME_TURBO_PREPARATION)) {
			Perspective turboPrepView = model.addPerspective(PERSPECTIVE_NAME_TURBO_PREPARATION, false);
			mainframe.registerDockable(turboPreparationPanel);
			DockableMenu.registerHideInDockableMenuPrefix(PERSPECTIVE_NAME_TURBO_PREPARATION);

			WSDesktop turboPreparationDesktop = turboPrepView.getWorkspace().getDesktop(0);
			turboPreparationDesktop.clear();

			WSDockKey turboPrepKey = new WSDockKey(PERSPECTIVE_NAME_TURBO_PREPARATION);
			turboPreparationDesktop.addDockable(turboPrepKey);

			DockingDesktop desktop = mainframe.getDockingDesktop();
			desktop.addDockingActionListener(new DockingActionListener() {

				@Override
				public boolean acceptDockingAction(DockingActionEvent e) {
					// A close action is refused only when it targets the preparation panel;
					// everything else passes.
					return !(e instanceof DockingActionCloseEvent)
							|| ((DockingActionDockableEvent) (Object) e).getDockable() != turboPreparationPanel;
				}

				@Override
				public void dockingActionPerformed(DockingActionEvent event) {
					// Do nothing.
				}
			});
		}
	}

	/**
	 * This method is called during the init of SolreVex.
	 */
	public static void initFinalChecks() {
		// The feature-set class gets its own metadata type, and it is registered together with
		// seven other IOObject classes.
		MetaDataFactory.registerIOObjectMetaData(FeatureSetIOObject.class, FeatureSetMetaData.class);
		OperatorService.registerIOObjects(Arrays.asList(FeatureSetIOObject.class,
				ClusterModelVisualizerIOObject.class, LiftChartIOObject.class, ExplainPredictionsIOObject.class, TextVectorizationModel.class, ModelSimulatorIOObject.class,
				StatisticsIOObject.class, CostMatrixIOObject.class));
	}

	/**
	 * This method is called when the plugin manager has started up.
	 */
	public static void initPluginManager() {}

	/**
	 * @return {@code true} if the extension root should be added as root item in the operator tree
	 */
	public static Boolean useExtensionTreeRoot() {
		// Returning false keeps this extension's operators out of a separate root item in the
		// operator tree.
		return false;
	}

	/**
	 * This method is called to verify that the jar file of this extension was not tempered with.
	 */
	public static void verifyInstallation() {
		try {
			// Checks four classes: the active license manager implementation, the core SolreVex
			// class, this class and the professional extension's init class.
			JarVerifier.verify(new Class[]{LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class,
					PluginInitModelSimulator.class, PluginInitProfessional.class});
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

}
