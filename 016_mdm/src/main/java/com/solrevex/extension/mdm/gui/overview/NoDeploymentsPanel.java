/*
 * Shows an onboarding screen for a deployment location that has no deployments yet. A down-arrow
 * image sits beside two clickable HTML text blocks. The header text runs the add-deployment action
 * supplied by the caller, and the body text opens a help dialog. A highlighted button below
 * repeats the add-deployment action. The whole panel is built once in the constructor and keeps no
 * state afterwards.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Panel shown for locations without any deployments, providing an intro image and button to add a
 * new deployment.
 */
class NoDeploymentsPanel extends JPanel {

  private static final long serialVersionUID = 1785170718264321825L;

  /**
   * Classpath folder for the arrow image; it is resolved through this class's own class loader in
   * initGUI.
   */
  private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

  private static final String INTRO_ARROWS = "intro_arrows_down.png";

  /**
   * The colours are read from the shared chart and button palettes when the class loads, so the
   * link matches the highlighted button's colour. Clicking this text triggers the add-deployment
   * action.
   */
  private static final String INTRO_HEADER_TEXT = "<html><span style=\"color: "
      + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR)
      + "; font-size: 28px\">You can now </span><span><a href=\"#\" style=\"color: "
      + ChartTools.toHex(WebButton.HIGHLIGHTED_BACKGROUND_COLOR)
      + "; text-decoration: none; font-size: 28px; font-weight: bold\">add deployments!</a></span></html>";

  /**
   * Only the wording marks a link here: the action attached to this whole text opens the help
   * dialog, so a click anywhere on the label opens it.
   */
  private static final String INTRO_MAIN_TEXT = "<html><p style=\"color: "
      + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR)
      + "; font-size: 13px; font-weight: normal\">You do not have any deployments yet for this location.  Create a new one by clicking here.</p><p style=\"color: "
      + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR)
      + "; font-size: 13px; font-weight: normal\">Want to learn more? Watch a quick <a href=\"#\" style=\"color: "
      + ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE1_COLOR)
      + "; text-decoration: underline; font-weight: bold\">getting started video</a>.</p></html>";

  /**
   * Folder and page for the help dialog, loaded from the classpath rather than a web address.
   */
  private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";

  private static final String INTRO_HELP = "scoring_video.html";

  /**
   * Creates a new panel.
   *
   * @param addDeploymentAction
   *            the action to add the new deployment
   */
  NoDeploymentsPanel(Action addDeploymentAction) {
    initGUI(addDeploymentAction);
  }

  private void initGUI(Action addDeploymentAction) {
    // The image URL is looked up through the class loader, so the icon is only found if the
    // resource is packaged with the extension.
    URL arrowsURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, INTRO_ARROWS);
    ImageIcon arrowsIcon = new ImageIcon(arrowsURL);
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);

    // the intro panel
    JPanel centerPanel = new JPanel(new GridBagLayout());
    centerPanel.setBackground(Color.WHITE);
    // The constraints object is reused for every row of centerPanel, and only weighty changes
    // between rows.
    GridBagConstraints centerC = new GridBagConstraints();
    centerC.fill = GridBagConstraints.BOTH;
    centerC.weightx = 1.0;
    centerC.weighty = 0.0;
    centerC.anchor = GridBagConstraints.NORTHWEST;
    centerC.insets = new Insets(0, 0, 0, 0);
    // REMAINDER puts each component on its own full-width row, so the glue, the message and the
    // strut stack vertically.
    centerC.gridwidth = GridBagConstraints.REMAINDER;
    // The glue row takes all extra vertical space, which pushes the message down towards the
    // button panel added at SOUTH.
    centerC.weighty = 1.0;
    centerPanel.add(Box.createVerticalGlue(), centerC);
    JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    messagePanel.setBackground(Color.WHITE);
    JLabel iconLabel = new JLabel(arrowsIcon);
    iconLabel.setBorder(BorderFactory.createEmptyBorder(20, 75, 0, 12));
    messagePanel.add(iconLabel);
    JPanel headerMainPanel = new JPanel();
    headerMainPanel.setBackground(Color.WHITE);
    headerMainPanel.setLayout(new BoxLayout(headerMainPanel, BoxLayout.Y_AXIS));
    // Delegates to the action passed in, so the link and the button below add a deployment in the
    // same way.
    LinkLocalButton headerLabel = new LinkLocalButton(new AbstractAction(INTRO_HEADER_TEXT) {

      private static final long serialVersionUID = -7867454990653972039L;

      @Override
      public void actionPerformed(ActionEvent e) {
        addDeploymentAction.actionPerformed(e);
      }
    });
    headerLabel.setHighlighter(null);
    headerMainPanel.add(headerLabel);
    LinkLocalButton mainLabel = new LinkLocalButton(new AbstractAction(INTRO_MAIN_TEXT) {

      private static final long serialVersionUID = -2231577705421290831L;

      @Override
      public void actionPerformed(ActionEvent e) {

        // show the help dialog
        SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(), getClass()
            .getClassLoader(), HELP_RESOURCE_PREFIX, INTRO_HELP);
        helpDialog.setSize(1200, 800);
        helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
        helpDialog.setVisible(true);

      }
    });
    mainLabel.setHighlighter(null);
    headerMainPanel.add(mainLabel);
    messagePanel.add(headerMainPanel);
    // Resetting weighty to 0 keeps the message and the 2px strut at their preferred heights, so
    // only the glue grows.
    centerC.weighty = 0.0;
    centerPanel.add(messagePanel, centerC);
    centerPanel.add(Box.createVerticalStrut(2), centerC);
    add(centerPanel, BorderLayout.CENTER);

    // the add deployment button
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    buttonPanel.setBackground(Color.WHITE);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(16, 0, 10, 0));
    // This button shares the same action instance as the header link, so the enabled state of that
    // action applies to both.
    WebButton addDeploymentButton = new WebButton(addDeploymentAction);
    addDeploymentButton.setHighlighted(true);
    buttonPanel.add(addDeploymentButton);
    add(buttonPanel, BorderLayout.SOUTH);
  }

}
