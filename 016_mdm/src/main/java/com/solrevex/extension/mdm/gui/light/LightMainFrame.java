/*
 * Builds the one application window, which stacks three view panels in a card layout and switches
 * between them through a row of tabs along the top. Each tab carries an action whose only job is
 * to call showPerspective with the card name it was registered under. showPerspective keeps the
 * visible card and the selected tab in step. Only getInstance can create the frame, and closing it
 * hides and disposes the window and then asks the application to quit normally.
 */
package com.solrevex.extension.mdm.gui.light;

import com.solrevex.SolreVex;
import com.solrevex.extension.mdm.PluginInitModelManagement;
import com.solrevex.extension.mdm.gui.tools.WebTabs;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.gui.tools.SwingTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LightMainFrame extends JFrame {
	private static final long serialVersionUID = 416640163648046734L;

	/**
	 * Shared frame: created on the first getInstance call and returned again on every later call.
	 */
	private static LightMainFrame instance;

	private CardLayout mainLayout;
	private JPanel mainPanel;
	private WebTabs perspectiveTabs;

	private LightMainFrame() {
		super("SolreVex Light");
		initGUI();
	}

	private void initGUI() {
		SwingTools.setFrameIcon(this);
		// The default close is turned off so that the listener below handles closing, running
		// hide, dispose and quit in that order.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				LightMainFrame.this.setVisible(false);
				LightMainFrame.this.dispose();
				SolreVex.quit(SolreVex.ExitMode.NORMAL);
			}
		});
		mainLayout = new CardLayout();
		mainPanel = new JPanel(mainLayout);
		mainPanel.setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(mainPanel, BorderLayout.CENTER);
		// The string added with each panel is its card name, and the tab keys and showPerspective
		// arguments must use the same strings; CardLayout.show does nothing for a name it does not
		// know.
		mainPanel.add(PluginInitModelSimulator.getDataPreparationPanel(), "turbo_prep");
		mainPanel.add(PluginInitModelSimulator.getModelWizardPanel(), "model_wizard");
		mainPanel.add(PluginInitModelManagement.getDeploymentsView(), "deployments");
		perspectiveTabs = new WebTabs();
		add(perspectiveTabs, BorderLayout.NORTH);
		class TurboPrepAction extends IconAction {
			private static final long serialVersionUID = -5011088473398924323L;
			public TurboPrepAction() {
				super("Turbo Prep",
						"transform_icon_16.png",
						"transform_highlight_icon_16.png",
						"transform_disabled_icon_16.png",
						"transform_white_icon_16.png");
				putValue(SHORT_DESCRIPTION, "Transform and combine data.");
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				showPerspective("turbo_prep");
			}
		};
		// The tab is keyed by the same name as its card, so setSelected in showPerspective can
		// highlight the matching tab.
		perspectiveTabs.addTab("turbo_prep", new TurboPrepAction());
		class AutoModelAction extends IconAction {
			private static final long serialVersionUID = -5011088473398924323L;
			public AutoModelAction() {
				super("Auto Model",
						"robot_icon_16.png",
						"robot_highlight_icon_16.png",
						"robot_disabled_icon_16.png",
						"robot_white_icon_16.png");
				putValue(SHORT_DESCRIPTION, "Build models in five clicks.");
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				showPerspective("model_wizard");
			}
		};
		perspectiveTabs.addTab("model_wizard", new AutoModelAction());
		class ModelOperationsAction extends IconAction {
			private static final long serialVersionUID = -5011088473398924323L;
			public ModelOperationsAction() {
				super("Deployments",
						"gear_16_normal.png",
						"gear_16_highlight.png",
						"gear_16_disabled.png",
						"gear_16_white.png");
				putValue(SHORT_DESCRIPTION, "Deploy models and operate them.");
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				showPerspective("deployments");
			}
		};
		perspectiveTabs.addTab("deployments", new ModelOperationsAction());
		// Makes the data preparation card visible and also marks its tab as selected, so the frame
		// opens with card and tab in agreement.
		showPerspective("turbo_prep");
	}

	/**
	 * Switches both the card and the tab by one name. For example, showPerspective("deployments")
	 * brings the deployments view forward and selects the Deployments tab.
	 */
	public void showPerspective(final String name) {
		mainLayout.show(mainPanel, name);
		perspectiveTabs.setSelected(name);
	}

	/**
	 * The first call builds the frame and all three panels; later calls skip the constructor and
	 * return that frame.
	 */
	public static LightMainFrame getInstance() {
		if (instance == null) {
			instance = new LightMainFrame();
		}
		return instance;
	}
}
