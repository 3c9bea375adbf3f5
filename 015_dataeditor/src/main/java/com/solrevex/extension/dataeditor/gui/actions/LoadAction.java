/*
 * Loads an example set from the repository into the data editor. The no-argument load asks for a
 * location and hands it to load(location). That method first handles unsaved edits, then reads and
 * converts the data on a progress thread, and finally installs the new table model on the event
 * dispatch thread. The viewer comes from a static field set by the constructor.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryLocationChooser;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.belt.BeltConversionTools;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class LoadAction extends ResourceAction {

    private static DataEditorViewer viewer;
    private static JTable table;

    private static final long serialVersionUID = -8399118716079045041L;

    public LoadAction(DataEditorViewer viewer, JTable table) {
        super(true, "enterprise_data_editor_button_load_exampleset");
        this.viewer = viewer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        load();
    }

    public static void load() {
        String loc = RepositoryLocationChooser.selectLocation(null, null, SolreVexGUI.getMainFrame(), true, false);
        // A null result means no location was chosen, and nothing happens.
        if (loc != null) {
            try {
                RepositoryLocation location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(loc);
                load(location);
            } catch (Exception e) {
                SwingTools.showSimpleErrorMessage("enterprise_opening_exampleset", e.getMessage());
            }
        }
    }

    public static void load(final RepositoryLocation location) {
        // With unsaved edits, Cancel keeps the current data, Yes saves before loading, and No
        // drops the edits.
        if (viewer.hasUnsavedChanges()) {
            int retVal = SwingTools.showConfirmDialog("enterprise_data_editor_load_unsaved_question", JOptionPane.YES_NO_CANCEL_OPTION);
            if (retVal == JOptionPane.CANCEL_OPTION) {
                return;
            } else if (retVal == JOptionPane.YES_OPTION) {
                SaveAction.save();
                // Without a location, save asks for one first; when none is chosen nothing is saved,
                // and the edits stay.
                if (viewer.getRepositoryLocation() == null) {
                    return;
                }
            }
        }

        // Reading and converting run on a background progress thread. The total is 100, and the
        // steps report 10, 40, 70, 90 and 100.
        ProgressThread t = new ProgressThread("load_ioobject", false) {

            @Override
            public void run() {
                try {
                    ProgressListener l = getProgressListener();
                    l.setTotal(100);

                    IOObjectEntry ioobjectEntry = (IOObjectEntry) location.locateData();
                    l.setCompleted(10);
                    // A location without a data entry ends the load with an error and leaves the
                    // table untouched.
                    if (ioobjectEntry == null) {
                        SwingTools.showVerySimpleErrorMessage("enterprise_can_only_load_exampleset");
                        return;
                    }

                    IOObject data = ioobjectEntry.retrieveData(null);
                    l.setCompleted(40);
                    // Cancellation is checked after each slow step and before the viewer is
                    // touched, so a cancelled load keeps the current table.
                    if (isCancelled()) {
                        return;
                    }

                    // Data that cannot be converted to an example set gives null here and is
                    // reported with its object class instead.
                    ExampleSet exampleSet = BeltConversionTools.asExampleSetOrNull(data);
                    if (exampleSet != null) {
                        final DataEditorTableModel model = new DataEditorTableModel(exampleSet);
                        l.setCompleted(70);
                        if (isCancelled()) {
                            return;
                        }

                        // invokeAndWait installs the model on the event dispatch thread and waits
                        // for it, so progress reaches 100 only after the table is set.
                        SwingUtilities.invokeAndWait(new Runnable() {

                            @Override
                            public void run() {
                                l.setCompleted(90);
                                viewer.initTable(model);
                                viewer.setSaved(true);                  // set saved to true before the repository location, not after!
                                viewer.setRepositoryLocation(location);
                                // SaveAction is given the location too, so later saves target the
                                // entry that was loaded.
                                SaveAction.setRepositoryLocation(location);
                            }
                        });

                    } else {
                        SwingTools.showSimpleErrorMessage("enterprise_can_only_load_exampleset", "" + ioobjectEntry.getObjectClass());
                    }
                    l.setCompleted(100);
                } catch (Exception e) {
                    // Failures anywhere in the thread are shown here, including an interrupted or
                    // failing invokeAndWait.
                    SwingTools.showSimpleErrorMessage("enterprise_opening_exampleset", e.getMessage());
                }
            }
        };

        t.start();
    }
}
