/*
 * Builds the deployment overview screen, with a title bar holding create, connect and manage
 * buttons and a location drop-down above a card area that shows either an intro card or the
 * OverviewContentPanel. Location events from DeploymentLocationManager arrive through the
 * DeploymentLocationListener callbacks. These refill the drop-down, choose a selection, switch
 * cards and buttons in checkForDeployments, and pass the chosen location to the content panel's
 * updateLocation. A selection made by the user in the drop-down reaches the same panel through
 * itemStateChanged. setWaitState is package-private and locks or unlocks every control at once.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationListener;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.gui.actions.ConnectDeploymentLocationAction;
import com.solrevex.extension.mdm.gui.actions.ManageDeploymentLocationsAction;
import com.solrevex.extension.mdm.gui.actions.NewDeploymentLocationAction;
import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The main container of the deployment overview
 *
 */
public class OverviewMainPanel extends JPanel implements DeploymentLocationListener, ItemListener {

  private static final long serialVersionUID = -3147647011118548679L;

  /**
   * Together with HELP, this prefix locates the help page through this class's class loader.
   */
  private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";

  private static final String TITLE = "Overview";

  private static final String INFO = "Shows all deployments for the selected deployment location.";

  private static final String HELP = "overview_help.html";

  // views
  private static final String VIEW_OVERVIEW = "view_overview";
  /**
   * Card names under which the two views are added to mainComponent and later picked with
   * mainLayout.show.
   */
  private static final String VIEW_INTRO = "view_intro";

  /**
   * Used twice: for the spacer after the create button, which is hidden while locations exist, and
   * for the fixed gap before the location chooser.
   */
  private static final int CREATE_BUTTON_GAP = 16;

  // gui elements
  private JPanel mainComponent;
  private CardLayout mainLayout;
  private WebButton createLocationButton;
  private WebButton connectLocationButton;
  private WebButton manageLocationsButton;
  /**
   * Kept as a field so checkForDeployments can show the gap only when there are no locations.
   */
  private Component createButtonSpacer;

  private OverviewContentPanel overviewContentPanel;

  private JComboBox<DeploymentLocation> locationChooser;

  /**
   * Constructor.
   */
  public OverviewMainPanel() {
    initGUI();
  }

  /**
   * Initialize the UI Design
   */
  private void initGUI() {
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 8, 0, 10));
    setBackground(Color.WHITE);

    // The same constraints serve both rows: the title row gets weighty 0 and the card area weighty
    // 1, so the cards take all spare height.
    GridBagConstraints mainC = new GridBagConstraints();
    mainC.fill = GridBagConstraints.BOTH;
    mainC.weightx = 1;
    mainC.weighty = 0;
    mainC.anchor = GridBagConstraints.NORTHWEST;
    mainC.insets = new Insets(0, 0, 0, 0);

    // create overview panel
    overviewContentPanel = new OverviewContentPanel(this);

    // title panel
    JPanel titlePanel = new JPanel(new GridBagLayout());
    titlePanel.setBackground(Color.WHITE);
    GridBagConstraints titleC = new GridBagConstraints();
    titleC.anchor = GridBagConstraints.EAST;
    titleC.fill = GridBagConstraints.HORIZONTAL;
    titleC.weightx = 0;
    titleC.weighty = 0;
    titleC.insets = new Insets(0, 0, 0, 0);

    // left top title text
    final TitleComponent titleComponent = new TitleComponent(ChartTools.HIGHLIGHT_COLOR, Color.WHITE, true);
    titleComponent.setTitle(TITLE);
    titleComponent.setInfoLine(INFO);
    titleComponent.setHelpTextName(HELP);
    titleComponent.setResourcePrefix(HELP_RESOURCE_PREFIX);
    titleComponent.setClassLoader(this.getClass().getClassLoader());
    titleComponent.setHelpTextName(HELP);
    titleComponent.setSize(36f);
    titlePanel.add(titleComponent, titleC);
    // The glue takes weightx 1 while the buttons take 0, so all spare width sits between the title
    // and the buttons and pushes the buttons to the right edge.
    titleC.weightx = 1;
    titlePanel.add(Box.createHorizontalGlue(), titleC);

    // buttons
    // create
    titleC.weightx = 0;

    createLocationButton = new WebButton(new NewDeploymentLocationAction());
    createLocationButton.setShowBorder(false);
    titlePanel.add(createLocationButton, titleC);

    createButtonSpacer = Box.createHorizontalStrut(CREATE_BUTTON_GAP);
    titlePanel.add(createButtonSpacer, titleC);
    // connect
    connectLocationButton = new WebButton(new ConnectDeploymentLocationAction());
    connectLocationButton.setShowBorder(false);
    titlePanel.add(connectLocationButton, titleC);

    // manage
    manageLocationsButton = new WebButton(new ManageDeploymentLocationsAction(overviewContentPanel));
    // The manage action is given overviewContentPanel, which is why that panel is created before
    // the title bar.
    manageLocationsButton.setShowBorder(false);
    titlePanel.add(manageLocationsButton, titleC);

    // gap before the location chooser
    titleC.gridwidth = GridBagConstraints.RELATIVE;
    // RELATIVE makes this gap the second-to-last cell, and the chooser's REMAINDER then closes the
    // row.
    titlePanel.add(Box.createHorizontalStrut(CREATE_BUTTON_GAP), titleC);

    // top right location chooser
    locationChooser = new JComboBox<DeploymentLocation>() {

      private static final long serialVersionUID = 1009237151653293459L;

      @Override
      public Dimension getPreferredSize() {
        // Width is fixed at 250 and height is at least 48. For example, a default preferred height
        // of 24 yields 250 x 48.
        return new Dimension(250, Math.max(48, super.getPreferredSize().height));
      }

    };
    locationChooser.setRenderer(new DeploymentLocationsRenderer(locationChooser));
    titleC.gridwidth = GridBagConstraints.REMAINDER;
    titlePanel.add(locationChooser, titleC);

    titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 18, 0));

    // add title panel
    mainC.gridwidth = GridBagConstraints.REMAINDER;
    add(titlePanel, mainC);

    // add main component (layout)
    mainLayout = new CardLayout();
    mainComponent = new JPanel(mainLayout);
    mainComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    mainComponent.setBackground(Color.WHITE);
    mainC.weighty = 1;
    add(mainComponent, mainC);

    // add main content panels to cards
    // no deployment locations panel
    NoDeploymentLocationsPanel noDeploymentLocationsPanel =
        new NoDeploymentLocationsPanel(createLocationButton);
    // The intro card is added first, so CardLayout shows it until checkForDeployments picks a
    // card.
    mainComponent.add(noDeploymentLocationsPanel, VIEW_INTRO);

    // deployments panel
    mainComponent.add(overviewContentPanel, VIEW_OVERVIEW);

    // add item listener for drop down
    locationChooser.addItemListener(this);
  }

  // checks and updates view for deployments
  private void checkForDeployments() {
    // With zero locations the intro card shows, and the chooser and manage button are off while
    // create is highlighted. Otherwise the reverse holds. revalidate is needed because the
    // spacer's visibility changes the layout.
    if (DeploymentLocationManager.getInstance().getAllLocations().size() == 0) {
      mainLayout.show(mainComponent, VIEW_INTRO);
      locationChooser.setEnabled(false);
      manageLocationsButton.setEnabled(false);
      connectLocationButton.setEnabled(true);
      connectLocationButton.setShowBorder(true);
      createLocationButton.setHighlighted(true);
      createButtonSpacer.setVisible(true);
      revalidate();
    } else {
      mainLayout.show(mainComponent, VIEW_OVERVIEW);
      locationChooser.setEnabled(true);
      manageLocationsButton.setEnabled(true);
      connectLocationButton.setEnabled(true);
      connectLocationButton.setShowBorder(false);
      createLocationButton.setHighlighted(false);
      createButtonSpacer.setVisible(false);
      revalidate();
    }
  }

  // update this panel with deployments from source
  public void updateDeployments(DeploymentLocation source) {
    // A null source reloads the current selection, which is itself null while the chooser is
    // empty. For a different item, setSelectedItem also fires itemStateChanged when the listener
    // is attached, so updateLocation runs there before the explicit call.
    if (source == null) {
      overviewContentPanel.updateLocation((DeploymentLocation)this.locationChooser.getSelectedItem());
    } else {
      this.locationChooser.setSelectedItem(source);
      overviewContentPanel.updateLocation(source);
    }
  }

  /**
   * Update the UI to reflect the new deployment locations.
   * 
   * @param toSelect
   *            the deployment location to select, if not {@code null}
   */
  public void deploymentLocationsChanged(DeploymentLocationManager manager, DeploymentLocation toSelect) {
    // Detached during the refill, because the first addItem into an empty model selects that item
    // and would otherwise trigger a load for each change.
    locationChooser.removeItemListener(this);

    // Read before removeAllItems clears the selection.
    DeploymentLocation selectedLocation = (DeploymentLocation) locationChooser.getSelectedItem();
    locationChooser.removeAllItems();
    for (DeploymentLocation loc : manager.getAllLocations()) {
      locationChooser.addItem(loc);
    }
    // Priority is toSelect, then the previous selection, then the first item. If the remembered
    // location is gone, setSelectedItem finds no match and the first item, auto-selected by the
    // first addItem, stays selected.
    if (toSelect != null) {
      locationChooser.setSelectedItem(toSelect);
    } else if (selectedLocation != null) {
      locationChooser.setSelectedItem(selectedLocation);
    } else if (locationChooser.getItemCount() > 0) {
      locationChooser.setSelectedIndex(0);
    }
    checkForDeployments();
    locationChooser.addItemListener(this);
    // When toSelect is given, loading is left to the caller, as deploymentLocationAdded does next.
    // Otherwise the surviving selection is loaded here, with the listener already back in place.
    if (toSelect == null && manager.getAllLocations().size() > 0) {
      this.updateDeployments((DeploymentLocation) locationChooser.getSelectedItem());
    }
  }

  @Override
  public void deploymentLocationAdded(DeploymentLocationManager manager, DeploymentLocation newLocation) {
    // Refills the chooser with the new location selected, then updateDeployments loads its
    // deployments.
    deploymentLocationsChanged(manager, newLocation);
    updateDeployments(newLocation);
  }

  @Override
  public void deploymentLocationRemoved(DeploymentLocationManager manager, DeploymentLocation removedLocation) {
    // Passing null keeps the previous selection if it still exists, and otherwise falls back to
    // the first location.
    deploymentLocationsChanged(manager, null);
  }

  @Override
  public void deploymentLocationNewDefault(DeploymentLocationManager manager, DeploymentLocation newDefault) {
    // Same refill as on removal, so a change of default does not by itself move the current
    // selection.
    deploymentLocationsChanged(manager, null);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // A selection change fires DESELECTED for the old item and SELECTED for the new one. Only
    // SELECTED is handled, so each change loads once.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      overviewContentPanel.updateLocation((DeploymentLocation) locationChooser.getSelectedItem());
    }
  }

  /**
   * Disables or enables the location chooser and the buttons of this panel.
   */
  void setWaitState(boolean wait) {
    if (wait) {
      locationChooser.setEnabled(false);
      createLocationButton.setEnabled(false);
      connectLocationButton.setEnabled(false);
      manageLocationsButton.setEnabled(false);
    } else {
      // Ending the wait enables every control, including the chooser and the manage button,
      // regardless of how many locations exist.
      locationChooser.setEnabled(true);
      createLocationButton.setEnabled(true);
      connectLocationButton.setEnabled(true);
      manageLocationsButton.setEnabled(true);
    }
  }

}
