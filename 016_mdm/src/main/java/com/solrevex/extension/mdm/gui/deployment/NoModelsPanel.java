/*
 * Shows a white screen for a deployment that has no models: an arrows image, clickable header and
 * body text, and two deploy buttons stacked in rows. The header text and the Auto Model button
 * both switch to the "model_wizard" perspective, the body text opens a help dialog, and the custom
 * button runs the custom deployment wizard. The layout is built once in the constructor, and
 * setDeployment only stores the deployment, which the custom action reads when it is clicked.
 */
package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeployment;
import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeploymentWizard;
import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the screen when a deployment has no models yet.
 */
class NoModelsPanel extends JPanel implements ViewComponent {

	/** The instance ID. */
	private static final long serialVersionUID = -6016312268120632547L;


	/**
	 * Classpath folder of the arrows image, resolved in initGUI through Tools.getResource with
	 * this class's class loader.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static final String INTRO_ARROWS = "intro_arrows_up.png";
	/**
	 * HTML markup lets the link button render the neutral colour and the 28px size; the colour hex
	 * is computed once, when the class is loaded.
	 */
	private static final String INTRO_HEADER_TEXT = "<html><span style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 28px\">Build models with <b>Auto Model</b> or the <b>Designer</b>!</span></html>";
	/**
	 * The anchor's href is only "#"; the help dialog comes from the action attached to mainLabel,
	 * not from the href.
	 */
	private static final String INTRO_MAIN_TEXT = "<html><p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Looks like your deployment does not have models.  " +
			"Build one with Auto Model and deploy it from there.</p>" +
			"<p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Or build a custom model from scratch in the Design view and press the button below to deploy it.</p>" +
			"<p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Want to learn more? Watch a quick <a href=\"#\" style=\"color: "
			+ ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE1_COLOR) + "; text-decoration: underline; font-weight: bold\">getting started video</a>.</p></html>";
	
	/**
	 * Classpath folder and file of the help page that SimpleHelpDialog loads when the body text is
	 * activated.
	 */
	private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";
	private static final String INTRO_HELP = "scoring_video.html";

	/** The deployment this view is for. */
	private Deployment deployment;

	/**
	 * Creates a new panel and calls {@link #initGUI()}.
	 */
	NoModelsPanel() {
		// The GUI is built only here, so the deployment field stays null until setDeployment is
		// called.
		initGUI();
	}

	/** Builds the GUI. */
	private void initGUI() {
		URL arrowsURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, INTRO_ARROWS);
		ImageIcon arrowsIcon = new ImageIcon(arrowsURL);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBackground(Color.WHITE);
		// One constraint object is reused for every row: REMAINDER gives each added component its
		// own row, and weighty 0 keeps rows at their preferred height until the glue row at the
		// end.
		GridBagConstraints centerC = new GridBagConstraints();
		centerC.fill = GridBagConstraints.BOTH;
		centerC.weightx = 1.0;
		centerC.weighty = 0;
		centerC.anchor = GridBagConstraints.NORTHWEST;
		centerC.insets = new Insets(0, 0, 0, 0);
		centerC.gridwidth = GridBagConstraints.REMAINDER;
		
		JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		iconPanel.setBackground(Color.WHITE);
		JLabel iconLabel = new JLabel(arrowsIcon);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		iconPanel.add(iconLabel);
		centerPanel.add(iconPanel, centerC);

		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		messagePanel.setBackground(Color.WHITE);

		JPanel headerMainPanel = new JPanel();
		headerMainPanel.setBackground(Color.WHITE);
		headerMainPanel.setLayout(new BoxLayout(headerMainPanel, BoxLayout.Y_AXIS));
		
		LinkLocalButton headerLabel = new LinkLocalButton(new AbstractAction(INTRO_HEADER_TEXT) {
			
			private static final long serialVersionUID = -7867454990653972039L;

			@Override
			public void actionPerformed(ActionEvent e) {
				PerspectiveManager.showPerspective("model_wizard");	
			}
		});
		// Clearing the highlighter stops selected text from being painted as highlighted in the
		// link text.
		headerLabel.setHighlighter(null);
		headerMainPanel.add(headerLabel);
		
		LinkLocalButton mainLabel = new LinkLocalButton(new AbstractAction(INTRO_MAIN_TEXT) {
			
			private static final long serialVersionUID = -2231577705421290831L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Inside the anonymous action, getClass() is the action's own class, whose class
				// loader looks up the help page.
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(), getClass().getClassLoader(), HELP_RESOURCE_PREFIX, INTRO_HELP);
				// Fixed 1200 by 800 size, then centred on the main application frame.
				helpDialog.setSize(1200, 800);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		});
		mainLabel.setHighlighter(null);
		headerMainPanel.add(mainLabel);
		messagePanel.add(headerMainPanel);
		
		centerPanel.add(messagePanel, centerC);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(24, 0, 0,0 ));

		// A local class, so its action can reach the enclosing panel; it opens the same
		// perspective as the header text.
		class DeployAMAction extends AbstractAction {
			DeployAMAction() {
				super("Deploy Auto Model");
				putValue(Action.SHORT_DESCRIPTION, "Deploys a model created with SolreVex Auto Model.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				PerspectiveManager.showPerspective("model_wizard");
			}
		}

		WebButton deployAutoModel = new WebButton(new DeployAMAction());
		// Highlighted marks this as the primary button; the custom button below is drawn plain,
		// bordered and without a shadow.
		deployAutoModel.setHighlighted(true);
		buttonPanel.add(deployAutoModel);

		class DeployManualAction extends AbstractAction {
			DeployManualAction() {
				super("Deploy Custom Model");
				putValue(Action.SHORT_DESCRIPTION, "Deploys a model created with the SolreVex Design view and processes.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the deployment field at click time, so it passes whatever setDeployment
				// stored last, or null if it was never called.
				CustomDeploymentWizard deploymentWizard = new CustomDeploymentWizard(PluginInitModelSimulator.getMainApplicationFrame(), deployment);
				deploymentWizard.setVisible(true);
				// The result is read right after setVisible returns; a null result means nothing
				// is deployed.
				CustomDeployment customDeployment = deploymentWizard.getCustomDeployment();
				if (customDeployment != null) {
					customDeployment.deploy();
				}
			}
		}

		WebButton deployManualModel = new WebButton(new DeployManualAction());
		deployManualModel.setHighlighted(false);
		deployManualModel.setUseShadow(false);
		deployManualModel.setShowBorder(true);
		buttonPanel.add(deployManualModel);
		centerPanel.add(buttonPanel, centerC);

		// Only the trailing glue gets vertical weight, so it takes all extra height and keeps the
		// content pinned to the top.
		centerC.weighty = 1;
		centerPanel.add(Box.createVerticalGlue(), centerC);
		
		add(centerPanel, BorderLayout.CENTER);
	}

	@Override
	public void setDeployment(Deployment deployment) {
		// Only stores the deployment; nothing on screen changes, since the text and buttons do not
		// depend on it.
		this.deployment = deployment;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Empty because the panel holds nothing that needs releasing.
	 */
	@Override
	public void cleanUp() {
	}
}
