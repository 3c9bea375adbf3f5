/*
 * Builds a panel that stacks a "Load Data" title, a fixed 78-pixel vertical gap and a list of
 * recent datasets, one per row. The DataOpeningListener passed in goes straight to that list,
 * which is kept in a field so package code can reach it after construction.
 */
package com.solrevex.extension.modelsimulator.preparation.dataimport;

import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.recent.DataOpeningListener;
import com.solrevex.extension.modelsimulator.ui.recent.RecentDataListPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Simple panel showing a title and the recent datasets.
 */
public class AddDataControlPanel extends JPanel {

	private static final long serialVersionUID = 715363239395919976L;
	private static final String ADD_DATA_TITLE = "Load Data";
    private RecentDataListPanel recentDataListPanel;
	
	AddDataControlPanel(DataOpeningListener dataOpener){
		initGUI(dataOpener);
	}

	/**
	 * Creates the GUI
	 */
	private void initGUI(DataOpeningListener dataOpener) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 10, 0);
        // Title colours are fixed from the panel's background as read at this point.
        TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
        titleLabel.setTitle(ADD_DATA_TITLE);
        // REMAINDER ends the row after each component, and the same constraints are reused, so all
        // three components stack vertically.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(titleLabel, c);
        
        // create some space between title label and recent data list panel
        add(Box.createVerticalStrut(78), c);
        
        // create recent data list panel
        recentDataListPanel = new RecentDataListPanel(dataOpener, getBackground(), true);
        // Only the list gets vertical weight, so it alone absorbs extra height, and it needs no
        // bottom gap.
        c.insets = new Insets(0, 0, 0, 0);
        c.weighty = 1.0;
        add(recentDataListPanel, c);
	}

    /**
     * @return the {@link RecentDataListPanel}
     */
    RecentDataListPanel getRecentDataListPanel() {
        return recentDataListPanel;
    }
	
}
