/*
 * Renders each MergeTable column header as a panel holding a bold name label, a sorting indicator
 * and an italic value-type label, reusing one set of components for every column.
 * setJoinAttributeSets stores the highlight sets that getTableCellRendererComponent reads on each
 * call to choose a background through the table's getHighlightedColor. Each call also rebuilds an
 * HTML tooltip from the name, value type and sort state. Until setJoinAttributeSets is called,
 * both sets are null and every header gets the plain header color.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.example.Attribute;
import com.solrevex.extension.modelsimulator.dataviewer.SortingIndicator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.OntologyDisplayNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for tables header rendering that renders the table header nicely with color
 * changes according to join key status.
 * 
 */
class MergeTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7198206297079253287L;

	/**
	 * Read on every render for its column count, example set and sorter.
	 */
	private MergeTable dataTable;
	private JPanel mainPanel;
	private JPanel headerPanel;
	private JLabel nameLabel;
	private JLabel typeLabel;
	private SortingIndicator sortingIndicator;
	
	private Set<String> joinKeys;
	private Set<String> firstSetAttributes;

	MergeTableHeaderRenderer(MergeTable dataTable) {
		this.dataTable = dataTable;
				
		initGUI();
	}
	
	
	/**
	 * Builds the component tree once; each render only changes texts, colors, borders and tooltips
	 * on these same components.
	 */
	private void initGUI() {
		
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBackground(Color.WHITE);
		GridBagConstraints mainC = new GridBagConstraints();
		mainC.fill = GridBagConstraints.BOTH;
		mainC.weightx = 1.0;
		mainC.weighty = 0;
		mainC.anchor = GridBagConstraints.NORTHWEST;
		mainC.gridwidth = GridBagConstraints.REMAINDER;
		mainC.insets = new Insets(0, 6, 0, 6);
		
		headerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints headerC = new GridBagConstraints();
		headerC.fill = GridBagConstraints.BOTH;
		headerC.weightx = 1.0;
		headerC.weighty = 0;
		headerC.anchor = GridBagConstraints.NORTHWEST;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerC.insets = new Insets(0, 3, 0, 3);
		headerPanel.add(Box.createVerticalStrut(1), headerC);
		// name
		nameLabel = new JLabel();
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 1.0f));
		nameLabel.setForeground(Color.WHITE);
		nameLabel.setOpaque(false);
	    headerC.weightx = 1.0;
	    // RELATIVE makes the name label fill the row up to the last cell, so the sorting indicator
	    // with REMAINDER closes that row and the type label starts a new one.
	    headerC.gridwidth = GridBagConstraints.RELATIVE;
	    headerPanel.add(nameLabel, headerC);
	    // sorting icon
	    sortingIndicator = new SortingIndicator();
		headerC.weightx = 0;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
	    headerPanel.add(sortingIndicator, headerC);
		// type
	    typeLabel = new JLabel();
	    typeLabel.setFont(typeLabel.getFont().deriveFont(Font.ITALIC, typeLabel.getFont().getSize() - 2.0f));
	    typeLabel.setForeground( Color.WHITE);
	    typeLabel.setOpaque(false);
	    headerC.weightx = 1.0;
	    headerC.gridwidth = GridBagConstraints.REMAINDER;
	    headerPanel.add(typeLabel, headerC);
		headerPanel.add(Box.createVerticalStrut(4), headerC);
		
		// Insets are reset to zero before the header panel is added, so the 6-pixel side insets
		// set earlier do not apply to it.
		mainC.insets = new Insets(0, 0, 0, 0);
	    mainPanel.add(headerPanel, mainC);
	}

	
	/**
	 * Remembers the given attributes that should be shown highlighted.
	 */
	void setJoinAttributeSets(Set<String> joinKeys, Set<String> firstSetAttributes) {
		// The sets are kept as given, not copied, and take effect on the next header repaint.
		this.joinKeys = joinKeys;
		this.firstSetAttributes = firstSetAttributes;
	}
	
	// --------------------------------------------------------------------------------------

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {    	
    	// Every column except the last gets a 1-pixel white right edge, which serves as the
    	// separator between headers.
    	if (column == dataTable.getColumnCount() - 1) {
    		headerPanel.setBorder(null);
    	} else {
    		headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));   		
    	}
   		
    	// The header value's text is used both for the highlight-set lookups and to find the
    	// attribute in the table's example set.
    	String attributeName = value.toString();
    	// Join keys take precedence over first-set membership; for example, with keys {id} and
    	// first set {a}, "id" gets ALTERNATIVE3, "a" gets ALTERNATIVE1, and "b" gets the dimmed
    	// color. The plain header color is used only when firstSetAttributes is null.
    	if (joinKeys != null && joinKeys.contains(attributeName)) {
    		headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE3_COLOR));
    	} else if (firstSetAttributes != null && firstSetAttributes.contains(attributeName)) {
    		headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR));
    	} else if (firstSetAttributes != null) {
    		headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.NORMAL_DIMMED_COLOR));
    	} else {
    		headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_HEADER_COLOR));
    	}

    	StringBuilder toolTipText = new StringBuilder("<html><b>");
    	toolTipText.append(attributeName).append("</b>");  	
    	
    	nameLabel.setText(attributeName);
    	
    	Attribute attribute = dataTable.getExampleSet().getAttributes().get(attributeName);
		if (attribute != null) {
			String valueTypeText = OntologyDisplayNames.getDisplayName(attribute.getValueType());
	    	typeLabel.setText(valueTypeText);		
			toolTipText.append("<br />Type: ").append(valueTypeText);
		} else {
			// A single space instead of empty text keeps the label one line tall, so headers of
			// unknown attributes match the height of the others.
			typeLabel.setText(" ");
		}
		
		if (dataTable.getTableSorter() != null) {
			// sorting status: 1 = ascending, -1 = descending, 0 = not sorted
			int sortingStatus = dataTable.getTableSorter().getSortingStatus(column);
			
			switch (sortingStatus) {
			case 1:
				sortingIndicator.setSortingDirection(SortingIndicator.Direction.ASCENDING);
				toolTipText.append("<br />Sorting: ascending");
				break;
			case -1:
				sortingIndicator.setSortingDirection(SortingIndicator.Direction.DESCENDING);
				toolTipText.append("<br />Sorting: descending");
				break;
			case 0:
				sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
				break;
			}
		} else {
			sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
		}
		toolTipText.append("</html>");
	    // The same tooltip is set on every component, so it shows wherever in the header the
	    // pointer rests.
	    nameLabel.setToolTipText(toolTipText.toString());
	    typeLabel.setToolTipText(toolTipText.toString());
	    sortingIndicator.setToolTipText(toolTipText.toString());
	    headerPanel.setToolTipText(toolTipText.toString());
	    mainPanel.setToolTipText(toolTipText.toString());
		
		// The one shared panel is returned for every column; the header paints it with the state
		// just set, then the next call overwrites that state.
		return mainPanel;
	}
	
}
