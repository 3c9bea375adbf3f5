/*
 * Shows one deployment in a Swing panel: a title row with help text, an activation switch and a
 * back link, an action bar, and a card area with one component per view. setDeployment stores the
 * deployment and enables or disables actions from its location's monitoring and remote flags. It
 * then shows a wait card, counts models on a background worker and picks a starting view.
 * changeView swaps the card, cleans up the outgoing view component, hands the deployment to the
 * new one and updates the title. The switch's listener and checkActivationState share the
 * ignoreActivationSwitch flag so that setting the switch from code does not toggle activation.
 */
package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.gui.deployment.alerts.AlertsView;
import com.solrevex.extension.mdm.gui.deployment.drifts.DriftsView;
import com.solrevex.extension.mdm.gui.deployment.models.ModelsView;
import com.solrevex.extension.mdm.gui.deployment.performance.PerformanceView;
import com.solrevex.extension.mdm.gui.deployment.scoring.ScoringView;
import com.solrevex.extension.mdm.gui.overview.OverviewTableRenderer;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DeploymentPanel extends JPanel {
	private static final long serialVersionUID = -6809482630580661027L;

	/**
	 * Built eagerly when the class loads, so the whole GUI, including every view component, exists
	 * before getSingleton is first called.
	 */
	private static final DeploymentPanel INSTANCE = new DeploymentPanel();

	private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";

	private static final String BACK_TO_OVERVIEW = "Back to Overview";

	private static final String NO_MODELS_INTRO = "After you have added models to this deployment, you will be able to inspect them here.";
	private static final String NO_MODELS_HELP = "no_models_help.html";
	private static final String DASHBOARD_INTRO = "Shows the most important information about this deployment in a dashboard.";
	private static final String DASHBOARD_HELP = "dashboard_help.html";
	private static final String MODELS_INTRO = "Shows all models in this deployment and allows to activate models or use them as challengers.";
	private static final String MODELS_HELP = "models_help.html";
	private static final String PERFORMANCE_INTRO = "Shows the performance of the active model and comparisons with challengers.";
	private static final String PERFORMANCE_HELP = "performance_help.html";
	private static final String DRIFTS_INTRO = "Highlights important columns where the data lately deviates from the training data.";
	private static final String DRIFTS_HELP = "drifts_help.html";
	private static final String SIMULATOR_INTRO = "Change inputs to the model and see its predictions in real time.";
	private static final String SIMULATOR_HELP = "simulator_help.html";
	private static final String SCORING_INTRO = "Upload data to score it or upload actual outcomes for performance calculations.";
	private static final String SCORING_HELP = "scoring_help.html";
	private static final String ALERTS_INTRO = "Define situations in which you want to be alerted.";
	private static final String ALERTS_HELP = "alerts_help.html";
	private static final String INTEGRATIONS_INTRO = "Show web services which can be integrated into other systems.";
	private static final String INTEGRATIONS_HELP = "integrations_help.html";

	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_CONTENT = "content";

	private TitleComponent titleComponent;
	private DeploymentActionBar deploymentActionBar;
	private CardLayout waitLayout;
	private JPanel waitComponent;
	private JPanel mainComponent;
	private CardLayout mainLayout;
	private Deployment deployment;
	private SwitchButton activeSwitch;
	private JLabel activeSwitchLabel;
	private JPanel activeSwitchPanel;

	/**
	 * Each constant builds its ViewComponent once, when the enum is initialized, and the same
	 * component is reused for every deployment shown. The constant's name, through toString, is
	 * also its card name in mainComponent.
	 */
	public enum Views {
		NO_MODELS("No Models", NO_MODELS_INTRO, NO_MODELS_HELP, new NoModelsPanel()),
		DASHBOARD("Dashboard", DASHBOARD_INTRO, DASHBOARD_HELP, new DashboardView()),
		MODELS("Models", MODELS_INTRO, MODELS_HELP, new ModelsView()),
		PERFORMANCE("Performance", PERFORMANCE_INTRO, PERFORMANCE_HELP, new PerformanceView()),
		DRIFTS("Drifts", DRIFTS_INTRO, DRIFTS_HELP, new DriftsView()),
		SIMULATOR("Simulator", SIMULATOR_INTRO, SIMULATOR_HELP, new SimulatorView()),
		SCORING("Scoring", SCORING_INTRO, SCORING_HELP, new ScoringView()),
		ALERTS("Alerts", ALERTS_INTRO, ALERTS_HELP, new AlertsView()),
		INTEGRATIONS("Integrations", INTEGRATIONS_INTRO, INTEGRATIONS_HELP, new IntegrationsView());

		private String title;
		private String infoLine;
		private String helpTextName;
		private ViewComponent viewComponent;

		Views(String title, String infoLine, String helpTextName, ViewComponent viewComponent) {
			this.title = title;
			this.infoLine = infoLine;
			this.helpTextName = helpTextName;
			this.viewComponent = viewComponent;
		}

		public String getTitle() {
			return title;
		}

		public String getInfoLine() {
			return infoLine;
		}

		public String getHelpTextName() {
			return helpTextName;
		}

		public ViewComponent getViewComponent() {
			return viewComponent;
		}
	}

	/**
	 * Set only while checkActivationState changes the switch from code, so the item listener does
	 * not treat that change as a user request.
	 */
	private boolean ignoreActivationSwitch = false;
	private Views currentView;
	private Timeframes currentTimeframe = Timeframes.LAST_MONTH;

	private DeploymentPanel() {
		initGUI();
	}

	private void initGUI() {
		// The outer card layout switches between the loading panel and the real content, keyed by
		// VIEW_WAIT and VIEW_CONTENT.
		waitLayout = new CardLayout();
		waitComponent = new JPanel(waitLayout);
		waitComponent.setBackground(Color.WHITE);

		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
		waitPanel.setTitle("Please wait...");
		waitComponent.add(waitPanel, VIEW_WAIT);

		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		waitComponent.add(contentPanel, VIEW_CONTENT);

		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(waitComponent, BorderLayout.CENTER);

		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 8, 0, 10));
		contentPanel.setBackground(Color.WHITE);
		GridBagConstraints mainC = new GridBagConstraints();
		mainC.fill = GridBagConstraints.BOTH;
		mainC.weightx = 1;
		// weighty stays 0 for the title and action bar rows so they keep their preferred height;
		// only mainComponent later gets weighty 1 and takes the spare vertical space.
		mainC.weighty = 0;
		mainC.anchor = GridBagConstraints.NORTHWEST;
		mainC.insets = new Insets(0, 0, 0, 0);

		// Two equal columns: the title on the left, the switch and back link on the right.
		JPanel titlePanel = new JPanel(new GridLayout(1, 2));
		titlePanel.setBackground(Color.WHITE);
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 18, 0));
		// REMAINDER makes every component added with mainC start a new row, stacking title, action
		// bar and views vertically.
		mainC.gridwidth = GridBagConstraints.REMAINDER;
		contentPanel.add(titlePanel, mainC);

		titleComponent = new TitleComponent(ChartTools.HIGHLIGHT_COLOR, Color.WHITE, true);
		titleComponent.setTitle("No Deployment Selected");
		titleComponent.setInfoLine(DASHBOARD_INTRO);
		titleComponent.setResourcePrefix(HELP_RESOURCE_PREFIX);
		titleComponent.setClassLoader(getClass().getClassLoader());
		titleComponent.setHelpTextName(DASHBOARD_HELP);
		titleComponent.setSize(36f);
		titlePanel.add(titleComponent);

		JPanel topRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		topRightPanel.setBackground(Color.WHITE);
		titlePanel.add(topRightPanel);
		activeSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		activeSwitchPanel.setBackground(Color.WHITE);
		activeSwitchLabel = new JLabel("Active?");
		activeSwitchLabel.setFont(activeSwitchLabel.getFont().deriveFont(Font.BOLD));
		// Clicking the label flips the switch, which fires the same item listener as clicking the
		// switch itself. A disabled label does nothing.
		activeSwitchLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (activeSwitchLabel.isEnabled()) {
					activeSwitch.setSelected(!activeSwitch.isSelected());
				}
			}
		});
		activeSwitchLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		activeSwitchPanel.add(activeSwitchLabel);
		// getBackground() is already white here because the panel's background was set earlier in
		// this method.
		activeSwitch = new SwitchButton(ChartTools.GREEN_COLOR, getBackground());
		activeSwitch.setToolTipText("Activate or deactivate this deployment here.");
		activeSwitchPanel.add(activeSwitch);
		topRightPanel.add(activeSwitchPanel);

		JLabel backToOverview = new JLabel(BACK_TO_OVERVIEW);
		backToOverview.setHorizontalAlignment(SwingConstants.LEFT);
		backToOverview.setFont(backToOverview.getFont().deriveFont(Font.BOLD, 14f));
		backToOverview.setForeground(OverviewTableRenderer.LINK_COLOR);
		Font font = backToOverview.getFont();
		// The font's attributes are copied into a new map so underline and extra-bold weight can
		// be added, making the label look like a link.
		Map<TextAttribute, Object> textAttributes = new HashMap<>(font.getAttributes());
		textAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		textAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRABOLD);
		backToOverview.setFont(font.deriveFont(textAttributes));
		backToOverview.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// When the Scoring view is open, checkForExport can veto leaving it; only if it
				// returns true is the action logged and the overview shown. deployment must be
				// set, since its location is read.
				boolean ok = true;
				if (Views.SCORING.equals(currentView)) {
					ok = ((ScoringView)Views.SCORING.getViewComponent()).checkForExport();
				}
				if (ok) {
					UsageStatistics.logModelOpsAction(UsageStatistics.BACK_TO_OVERVIEW);
					MainPanel.getSingleton().showOverview(deployment.getDeploymentLocation());
				}
			}
		});
		JPanel backLinkPanel = new JPanel(new BorderLayout());
		backLinkPanel.setBackground(Color.WHITE);
		backLinkPanel.setBorder(BorderFactory.createEmptyBorder(0, 32, 0, 0));
		backLinkPanel.add(backToOverview, BorderLayout.EAST);
		topRightPanel.add(backLinkPanel);

		JPanel actionBarComponent = new JPanel(new FlowLayout(FlowLayout.LEFT));
		actionBarComponent.setBackground(Color.WHITE);
		actionBarComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		deploymentActionBar = new DeploymentActionBar();
		actionBarComponent.add(deploymentActionBar);
		contentPanel.add(actionBarComponent, mainC);

		mainLayout = new CardLayout();
		mainComponent = new JPanel(mainLayout);
		mainComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		mainComponent.setBackground(Color.WHITE);
		mainC.weighty = 1;
		contentPanel.add(mainComponent, mainC);

		// Registers each view's component under the enum name, matching the key changeView later
		// passes to mainLayout.show.
		for (Views view : Views.values()) {
			mainComponent.add(view.getViewComponent().getComponent(), view.toString());
		}

		// Activation runs on a worker because setActive may be slow. A failure is only logged;
		// done still asks MainPanel to show the deployment again in the current view, so the
		// screen is rebuilt either way.
		activeSwitch.addItemListener(e -> {
			if (ignoreActivationSwitch) {
				return;
			}

			if (deployment != null) {
				if (activeSwitch.isSelected()) {
					MainPanel.getSingleton().showLoading("Activate deployment...");
				} else {
					MainPanel.getSingleton().showLoading("Deactivate deployment...");
				}
				MultiSwingWorker<Void, Void> activateWorker = new MultiSwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() {
						try {
							deployment.setActive(activeSwitch.isSelected());
						} catch (Throwable e) {
							LogService.getRoot().log(Level.WARNING, "Problem when changing activity state of deployment: " + e.getMessage(), e);
						}

						// Overview statistics are cleared only when the switch ends up selected,
						// whether or not setActive succeeded.
						if (activeSwitch.isSelected()) {
							MDMLogging.getInstance().getCache().clearOverviewStatistics();
						}
						return null;
					}

					@Override
					public void done() {
						MainPanel.getSingleton().showDeployment(deployment, currentView);
					}
				};
				activateWorker.execute();
			}
		});

		// Starts on the content card, so the "No Deployment Selected" title is visible before any
		// deployment is set.
		waitLayout.show(waitComponent, VIEW_CONTENT);
	}

	/**
	 * The deployment must not be null, because its location is read right away. targetView may be
	 * null, in which case the worker picks a default view.
	 */
	public synchronized void setDeployment(Deployment deployment, Views targetView) {
		DeploymentPanel.this.deployment = deployment;

		// reset enabled state and tooltips of all buttons
		for (DeploymentActionBar.DeploymentAction deploymentAction : DeploymentActionBar.DeploymentAction.values()) {
			WebButton viewButton = deploymentActionBar.getActionBar().getWebButton(deploymentAction.getKey());
			if (viewButton != null) {
				viewButton.setToolTipText(deploymentAction.getTooltip());
			}
		}
		deploymentActionBar.getActionBar().setAllActionsEnabled(true);

		// Without monitoring, Dashboard, Alerts, Drifts and Performance are disabled. Each tooltip
		// drops the info line's last character and appends a reason. For example, "Define
		// situations in which you want to be alerted." becomes "Define situations in which you
		// want to be alerted - not possible without monitoring."
		if (!deployment.getDeploymentLocation().isMonitoring()) {
			deploymentActionBar.getActionBar().setActionEnabled(Views.DASHBOARD.getTitle(), false);
			String dashboardTooltip = Views.DASHBOARD.getInfoLine();
			dashboardTooltip = dashboardTooltip.substring(0, dashboardTooltip.length() - 1).concat(" - not possible without monitoring.");
			deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.DASHBOARD.getKey()).setToolTipText(dashboardTooltip);

			// setActionEnabled is keyed by the view title, while getWebButton is keyed by the
			// DeploymentAction key; both have to refer to the same button.
			deploymentActionBar.getActionBar().setActionEnabled(Views.ALERTS.getTitle(), false);
			String alertsTooltip = Views.ALERTS.getInfoLine();
			alertsTooltip = alertsTooltip.substring(0, alertsTooltip.length() - 1).concat(" - not possible without monitoring.");
			deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.ALERTS.getKey()).setToolTipText(alertsTooltip);

			deploymentActionBar.getActionBar().setActionEnabled(Views.DRIFTS.getTitle(), false);
			String driftsTooltip = Views.DRIFTS.getInfoLine();
			driftsTooltip = driftsTooltip.substring(0, driftsTooltip.length() - 1).concat(" - not possible without monitoring.");
			deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.DRIFTS.getKey()).setToolTipText(driftsTooltip);

			deploymentActionBar.getActionBar().setActionEnabled(Views.PERFORMANCE.getTitle(), false);
			String performanceTooltip = Views.PERFORMANCE.getInfoLine();
			performanceTooltip = performanceTooltip.substring(0, performanceTooltip.length() - 1).concat(" - not possible without monitoring.");
			deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.PERFORMANCE.getKey()).setToolTipText(performanceTooltip);
		} else {
			// With monitoring, Alerts stays enabled only for a remote location; a local one gets
			// it disabled with a hub-specific reason.
			if (deployment.getDeploymentLocation().isRemote()) {
				deploymentActionBar.getActionBar().setActionEnabled(Views.ALERTS.getTitle(), true);
			} else {
				deploymentActionBar.getActionBar().setActionEnabled(Views.ALERTS.getTitle(), false);
				String alertsTooltip = Views.ALERTS.getInfoLine();
				alertsTooltip = alertsTooltip.substring(0, alertsTooltip.length() - 1).concat(" - not possible without SolreVex AI Hub.");
				deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.ALERTS.getKey()).setToolTipText(alertsTooltip);
			}
		}

		// Integrations depends only on the location being remote, whatever its monitoring state.
		if (deployment.getDeploymentLocation().isRemote()) {
			deploymentActionBar.getActionBar().setActionEnabled(Views.INTEGRATIONS.getTitle(), true);
		} else {
			deploymentActionBar.getActionBar().setActionEnabled(Views.INTEGRATIONS.getTitle(), false);
			String integrationsTooltip = Views.INTEGRATIONS.getInfoLine();
			integrationsTooltip = integrationsTooltip.substring(0, integrationsTooltip.length() - 1).concat(" - not possible without SolreVex AI Hub.");
			deploymentActionBar.getActionBar().getWebButton(DeploymentActionBar.DeploymentAction.INTEGRATIONS.getKey()).setToolTipText(integrationsTooltip);
		}
		// The wait card stays up until the worker's done switches back to content.
		waitLayout.show(waitComponent, VIEW_WAIT);

		MultiSwingWorker<Void, Void> countModelsWorker = new MultiSwingWorker<Void, Void>() {
			// Stays 0 if counting fails, so a failure leads to the No Models view rather than an
			// error.
			private int numberOfModels = 0;

			@Override
			protected Void doInBackground() {
				try {
					numberOfModels = deployment.getNumberOfModels();
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot fetch number of models: " + e.getMessage(), e);
				}

				return null;
			}

			@Override
			public void done() {
				waitLayout.show(waitComponent, VIEW_CONTENT);
				if (numberOfModels == 0) {
					// performChecks is false so the Scoring export check does not block the
					// automatic switch to No Models.
					changeView(Views.NO_MODELS, false);
				} else if (targetView != null) {
					changeView(targetView, true);
				} else if (deployment.getDeploymentLocation().isMonitoring()) {
					changeView(Views.DASHBOARD, false);
				} else {
					changeView(Views.MODELS, false);
				}
			}
		};
		countModelsWorker.execute();
	}

	/**
	 * Cleans up only the view that is currently shown; other views keep their state until they
	 * become current and are left again.
	 */
	public void cleanUp() {
		if (currentView != null) {
			ViewComponent viewComponent = currentView.getViewComponent();
			if (viewComponent != null) {
				viewComponent.cleanUp();
			}
		}
	}

	public void changeView(Views view) {
		changeView(view, true);
	}

	/**
	 * The cleanUp call comes before currentView is reassigned, so it cleans up the view being
	 * left, not the new one. Calling it after the assignment would clean up the view just opened.
	 */
	private void changeView(Views view, boolean performChecks) {
		boolean ok = true;
		// The export check applies only when leaving Scoring, and only when performChecks is true;
		// a false result cancels the whole change.
		if (performChecks && Views.SCORING.equals(currentView)) {
			ok = ((ScoringView)Views.SCORING.getViewComponent()).checkForExport();
		}

		if (ok) {
			// The No Models view hides both the action bar and the activation switch panel; other
			// views show the bar and mark their own action as current.
			if (Views.NO_MODELS.equals(view)) {
				deploymentActionBar.getActionBar().setVisible(false);
				activeSwitchPanel.setVisible(false);
			} else {
				deploymentActionBar.getActionBar().setVisible(true);
				deploymentActionBar.setCurrentAction(view.getTitle());
			}
			// The switch is always disabled on a view change; only checkActivationState enables it
			// again.
			hideActiveSwitch();
			mainLayout.show(mainComponent, view.toString());
			cleanUp();

			currentView = view;
			// setTitle after this reads the deployment's name, so the title update also expects a
			// deployment to be set.
			if (deployment != null) {
				currentView.getViewComponent().setDeployment(deployment);
			}
			setTitle(currentView);
			setInfoLine(currentView);
		}
	}

	public Timeframes getCurrentTimeframe() {
		return currentTimeframe;
	}

	public void setCurrentTimeframe(Timeframes currentTimeframe) {
		// Setting the same timeframe keeps the caches. Passing null from LAST_MONTH evicts them
		// and stores null, and the next change after that skips eviction because the stored value
		// is null.
		if (this.currentTimeframe != null && !this.currentTimeframe.equals(currentTimeframe)) {
			// drop cached statistics when the timeframe changes
			MDMLogging.getInstance().getCache().removeDeploymentStatistics(deployment);
			MDMLogging.getInstance().getCache().removePerformanceStatistics(deployment);
		}
		this.currentTimeframe = currentTimeframe;
	}

	/**
	 * Disables the switch and its label but leaves the panel's visibility unchanged.
	 */
	public void hideActiveSwitch() {
		activeSwitch.setEnabled(false);
		activeSwitchLabel.setEnabled(false);
	}

	/**
	 * The switch and label are disabled first so the user cannot toggle them while the state loads
	 * on the worker.
	 */
	public void checkActivationState() {
		activeSwitch.setEnabled(false);
		activeSwitchLabel.setEnabled(false);
		MultiSwingWorker<Void, Void> checkWorker = new MultiSwingWorker<Void, Void>() {
			private boolean canBeActivated = false;
			private boolean isActive = false;
			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					canBeActivated = deployment.canBeActivated();
					isActive = deployment.isActive();
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot determine activation state: " + e.getMessage(), e);
					exception = e;
				}

				return null;
			}

			// If the worker failed, the switch stays disabled and keeps its old selection, and
			// only the tooltips are reset.
			@Override
			public void done() {
				activeSwitch.setToolTipText("Activate or deactivate this deployment here.");
				activeSwitchLabel.setToolTipText("Activate or deactivate this deployment here.");
				if (exception == null) {
					if (canBeActivated) {
						activeSwitch.setEnabled(true);
						activeSwitchLabel.setEnabled(true);
					} else {
						activeSwitch.setEnabled(false);
						activeSwitchLabel.setEnabled(false);
						activeSwitch.setToolTipText("Activate or deactivate this deployment here - not possible without active model.");
						activeSwitchLabel.setToolTipText("Activate or deactivate this deployment here - not possible without active model.");
					}
					// Without the flag, setSelected would fire the item listener and call
					// setActive with the value just read.
					ignoreActivationSwitch = true;
					activeSwitch.setSelected(isActive);
					ignoreActivationSwitch = false;
					// The switch panel is shown only for remote locations, even when activation is
					// possible.
					if (deployment.getDeploymentLocation().isRemote()) {
						activeSwitchPanel.setVisible(true);
					} else {
						activeSwitchPanel.setVisible(false);
					}
				}
			}
		};
		checkWorker.execute();
	}

	/**
	 * Produces text such as "Sales: Models" from the deployment name and the view title.
	 */
	private void setTitle(Views view) {
		titleComponent.setTitle(deployment.getName() + ": " + view.getTitle());
	}

	/**
	 * A null view leaves the current info line and help page unchanged.
	 */
	private void setInfoLine(Views view) {
		if (view != null) {
			titleComponent.setInfoLine(view.getInfoLine());
			titleComponent.setHelpTextName(view.getHelpTextName());
		}
	}

	/**
	 * Returns the instance built when the class loaded; the private constructor means no other
	 * instance can be created.
	 */
	public static DeploymentPanel getSingleton() {
		return INSTANCE;
	}
}
