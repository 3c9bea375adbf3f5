/*
 * Renders each column header of the generate table as one reused panel. The panel shows a bold
 * name with a sorting indicator on the same row and a smaller italic type line beneath. The caller
 * passes in the generated column and the used columns through setGenerateColumns. Each header
 * render then picks one of three background tints from them, asks the table's example set for the
 * attribute's value type and the table sorter for the column's sort state, and gathers the same
 * facts into one HTML tooltip. Swing reuses the returned panel for every header, so each render
 * call resets every label, border, background and tooltip.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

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
 * The table header has a different background color if the shown column is the added column.
 * Additionally, it represents the types of the attributes and information about the sorting status.
 */

class GenerateTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -6077462107234093671L;


	/**
	 * Source of the column count, highlight colors, example set and sorter, all read again on
	 * every render.
	 */
	private GenerateTable dataTable;
	
	/**
	 * mainPanel is the component handed back for every header; headerPanel inside it carries the
	 * background, border and tooltip that change per column.
	 */
	private JPanel mainPanel;
	private JPanel headerPanel;
	private JLabel nameLabel;
	private JLabel typeLabel;
	private SortingIndicator sortingIndicator;

	/**
	 * Both stay null until setGenerateColumns is called; render null-checks them, so until then
	 * every header gets the base tint.
	 */
	private String generatedColumn;
	private Set<String> usedColumns;
	
	GenerateTableHeaderRenderer(GenerateTable dataTable) {
		this.dataTable = dataTable;
		
		initGUI();
	}

	/**
	 * Builds the component tree once; render calls only change texts, colors, borders and tooltips
	 * on it.
	 */
	private void initGUI() {
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBackground(Color.WHITE);
        GridBagConstraints mainC = new GridBagConstraints();
        mainC.fill = GridBagConstraints.BOTH;
        mainC.weightx = 1.0;
        mainC.weighty = 0.0;
        mainC.anchor = GridBagConstraints.NORTHWEST;
        mainC.gridwidth = GridBagConstraints.REMAINDER;
        mainC.insets = new Insets(0, 6, 0, 6);

		headerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints headerC = new GridBagConstraints();
        headerC.fill = GridBagConstraints.BOTH;
        headerC.weightx = 1.0;
        headerC.weighty = 0.0;
        headerC.anchor = GridBagConstraints.NORTHWEST;
        headerC.gridwidth = GridBagConstraints.REMAINDER;
        headerC.insets = new Insets(0, 3, 0, 3);

        headerPanel.add(Box.createVerticalStrut(1), headerC);

        nameLabel = new JLabel();
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 1f));
        nameLabel.setForeground(Color.WHITE);
        nameLabel.setOpaque(false);
        headerC.weightx = 1.0;
        // RELATIVE makes the name label the next-to-last cell of its row, so the sorting
        // indicator, added with REMAINDER, ends the same row; weightx 1 gives the name all spare
        // width while the indicator keeps its own.
        headerC.gridwidth = GridBagConstraints.RELATIVE;
        headerPanel.add(nameLabel, headerC);

        sortingIndicator = new SortingIndicator();
        headerC.weightx = 0.0;
        headerC.gridwidth = GridBagConstraints.REMAINDER;
        headerPanel.add(sortingIndicator, headerC);
        
        typeLabel = new JLabel();
        typeLabel.setFont(typeLabel.getFont().deriveFont(Font.ITALIC, typeLabel.getFont().getSize() - 2f));
        typeLabel.setForeground(Color.WHITE);
        typeLabel.setOpaque(false);        
        // The type label gets a row of its own below name and indicator; the 1- and 4-pixel struts
        // pad above and below the text rows.
        headerC.weightx = 1.0;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerPanel.add(typeLabel, headerC);

        headerPanel.add(Box.createVerticalStrut(4), headerC);

		mainC.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(headerPanel, mainC);
	}
	
	/**
	 * Stores both values as given; they shape the colors from the next header render on.
	 */
	void setGenerateColumns(String generatedColumn, Set<String> usedColumns) {
		this.generatedColumn = generatedColumn;
		this.usedColumns = usedColumns;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// remove the border for the last column
		if (column == dataTable.getColumnCount() - 1) {
			headerPanel.setBorder(null);			
		} else {
			// A 1-pixel white matte on the right edge separates this header from the next one; the
			// column count checked comes from the data table, not the passed table.
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
		}

		// The header value must be non-null; its text serves as the attribute name for coloring,
		// type lookup and tooltip.
		String attributeName = value.toString();
		
		// coloring
		if (generatedColumn != null && generatedColumn.equals(attributeName)) {
			// The generated column is tested before usedColumns, so a name found in both still
			// gets this tint; getHighlightedColor receives the column index together with each
			// base color.
			headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE3_COLOR));
		} else if (usedColumns != null && usedColumns.contains(attributeName)) {
			headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE2_COLOR));			
		} else {
			headerPanel.setBackground(dataTable.getHighlightedColor(column, ChartTools.TABLE_ALTERNATIVE1_COLOR));
		}
		
		StringBuilder toolTipText = new StringBuilder();
		toolTipText.append("<html><b>");
		toolTipText.append(attributeName).append("</b>");
		
		nameLabel.setText(attributeName);
		
        // Looks the header name up among the example set's attributes. A column without a matching
        // attribute gets a single-space type text, which keeps the second text row in the layout
        // so header heights stay alike, and its tooltip gets no type line.
        Attribute attribute = dataTable.getExampleSet().getAttributes().get(attributeName);
        if (attribute != null) {
        	String valueTypeText = OntologyDisplayNames.getDisplayName(attribute.getValueType());
        	typeLabel.setText(valueTypeText);
        	toolTipText.append("<br />Type: ").append(valueTypeText);
        } else {
        	typeLabel.setText(" ");
        }
        
        // sorting indicator
        if (dataTable.getTableSorter() != null) {
            // Status -1 maps to descending, 0 to none and 1 to ascending; only the two sorted
            // states add a sorting line to the tooltip.
            int sortingStatus = dataTable.getTableSorter().getSortingStatus(column);
            switch (sortingStatus) {
    	        case -1: // descending
    	        	sortingIndicator.setSortingDirection(SortingIndicator.Direction.DESCENDING);
    	        	toolTipText.append("<br />Sorting: ").append("descending");
    		        break;
    	        case 0: // not sorted
    	        	sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
    		        break;
    	        case 1: // ascending
    	        	sortingIndicator.setSortingDirection(SortingIndicator.Direction.ASCENDING);
    	        	toolTipText.append("<br />Sorting: ").append("ascending");
    		        break;
    	        default:
    		        break;
            }            
        } else {
        	// Without a sorter the indicator is reset, so no direction from an earlier rendered
        	// column stays on this header.
        	sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);        	
        }
        
        toolTipText.append("</html>");
        // The same HTML text goes on all five components, so hovering anywhere in the header shows
        // it.
        nameLabel.setToolTipText(toolTipText.toString());
        typeLabel.setToolTipText(toolTipText.toString());
        sortingIndicator.setToolTipText(toolTipText.toString());
        headerPanel.setToolTipText(toolTipText.toString());
        mainPanel.setToolTipText(toolTipText.toString());
        
        return mainPanel;
	}

}
