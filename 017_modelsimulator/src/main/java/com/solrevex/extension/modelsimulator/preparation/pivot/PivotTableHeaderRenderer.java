/*
 * Builds one Swing component and reuses it to paint every column header of the pivot table.
 * initGUI lays it out once: a white outer panel holding a header panel, with a bold name and a
 * sort icon on the first row and a smaller italic subtitle below. Each render call sets that panel
 * up again from the owning table. Border and background depend on the column's place relative to
 * the grouping columns. Texts come from the pivot model and the viewer's filters, and the icon
 * comes from the table sorter. One HTML tooltip is then built and set on every part.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.set.CustomFilter;
import com.solrevex.extension.modelsimulator.dataviewer.SortingIndicator;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for header data (column names) of the {@link PivotTable}
 */
class PivotTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7198206297079253287L;

	/**
	 * Width in pixels of the white gap at the grouping boundary. The right gap on the last
	 * grouping column and the left gap on the next column add up to 2 × 7 = 14 pixels between
	 * them.
	 */
	private static final int GAP = 7;

	/**
	 * The data table the data is from
	 */
	private PivotTable dataTable;

	/**
	 * The single outer panel returned for every header cell. Because it is shared, each render
	 * call must set every property it shows.
	 */
	private JPanel mainPanel;

	/**
	 * Carries the per-column border and background color behind the labels.
	 */
	private JPanel headerPanel;

	/**
	 * The label showing the column name
	 */
	private JLabel nameLabel;

	/**
	 * The label showing the aggregation function and the filter
	 */
	private JLabel functionLabel;

	/**
	 * Icon showing the sorting direction
	 */
	private SortingIndicator sortingIndicator;

	/**
	 * Creates a new {@link PivotTableHeaderRenderer}for the given {@link PivotTable}
	 *
	 * @param dataTable
	 * 		the data table to create data cells for
	 */
	PivotTableHeaderRenderer(PivotTable dataTable) {
		// The table is kept so each render call can ask it again for its viewer, models and
		// sorter, so headers follow their current state.
		this.dataTable = dataTable;
		initGUI();
	}

	/**
	 * Initializes the graphical components
	 */
	private void initGUI() {
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBackground(Color.WHITE);
		GridBagConstraints mainC = new GridBagConstraints();
		mainC.fill = GridBagConstraints.BOTH;
		mainC.weightx = 1;
		mainC.weighty = 0;
		mainC.anchor = GridBagConstraints.NORTHWEST;
		mainC.gridwidth = GridBagConstraints.REMAINDER;
		mainC.insets = new Insets(0, GAP - 1, 0, GAP - 1);

		headerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints headerC = new GridBagConstraints();
		headerC.fill = GridBagConstraints.BOTH;
		headerC.weightx = 1;
		headerC.weighty = 0;
		headerC.anchor = GridBagConstraints.NORTHWEST;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerC.insets = new Insets(0, 3, 0, 3);
		// A 1-pixel strut above the name and a 4-pixel strut below the subtitle pad the header
		// vertically.
		headerPanel.add(Box.createVerticalStrut(1), headerC);

		nameLabel = new JLabel();
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 1f));
		nameLabel.setForeground(Color.WHITE);
		nameLabel.setOpaque(false);
		headerC.weightx = 1;
		// RELATIVE makes the name the next-to-last cell of its row, so the sorting indicator added
		// with REMAINDER sits to its right. Weight 1 against 0 gives all spare width to the name.
		headerC.gridwidth = GridBagConstraints.RELATIVE;
		headerPanel.add(nameLabel, headerC);

		sortingIndicator = new SortingIndicator();
		headerC.weightx = 0;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerPanel.add(sortingIndicator, headerC);

		functionLabel = new JLabel();
		functionLabel.setFont(functionLabel.getFont().deriveFont(Font.ITALIC, functionLabel.getFont().getSize() - 2f));
		functionLabel.setForeground(Color.WHITE);
		functionLabel.setOpaque(false);
		headerC.weightx = 1;
		headerC.gridwidth = GridBagConstraints.REMAINDER;
		headerPanel.add(functionLabel, headerC);
		headerPanel.add(Box.createVerticalStrut(4), headerC);
		mainC.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(headerPanel, mainC);
	}

	/**
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 * java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
												   int column) {
		List<SelectedColumn> groupingColumns = dataTable.getPivotViewer().getGroupingColumns();
		// A null grouping list counts as zero grouping columns. Then no column gets the wide gap
		// and every background starts from the index color.
		int numberOfGroupingAttributes = groupingColumns == null ? 0 : groupingColumns.size();
		// add spaces between grouping attributes and index attributes and at the end of data table itself
		if (column == dataTable.getColumnCount() - 1) {
			// set border of header panel
			headerPanel.setBorder(null);
			// A last column that is also the first column after the grouping columns still gets
			// the left gap, but no right line, since nothing follows it.
			if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
				// grouping attributes / index attributes split
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE));
			}
		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes - 1) {
			// Example with two grouping columns and five columns: column 0 gets a 1-pixel right
			// line, column 1 a 7-pixel right gap, column 2 a 7-pixel left gap plus a 1-pixel right
			// line, column 3 a 1-pixel right line, and column 4 no border.
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, GAP, Color.WHITE));
		} else if (numberOfGroupingAttributes > 0 && column == numberOfGroupingAttributes) {
			// grouping attributes / index attributes split
			if (dataTable.getModel().getColumnCount() - numberOfGroupingAttributes > 1) {
				// The right line is added only when the table model has more than one column after
				// the grouping columns.
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 1, Color.WHITE));
			} else {
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, GAP, 0, 0, Color.WHITE));
			}
		} else {
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE));
		}

		// set header panel background
		if (column < numberOfGroupingAttributes) {
			// Grouping columns and the other columns start from different base colors, which the
			// table may highlight per column.
			headerPanel.setBackground(dataTable.getHighlightedColor(column, PivotViewer.GROUPING_COLOR));
		} else {
			headerPanel.setBackground(dataTable.getHighlightedColor(column, PivotViewer.INDEX_COLOR));
		}

		// The bold tag opened here is closed by whichever branch below appends the column name.
		StringBuilder toolTipText = new StringBuilder("<html>").append("<b>");
		if (dataTable.getPivotTableModel() != null) {
			AggregationAttribute aggregationAttribute =
					dataTable.getPivotTableModel().getAggregationAttribute(column);
			// A null attribute covers every column index the pivot model has no aggregation entry
			// for. The header value is then shown as the name unchanged.
			if (aggregationAttribute == null) {
				// grouping column
				String attributeName = value.toString();
				toolTipText.append(attributeName).append("</b>");
				nameLabel.setText(attributeName);

				// filter
				if (column < numberOfGroupingAttributes) {
					// Because column is below the grouping count, get(column) is in range.
					SelectedColumn groupingColumn = dataTable.getPivotViewer().getGroupingColumns().get(column);
					PivotFilter pivotFilter = dataTable.getPivotViewer().getGroupingFilter(groupingColumn);
					if (pivotFilter != null) {
						CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(pivotFilter.getFilterType());
						functionLabel.setText(filter.getLabel() + " " + pivotFilter.getFilterText());
					} else {
						// A single space rather than empty text keeps the subtitle label at its
						// normal height, so every header has the same layout.
						functionLabel.setText(" ");
					}
				} else {
					functionLabel.setText(" ");
				}

			} else {
				// data column
				int underscoreIndex = value.toString().lastIndexOf('_');
				if (underscoreIndex != -1) {
					// add name of index attribute value, if it exists
					String indexValue = value.toString().substring(underscoreIndex + 1);
					String attributeName = aggregationAttribute.getName() + " for " + indexValue;
					toolTipText.append(attributeName).append("</b>");
					nameLabel.setText(attributeName);
					String subtitle = aggregationAttribute.getFunction();
					PivotFilter aggregationFilter = dataTable.getPivotViewer().getAggregationFilter(aggregationAttribute);
					if (aggregationFilter != null) {
						CustomFilter.CustomFilters filter =
								CustomFilter.CustomFilters.getByLabel(aggregationFilter.getFilterType());
						// Function and filter are joined with " | ", giving a subtitle such as the
						// function name, a bar, then the filter label and text.
						subtitle = subtitle + " | " + filter.getLabel() + " " + aggregationFilter.getFilterText();
					}
					functionLabel.setText(subtitle);
					toolTipText.append("<br />Function: ")
							.append(aggregationAttribute.getFunction());
				} else {
					// Without an underscore the raw header value is shown, with an empty subtitle.
					String attributeName = value.toString();
					toolTipText.append(attributeName).append("</b>");
					nameLabel.setText(attributeName);
					functionLabel.setText(" ");
				}
			}
		}

		// set sorting indicator sort direction
		if (dataTable.getTableSorter() != null) {
			// Status 0, 1 and -1 map to none, ascending and descending, and only the last two add
			// a sorting line to the tooltip.
			int sortingStatus = dataTable.getTableSorter().getSortingStatus(column);
			switch (sortingStatus) {
				case 0:
					sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
					break;
				case 1:
					sortingIndicator.setSortingDirection(SortingIndicator.Direction.ASCENDING);
					toolTipText.append("<br />Sorting: ascending");
					break;
				case -1:
					sortingIndicator.setSortingDirection(SortingIndicator.Direction.DESCENDING);
					toolTipText.append("<br />Sorting: descending");
					break;
				default:
					break;
			}
		} else {
			sortingIndicator.setSortingDirection(SortingIndicator.Direction.NONE);
		}

		toolTipText.append("</html>");
		// The same tooltip goes on each nested component, so the text is found whichever of them
		// is asked for it.
		nameLabel.setToolTipText(toolTipText.toString());
		functionLabel.setToolTipText(toolTipText.toString());
		sortingIndicator.setToolTipText(toolTipText.toString());
		headerPanel.setToolTipText(toolTipText.toString());
		mainPanel.setToolTipText(toolTipText.toString());

		return mainPanel;
	}

}
