package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.ui.UnclosableDockKey;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.operator.ports.DeliveringPortIdentifier;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.repository.RepositoryLocation;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Panel that switches between the MainView and a license hint
 *
 */
public class DataPreparationPanel extends JPanel implements Dockable {

    private static final long serialVersionUID = 2333828723024827427L;

    public static final String DOCK_KEY_TURBO_PREPARATION = "turbo_prep";
    private final DockKey dockKey = new UnclosableDockKey(DOCK_KEY_TURBO_PREPARATION);

    /**
     * Creates a new instance of DataPreparationPanel
     */
    public DataPreparationPanel() {
        initGUI();
    }

    /**
     * Builds the UI Components
     */
    private void initGUI() {
        dockKey.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
        setLayout(new BorderLayout());
        // The singleton must exist before buildView, which adds the main view only when it is
        // non-null.
        MainView.createSingleton();
        // The view is rebuilt whenever the active license changes or expires, so access follows
        // the current license without a restart.
        ProductConstraintManager.INSTANCE.registerLicenseManagerListener(new LicenseManagerListener() {

            @Override
            public <S, C> void handleLicenseEvent(LicenseEvent<S, C> event) {
                if (event.getType() == LicenseEvent.LicenseEventType.ACTIVE_LICENSE_CHANGED
                        || event.getType() == LicenseEvent.LicenseEventType.LICENSE_EXPIRED) {
                    buildView();
                }
            }
        });
        buildView();
    }

    /**
     * Builds the main view if user has a sufficient license, otherwise shows the license hint
     */
    private void buildView() {
        // Components are swapped on the event dispatch thread, so buildView may be called from the
        // license listener on any thread.
        SwingTools.invokeLater(() -> {
            // Licenses with precedence below 30 get the restriction view instead of the main view.
            if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
                removeAll();
                add(new LicenseRestrictionView(), BorderLayout.CENTER);
            } else if (MainView.getSingleton() != null) {
                removeAll();
                add(MainView.getSingleton(), BorderLayout.CENTER);
            }

            revalidate();
            repaint();
        });

    }

    /**
     * Can be used to add a repository location directly to the data sets. Important: The method expect the input to be
     * a node of type "data"!
     *
     * @param repositoryLocation
     */
    public void addRepositoryLocation(RepositoryLocation repositoryLocation) {
        // A null data name is passed on unchanged.
        addRepositoryLocation(repositoryLocation, null);
    }


    /**
     * Can be used to add a repository location directly to the data sets. Important: The method expect the input to be
     * a node of type "data"!
     *
     * @param repositoryLocation
     * @param dataName
     */
    public void addRepositoryLocation(RepositoryLocation repositoryLocation, String dataName) {
        // Relies on the singleton created in initGUI; it is not checked for null here.
        MainView.getSingleton().addDataFromLocation(repositoryLocation, dataName);
    }

    /**
     * Adds a new data set from a process.
     *
     * @param exampleSet
     *            Example set to be added
     * @param portIdentifier
     *            Port identifier of the output port from which the example set came from
     */
    public void addDataFromProcess(ExampleSet exampleSet, DeliveringPortIdentifier portIdentifier) {
        MainView.getSingleton().addDataFromProcess(exampleSet, portIdentifier);
    }

    /**
     * Adds a new data set from a process.
     *
     * @param exampleSet
     *            Example set to be added
     * @param outputPort
     *            Output port from which the example set came from
     */
    public void addDataFromProcess(ExampleSet exampleSet, OutputPort outputPort) {
        MainView.getSingleton().addDataFromProcess(exampleSet, outputPort);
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
