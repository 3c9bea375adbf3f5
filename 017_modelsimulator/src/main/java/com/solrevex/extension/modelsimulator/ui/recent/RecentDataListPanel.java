/*
 * Shows the recently used data sets as a clickable list backed by a static, class-wide LinkedList
 * that is persisted to a user config file as name/path line pairs, most recent first.
 * updateRecentFileList rereads that file on a background worker and then copies the shared list
 * into the Swing model; the panel refreshes whenever it is added to an ancestor. A single click
 * resolves the entry and asks the DataOpeningListener to select it, while a double click or the
 * popup's load action opens it and moves it to the front. An entry that no longer resolves is
 * reported to the user and dropped. The static add, remove and load methods synchronize on the
 * class, which the worker's done block also locks while copying.
 */
package com.solrevex.extension.modelsimulator.ui.recent;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.TemporaryRepositoryManager;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A GUI component to show the list of recently used data sets. Handles loading from files and
 * double clicks by opening the respective file.
 */
public class RecentDataListPanel extends JPanel {

    private static final long serialVersionUID = 2249850134745954063L;

    /**
     * Maximum number of entries kept; cutToLength trims the tail after an add or a load, so adding
     * a fifth entry drops the oldest one.
     */
    private static final int NUMBER_OF_RECENT_FILES = 4;
    /**
     * Name passed to FileSystemService.getUserConfigFile; the file holds each entry as a name line
     * followed by a path line.
     */
    private static final String DATA_SETS_HISTORY_FILE_NAME = "recent_data_sets";
    /**
     * Shared by every panel instance and guarded by the class monitor: the static synchronized
     * methods and the worker's done block both lock RecentDataListPanel.class. Index 0 is the most
     * recent entry.
     */
    private static LinkedList<RecentDataListEntry> recentDataLocations = new LinkedList<>();

    private static final String ADD_ICON_NAME = "add_data_icon_16.png";
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
    private static Icon ADD_ICON;

    static {
        // Resolved once per class load, through IconAction's class loader under RESOURCE_PREFIX.
        URL imageURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, ADD_ICON_NAME);
        ADD_ICON = new ImageIcon(imageURL);
    }

    private JLabel listLoadingLabel;
    private JTextArea emptyListWarning;
    private JList<RecentDataListEntry> recentDataSetsList;
    private DefaultListModel<RecentDataListEntry> recentDataSetsListModel;

    /**
     * Tracks which row the pointer is over so the renderer can draw a hover border; it repaints
     * only when that row changes or the pointer leaves the list.
     */
    private class HighlightListener extends MouseAdapter {

        @Override
        public void mouseMoved(MouseEvent me) {
            Point p = new Point(me.getX(), me.getY());
            // locationToIndex returns the closest row even when the pointer is below the last
            // cell, and -1 only for an empty model.
            int index = recentDataSetsList.locationToIndex(p);
            if (index != hoveredIndex) {
                hoveredIndex = index;
                recentDataSetsList.repaint();
            }
        }

        @Override
        public void mouseExited(MouseEvent me) {
            hoveredIndex = -1;
            recentDataSetsList.repaint();
        }
    }

    /**
     * -1 means no row is hovered; RecentDataSetListRenderer reads this through getHoveredIndex.
     */
    private int hoveredIndex = -1;

    // callback object to communicate with the current UI being used.
    private DataOpeningListener dataOpener;

    /**
     * Constructor
     *
     * @param dataOpener
     *            the opener takes care of opening, selecting etc.
     */
    public RecentDataListPanel(DataOpeningListener dataOpener, Color bgColor, boolean addTitle) {
        this.dataOpener = dataOpener;

        initGUI(bgColor, addTitle);
    }

    private void initGUI(Color bgColor, boolean addTitle) {
        setLayout(new BorderLayout());
        setBackground(bgColor);

        // --- top part label

        JPanel recentDataHeaderPanel = new JPanel(new BorderLayout());
        recentDataHeaderPanel.setBackground(bgColor);
        add(recentDataHeaderPanel, BorderLayout.NORTH);

        // Without a title, the header panel holds only the loading label and the empty-list
        // warning.
        if (addTitle) {
            JLabel recentDataLabel = new JLabel("Recent Data Sets");
            recentDataLabel.setToolTipText(
                    "A list of data sets you have recently loaded.  Click on an entry to see more information or double click to load the data directly.");
            recentDataLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            recentDataLabel.setFont(recentDataLabel.getFont().deriveFont(Font.BOLD, 18f));
            recentDataLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
            recentDataHeaderPanel.add(recentDataLabel, BorderLayout.NORTH);
        }

        // --- list

        JPanel warningPanel = new JPanel(new BorderLayout());
        warningPanel.setBackground(bgColor);
        recentDataHeaderPanel.add(warningPanel, BorderLayout.CENTER);

        listLoadingLabel = new JLabel("Loading list of recent files...");
        warningPanel.add(listLoadingLabel, BorderLayout.NORTH);
        // Hidden until updateRecentFileList starts a load.
        listLoadingLabel.setVisible(false);

        // Used as a non-editable, word-wrapped multi-line label; it is shown only when a load
        // finishes with an empty model.
        emptyListWarning = new JTextArea(
                "The list of recently used data sets is empty. Select a data set on the right or import some data first.  Next time, the used data set will be shown here and can be accessed directly.",
                5, 45);
        emptyListWarning.setBackground(bgColor);
        emptyListWarning.setWrapStyleWord(true);
        emptyListWarning.setLineWrap(true);
        emptyListWarning.setEditable(false);
        emptyListWarning.setBorder(null);
        emptyListWarning.setSelectionColor(null);
        warningPanel.add(emptyListWarning, BorderLayout.CENTER);

        recentDataSetsList = new JList<>();
        recentDataSetsList.setBackground(bgColor);
        recentDataSetsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recentDataSetsListModel = new DefaultListModel<>();
        recentDataSetsList.setModel(recentDataSetsListModel);
        HighlightListener highlightListener = new HighlightListener();
        recentDataSetsList.addMouseMotionListener(highlightListener);
        recentDataSetsList.addMouseListener(highlightListener);

        // The size overrides report the current size as the preferred size, allow a minimum height
        // of zero and an effectively unbounded maximum height. The BorderLayout center therefore
        // sets the height, and the list scrolls instead of enlarging the panel.
        ExtendedJScrollPane recentDataSetsListPane = new ExtendedJScrollPane(recentDataSetsList) {

            private static final long serialVersionUID = 4411466653160181449L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(getWidth(), getHeight());
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(getWidth(), 0);
            }

            @Override
            public Dimension getMaximumSize() {
                return new Dimension(getWidth(), Short.MAX_VALUE);
            }
        };
        recentDataSetsListPane.setBorder(null);
        recentDataSetsListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        recentDataSetsListPane.setBackground(bgColor);
        recentDataSetsListPane.getViewport().setBackground(bgColor);
        add(recentDataSetsListPane, BorderLayout.CENTER);

        // Popup handling is checked on both press and release because platforms differ in which of
        // these events reports isPopupTrigger.
        recentDataSetsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                RecentDataListEntry entry = null;
                int index = recentDataSetsList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    entry = recentDataSetsList.getModel().getElementAt(index);
                }
                if (entry != null) {
                    potentiallyHandlePopup(e, entry, index);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                RecentDataListEntry entry = null;
                int index = recentDataSetsList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    entry = recentDataSetsList.getModel().getElementAt(index);
                }
                if (entry != null) {
                    // A click count of 1 runs the select path. The second click of a double click
                    // releases with a count of 2 and opens the entry, so a double click first
                    // selects through the listener and then opens.
                    if (e.getClickCount() == 1) {
                        useSelectedRecentDataSetInTree(entry);
                    } else if (!e.isPopupTrigger()) {
                        if (e.getClickCount() > 1) {
                            openSelectedRecentDataSet(entry);
                        }
                    }
                    // Runs after the click handling, so a right click with a count of 1 also goes
                    // through the select path before the popup appears.
                    potentiallyHandlePopup(e, entry, index);
                }
            }

            private void potentiallyHandlePopup(MouseEvent e, RecentDataListEntry entry, int index) {
                if (e.isPopupTrigger() && !e.isConsumed()) {
                    // Selects the row under the pointer so the popup visibly applies to it; the
                    // local action classes below capture entry and index.
                    recentDataSetsList.setSelectedIndex(index);

                    final JPopupMenu popupMenu = new JPopupMenu();
                    popupMenu.setBackground(Color.WHITE);

                    class OpenAction extends AbstractAction {

                        private static final long serialVersionUID = 5964139777378259814L;

                        OpenAction() {
                            super("Load Data");
                            putValue(SHORT_DESCRIPTION, "Load this data set and adds it to the list of sets to work on.");
                        }

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openSelectedRecentDataSet(entry);
                            popupMenu.setVisible(false);
                        }
                    }
                    JMenuItem openItem = new JMenuItem(new OpenAction());
                    openItem.setIcon(ADD_ICON);
                    openItem.setFont(openItem.getFont().deriveFont(Font.BOLD));
                    openItem.setForeground(WebButton.NORMAL_FONT_COLOR);
                    popupMenu.add(openItem);

                    class RemoveFromListAction extends AbstractAction {

                        private static final long serialVersionUID = -8010800998950636604L;

                        RemoveFromListAction() {
                            super("Remove from Recent Data Sets");
                            putValue(SHORT_DESCRIPTION, "Removes this entry from the list of recent data sets.");
                        }

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            removeFromRecentDataSets(entry);
                            // The reload rereads the saved file in the background, so the model
                            // shows the removal only after the worker finishes.
                            updateRecentFileList();
                            popupMenu.setVisible(false);
                        }
                    }
                    JMenuItem removeFromListItem = new JMenuItem(new RemoveFromListAction());
                    removeFromListItem.setForeground(WebButton.NORMAL_FONT_COLOR);
                    popupMenu.add(removeFromListItem);

                    popupMenu.show(recentDataSetsList, e.getX(), e.getY());

                    e.consume();
                }
            }
        });
        recentDataSetsList.setCellRenderer(new RecentDataSetListRenderer(this, bgColor));

        // Refreshes each time the panel joins a displayed hierarchy, so entries added elsewhere
        // through addToRecentDataSets appear when the panel is shown again.
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                updateRecentFileList();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {};

            @Override
            public void ancestorMoved(AncestorEvent event) {};

        });

        // Initial load; it runs asynchronously, so the list stays empty until the worker's done
        // method fills it.
        updateRecentFileList();
    }

    int getHoveredIndex() {
        return hoveredIndex;
    }

    /**
     * Selects the given location in the list
     * 
     * @param location
     */
    public void tryToSelectInList(RepositoryLocation location) {
        // Compares absolute path strings and selects the first match; with single selection this
        // also replaces any earlier selection.
        for (int i = 0; i < recentDataSetsListModel.getSize(); i++) {
            if (recentDataSetsListModel.get(i).getAbsoluteRepositoryPath().equals(location.getAbsoluteLocation())) {
                recentDataSetsList.setSelectedIndex(i);
                return;
            }
        }
        // remove selection, if not found
        recentDataSetsList.setSelectedIndices(new int[0]);
        recentDataSetsList.repaint();
    }

    /**
     * Called when getLocationIfValid fails: it informs the user, removes the entry by object
     * identity, saves the file, reloads the list and clears the selection.
     */
    private void handleMissingEntry(RecentDataListEntry entry) {
        JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                "We can (no longer) access this data set and will remove it from the list.", "Access not possible",
                JOptionPane.INFORMATION_MESSAGE);
        removeFromRecentDataSets(entry);
        updateRecentFileList();
        recentDataSetsList.setSelectedIndices(new int[0]);
        recentDataSetsList.repaint();
    }

    /**
     * Refreshes the list of recent entries.
     */
    public void updateRecentFileList() {
        // The list and the warning are hidden while loading, so stale rows cannot be clicked; done
        // restores the visibility.
        recentDataSetsList.setVisible(false);
        emptyListWarning.setVisible(false);
        listLoadingLabel.setVisible(true);

        // load elements in background. may take a while...
        MultiSwingWorker<Void, Void> loadRepoEntriesWorker = new MultiSwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                // Rebuilds the shared list from the file under the class lock.
                loadRecentDataSetsList();
                return null;
            }

            // Copies the shared list under the class lock so that a concurrent add or load cannot
            // change it mid-iteration; the warning appears only when no entries were copied.
            public void done() {
                recentDataSetsList.setVisible(true);
                listLoadingLabel.setVisible(false);
                recentDataSetsListModel.clear();
                synchronized (RecentDataListPanel.class) {
                    for (RecentDataListEntry recentEntry : recentDataLocations) {
                        recentDataSetsListModel.addElement(recentEntry);
                    }
                }
                emptyListWarning.setVisible(recentDataSetsListModel.getSize() == 0);
                recentDataSetsList.revalidate();
                recentDataSetsList.repaint();
            };
        };

        loadRepoEntriesWorker.execute();
    }

    /**
     * Returns a location only when the stored path parses as an absolute location that expects an
     * IOObjectEntry and locateData finds data. A parse failure or a lookup failure is logged and
     * yields null.
     */
    private RepositoryLocation getLocationIfValid(RecentDataListEntry entry) {
        RepositoryLocation location = null;
        try {
            location = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                    .buildFromAbsoluteLocation(entry.getAbsoluteRepositoryPath());
        } catch (MalformedRepositoryLocationException e) {
            LogService.getRoot().log(Level.WARNING,
                    "Cannot create repository location (" + entry.getAbsoluteRepositoryPath() + ")", e);
        }
        // test if location and entry exist
        if (location != null) {
            IOObjectEntry actualEntry = null;
            try {
                actualEntry = (IOObjectEntry) location.locateData();
            } catch (RepositoryException e) {
                LogService.getRoot().log(Level.WARNING,
                        "Cannot locate entry for repository location (" + entry.getAbsoluteRepositoryPath() + ")", e);
            }
            if (actualEntry != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Selects the given entry in the repos tree.
     *
     * @param entry
     */
    private void useSelectedRecentDataSetInTree(RecentDataListEntry entry) {
        // Null means the data can no longer be reached, which leads to the entry's removal.
        RepositoryLocation location = getLocationIfValid(entry);
        if (location != null) {
            dataOpener.setRepositoryLocation(location);
        } else {
            handleMissingEntry(entry);
        }
    }

    /**
     * Opens the given entry.
     * 
     * @param entry
     */
    @SuppressWarnings("deprecation")
    private void openSelectedRecentDataSet(RecentDataListEntry entry) {
        RepositoryLocation location = getLocationIfValid(entry);
        if (location != null) {
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA, "recent");
            // Moves the entry to the front and saves it before the listener opens the data; the
            // visible model changes only on the next refresh.
            addToRecentDataSets(location);
            dataOpener.openLocation(location);
        } else {
            handleMissingEntry(entry);
        }
    }

    /**
     * Matches by object identity, since RecentDataListEntry does not override equals; the loop
     * removes every occurrence of that same object and then saves the file.
     */
    private static synchronized void removeFromRecentDataSets(RecentDataListEntry entry) {
        if (entry != null) {
            while (recentDataLocations.contains(entry)) {
                recentDataLocations.remove(entry);
            }
            saveRecentDataSetsList();
        }
    }

    /**
     * Matches by absolute path string, so every entry for that location is dropped whatever its
     * display name.
     */
    private static synchronized void removeFromRecentDataSets(RepositoryLocation location) {
        if (location != null) {
            recentDataLocations
                    .removeIf(candidate -> candidate.getAbsoluteRepositoryPath().equals(location.getAbsoluteLocation()));
            saveRecentDataSetsList();
        }
    }

    /**
     * Puts the given location in the list as first element.
     * 
     * @param location
     *            the selected location
     */
    public static synchronized void addToRecentDataSets(RepositoryLocation location) {
        if (location != null) {

            // Locations in the temporary repository are not recorded. If the repository name
            // cannot be read, the check is skipped and the location is still added.
            Repository tempRepo = TemporaryRepositoryManager.getTempRepositoryWithoutCheck();
            if (tempRepo != null) {
                try {
                    if (tempRepo.getName().equals(location.getRepository().getName())) {
                        // we do not want the temp repository in the list
                        return;
                    }
                } catch (RepositoryException e) {
                    LogService.getRoot().log(Level.INFO, "Cannot determine the repository of a recent file entry.");
                }
            }

            // Removing first keeps this path from appearing twice, so adding an existing path
            // moves it to the front.
            removeFromRecentDataSets(location);

            // put in front
            recentDataLocations.addFirst(new RecentDataListEntry(location.getName(), location.getAbsoluteLocation()));
            cutToLength();
            saveRecentDataSetsList();
        }
    }

    /**
     * Not synchronized itself; it is called only from methods that already hold the class lock.
     */
    private static void cutToLength() {
        while (recentDataLocations.size() > NUMBER_OF_RECENT_FILES) {
            recentDataLocations.removeLast();
        }
    }

    /**
     * Rewrites the whole file from the shared list, two lines per entry in list order; its callers
     * hold the class lock. A write failure is reported through SwingTools.
     */
    private static void saveRecentDataSetsList() {
        File file = FileSystemService.getUserConfigFile(DATA_SETS_HISTORY_FILE_NAME);
        try (FileWriter fw = new FileWriter(file); PrintWriter out = new PrintWriter(fw)) {
            for (RecentDataListEntry entry : recentDataLocations) {
                out.println(entry.getEntryName());
                out.println(entry.getAbsoluteRepositoryPath());
            }
        } catch (IOException ioException) {
            SwingTools.showSimpleErrorMessage("cannot_write_history_file", ioException);
        }
    }

    private static synchronized void loadRecentDataSetsList() {
        File file = FileSystemService.getUserConfigFile(DATA_SETS_HISTORY_FILE_NAME);

        // A missing file leaves the in-memory list untouched, so entries added during this session
        // are kept.
        if (!file.exists()) {
            return;
        }

        BufferedReader in = null;
        try (FileReader fr = new FileReader(file)) {

            in = new BufferedReader(fr);

            // The list is cleared only after the file has opened, so a failed open keeps the
            // previous entries.
            recentDataLocations.clear();
            String line;
            while ((line = in.readLine()) != null) {
                // Lines pair up as a name followed by a path, and a trailing name with no path
                // line is dropped; for example, five lines yield two entries.
                String pathLine = in.readLine();
                if (pathLine != null) {
                    RecentDataListEntry newEntry = new RecentDataListEntry(line, pathLine);
                    recentDataLocations.add(newEntry);
                }
            }
        } catch (IOException ioException) {
            LogService.getRoot().log(Level.WARNING,
                    I18N.getMessage(LogService.getRoot().getResourceBundle(),
                            "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                    ioException);
        } finally {
            // Closes the buffered wrapper explicitly; try-with-resources closes the underlying
            // FileReader.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {
                    LogService.getRoot().log(Level.WARNING,
                            I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                    "com.solrevex.gui.SolreVexGUI.reading_history_file_error"),
                            ioException);
                }
            }
        }

        // Trims a file that holds more than NUMBER_OF_RECENT_FILES entries down to the first four.
        cutToLength();
    }

}
