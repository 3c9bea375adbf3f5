/*
 * Shows a wizard page where the user picks which attributes become model inputs.
 * updateProcessModel fills it: it shows a progress card, recalculates statistics and adds one
 * AttributeSelectionTableModel row per non-label attribute in a background worker. Then, in
 * done(), it sorts by status, deselects red rows, sets which deselect buttons are visible and
 * switches to the table card. Clicking a row and the four buttons change the model's selected
 * flags, and each change ends in updateSelectionInfo, which recounts selected rows, sets
 * isSelectionValid and calls the wizard panel's checkButtons. The wizard reads the outcome through
 * getAttributeSelection, getSelectedDateAttributes and getSelectedTextAttributes, which all walk
 * rows in model order.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.AttributeSelectionTableModel.Status;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.look.ui.MultiStepProgressBar;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Model wizard panel to select which inputs should be used for training the model
 */
class SelectInputsStep extends JPanel {

	private static final long serialVersionUID = 3795214935031036243L;

	/**
	 * Card names for the two children of the CardLayout: the progress panel shown while statistics
	 * are computed and the content panel holding the table.
	 */
	private static final String CALCULATION_VIEW = "calculation";
	private static final String SELECTION_VIEW = "selecting";

	private static final Icon SELECT_ICON = SwingTools.createIcon("24/check.png");
	private static final Icon DESELECT_ALL_ICON = SwingTools.createIcon("24/delete.png");

	private JButton deselectRedButton;
	private JButton deselectYellowButton;

	private JLabel selectionInfo;
	private JLabel progressText;
	private CardLayout cardLayout;
	private TableRowSorter<TableModel> sorter;
	private JTable table;
	private ExtendedJScrollPane tablePane;

	/**
	 * This class represents a circular bubble icon
	 */
	private class BubbleIcon implements Icon {

		/**
		 * Fill colour of the circle; the buttons pass chart red and chart yellow so each button's
		 * icon matches the status colour it clears.
		 */
		private Color color;

		/**
		 * Creates a new bubble icon with the given color
		 * @param color
		 *      the color of the icon
		 */
		BubbleIcon(Color color) {
			this.color = color;
		}

		/**
		 * Paints the icon
		 * @param c
		 * 		the current component
		 * @param g
		 * 		the graphics
		 * @param x
		 * 		the x coordinate
		 * @param y
		 * 		the y coordinate
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);
			g2.setColor(color);
			// Draws a 16 pixel circle offset by 4 on each side, so it sits centred in the 24 by 24
			// box that getIconWidth and getIconHeight report.
			g2.fillOval(x + 4,y + 4, 16, 16);
		}

		/**
		 * Returns the icon width
		 *
		 * @return 24
		 */
		@Override
		public int getIconWidth() {
			return 24;
		}

		/**
		 * Returns the icon height
		 *
		 * @return 24
		 */
		@Override
		public int getIconHeight() {
			return 24;
		}
	}

	/**
	 * A simple comparator for double values
	 */
	private class DoubleComparator implements Comparator<Double> {
		@Override
		public int compare(Double o1, Double o2) {
			// Double.compare gives a total order, so NaN sorts above every number and -0.0 below
			// 0.0, which keeps the sorter consistent when a measure is missing.
			return Double.compare(o1, o2);
		}
	}

	private AttributeSelectionTableModel tableModel = new AttributeSelectionTableModel();
	private ModelWizardPanel modelWizardPanel;
	/**
	 * View row under the mouse, or -1 for none; read by isRowHighlighted.
	 */
	private int rowHighlight = -1;
	/**
	 * Set through setLastHighlightedRow, which is public so the cell renderer, given this panel at
	 * construction, can reach it; mouseMoved compares against it to skip repaints when the hovered
	 * row has not changed.
	 */
	private int lastColoredHighlightedRow = -1;
	/**
	 * True only while the mouse is inside the table, so moves are tracked only between
	 * mouseEntered and mouseExited.
	 */
	private boolean checkHighlight = false;
	/**
	 * Cached result of the last updateSelectionInfo call; false until the first count, so the
	 * wizard sees an invalid selection before any data is loaded.
	 */
	private boolean isSelectionValid = false;


	SelectInputsStep(ModelWizardPanel modelWizardPanel) {
		this.modelWizardPanel = modelWizardPanel;

		initGUI();
	}

	/**
	 * Initializes all GUI components
	 */
	private void initGUI() {
		// info fields
		selectionInfo = new JLabel();
		selectionInfo.setFont(selectionInfo.getFont().deriveFont(Font.BOLD));
		progressText = new JLabel("Preparing Data...");

		table = new JTable();

		cardLayout = new CardLayout();
		setLayout(cardLayout);
		setBackground(Color.WHITE);

		// create progress panel
		JPanel progressPanel = new JPanel();
		progressPanel.setBackground(Color.WHITE);
		progressPanel.setLayout(new GridBagLayout());
		GridBagConstraints progressC = new GridBagConstraints();
		progressC.fill = GridBagConstraints.BOTH;
		progressC.weightx = 0;
		progressC.weighty = 0;
		progressC.anchor = GridBagConstraints.CENTER;
		progressC.insets = new Insets(2, 10, 2, 10);
		progressC.weighty = 1.0;
		progressC.gridwidth = GridBagConstraints.REMAINDER;
		progressPanel.add(Box.createVerticalGlue(), progressC);
		progressC.weighty = 0.0;
		progressPanel.add(progressText, progressC);
		progressC.weighty = 1.0;
		progressPanel.add(Box.createVerticalGlue(), progressC);
		add(progressPanel, CALCULATION_VIEW);

		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setLayout(new BorderLayout());

		// table
		table.setModel(tableModel);

		// define attribute table cell renderer (common for all columns)
		AttributeSelectionCellRenderer renderer = new AttributeSelectionCellRenderer(tableModel, this);
		// One renderer instance serves all nine columns, so it must work out what to draw from the
		// column index itself.
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		table.getColumnModel().getColumn(2).setCellRenderer(renderer);
		table.getColumnModel().getColumn(3).setCellRenderer(renderer);
		table.getColumnModel().getColumn(4).setCellRenderer(renderer);
		table.getColumnModel().getColumn(5).setCellRenderer(renderer);
		table.getColumnModel().getColumn(6).setCellRenderer(renderer);
		table.getColumnModel().getColumn(7).setCellRenderer(renderer);
		table.getColumnModel().getColumn(8).setCellRenderer(renderer);
		table.setRowHeight(70);
		table.setShowGrid(false);
		table.setShowHorizontalLines(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// manual column width for better alignment
		table.getColumnModel().getColumn(0).setPreferredWidth(45);
		table.getColumnModel().getColumn(1).setPreferredWidth(45);
		table.getColumnModel().getColumn(2).setPreferredWidth(95);
		table.getColumnModel().getColumn(3).setPreferredWidth(95);
		table.getColumnModel().getColumn(4).setPreferredWidth(70);
		table.getColumnModel().getColumn(5).setPreferredWidth(70);
		table.getColumnModel().getColumn(6).setPreferredWidth(70);
		table.getColumnModel().getColumn(7).setPreferredWidth(70);
		table.getColumnModel().getColumn(8).setPreferredWidth(70);

		// row highlighting
		table.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
				// Example: the mouse moves from row 3 to row 4 while the last coloured row is 3,
				// so the panel repaints; further moves within row 4 do not.
				if (checkHighlight) {
					rowHighlight = table.rowAtPoint(e.getPoint());
					if (rowHighlight != lastColoredHighlightedRow) {
						repaint();
					}
				} else {
					// Outside the table any stale highlight is dropped so no row stays coloured.
					rowHighlight = -1; // none
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				rowHighlight = -1; // none
			}
		});
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				// find target row
				int r = table.rowAtPoint(evt.getPoint());
				// The click position is a view row; it is mapped to the model row because sorting
				// reorders the view and the model methods take model indices. A click below the
				// last row gives -1 and is ignored.
				int row = r < 0 ? -1 : table.convertRowIndexToModel(r);
				if (row < 0 || row >= tableModel.getRowCount()) {
					return;	// out of bounds
				}

				// Each release toggles the row, so clicking anywhere in a row flips its selection.
				tableModel.setSelected(row, !tableModel.isSelected(row));
				// Any IndexOutOfBoundsException from the cell update event is swallowed so the
				// repaint and selection count below still run.
				try {
					tableModel.fireTableCellUpdated(row, 0);
				} catch (IndexOutOfBoundsException e) {
				}
				table.repaint();
				updateSelectionInfo();

				// Logs the new selection state of the row as the string "true" or "false".
				UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_ROW_SELECTED, tableModel.isSelected(row)+"");
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				checkHighlight = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				checkHighlight = false;
				rowHighlight = -1;
				repaint();
			}
		});

		// sorter
		sorter = new TableRowSorter<TableModel>(tableModel);
		// Only one sort key is kept, so clicking a new header replaces the previous sort instead
		// of adding a secondary key.
		sorter.setMaxSortKeys(1);
		sorter.setSortable(2, false);	// do not allow sorting by charts
		class StatusComparator implements Comparator<Status> {
			@Override
			public int compare(Status o1, Status o2) {
				// Subtracts in reverse order, so an ascending sort on the status column lists
				// higher-ordinal statuses first.
				return o2.ordinal() - o1.ordinal();
			}
		};
		sorter.setComparator(1, new StatusComparator()); // custom status comparison

		DoubleComparator doubleComparator = new DoubleComparator();
		// Columns 4 to 8 hold Double values and get the numeric comparator so they sort by value.
		sorter.setComparator(4, doubleComparator);
		sorter.setComparator(5, doubleComparator);
		sorter.setComparator(6, doubleComparator);
		sorter.setComparator(7, doubleComparator);
		sorter.setComparator(8, doubleComparator);

		table.setRowSorter(sorter);

		// create main panel for model wizard view
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints mainC = new GridBagConstraints();
		mainC.fill = GridBagConstraints.BOTH;
		mainC.weightx = 0;
		mainC.weighty = 0;
		mainC.anchor = GridBagConstraints.WEST;
		mainC.gridwidth = GridBagConstraints.REMAINDER;
		mainC.insets = new Insets(0, 10, 10, 10);
		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		infoPanel.setBackground(Color.WHITE);
		infoPanel.add(selectionInfo);
		mainPanel.add(infoPanel, mainC);

		// buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.WHITE);

		deselectRedButton = new JButton("Deselect Red", new BubbleIcon(ChartTools.RED_COLOR));
		deselectRedButton.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8)); // left + right insets
		deselectRedButton.addActionListener(e -> {
			deselectAllRedAttributes();

			UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_DESELECT_RED);
		});
		buttonPanel.add(deselectRedButton);

		deselectYellowButton = new JButton("Deselect Yellow", new BubbleIcon(ChartTools.YELLOW_COLOR));
		deselectYellowButton.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8)); // left + right insets
		deselectYellowButton.addActionListener(e -> {
			deselectAllYellowAttributes();

			UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_DESELECT_YELLOW);
		});
		buttonPanel.add(deselectYellowButton);

		JButton selectAllButton = new JButton("Select All", SELECT_ICON);
		selectAllButton.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8)); // left + right insets
		selectAllButton.addActionListener(e -> {
			// Marks every model row selected in one pass, then sends a single whole-table event
			// instead of one per row.
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				tableModel.setSelected(row, true);
			}
			tableModel.fireTableDataChanged();
			updateSelectionInfo();

			UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_SELECT_ALL);
		});
		buttonPanel.add(selectAllButton);

		JButton deselectAllButton = new JButton("Deselect All", DESELECT_ALL_ICON);
		deselectAllButton.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8)); // left + right insets
		deselectAllButton.addActionListener(e -> {
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				tableModel.setSelected(row, false);
			}
			tableModel.fireTableDataChanged();
			updateSelectionInfo();

			UsageStatistics.logAutoModelAction(UsageStatistics.AM_SELECT_INPUTS_DESELECT_ALL);
		});
		buttonPanel.add(deselectAllButton);
		mainPanel.add(buttonPanel, mainC);

		// table list
		tablePane = new ExtendedJScrollPane(table);
		tablePane.setBackground(Color.WHITE);
		tablePane.getViewport().setBackground(Color.WHITE);
		tablePane.setBorder(null);
		// Only the table row gets vertical and horizontal weight, so extra height goes to the
		// table while the info line and buttons keep their preferred size.
		mainC.weighty = 1.0;
		mainC.weightx = 1.0;
		mainPanel.add(tablePane, mainC);

		contentPanel.add(mainPanel, BorderLayout.CENTER);
		add(contentPanel, SELECTION_VIEW);

		// The progress card is visible until the first updateProcessModel worker finishes.
		cardLayout.show(this, CALCULATION_VIEW);
	}

	/**
	 * Deselect all yellow attributes
	 */
	private void deselectAllYellowAttributes() {
		// Walks view positions and maps each to its model row; no row filter is set, so the view
		// and model have the same row count and each row is visited once.
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			int row = table.convertRowIndexToModel(r);

			double labelCorrelation = tableModel.getLabelCorrelation(row);
			// A row with no label correlation measure is left unchanged.
			if (Double.isNaN(labelCorrelation)) {
				continue;	// not yellow
			}

			// Example: a correlation of 0.00005 or 0.5 is deselected, while 0.2 keeps its current
			// state. Rows are only ever deselected here, never selected.
			if (labelCorrelation <= 0.0001) {	// INPUT_LABEL_CORRELATION_LOW_LIMIT
				tableModel.setSelected(row, false);	// deselect
			} else if (labelCorrelation >= 0.4) {	// INPUT_LABEL_CORRELATION_HIGH_LIMIT
				tableModel.setSelected(row, false);	// deselect
			}
		}

		tableModel.fireTableDataChanged();
		updateSelectionInfo();
	}

	/**
	 * Deselect all red attributes
	 */
	private void deselectAllRedAttributes() {
		// Uses the same view-to-model walk as the yellow pass; it runs once automatically in
		// done() and again when the red button is pressed.
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			int row = table.convertRowIndexToModel(r);

			double idNess = tableModel.getIDNess(row);
			double idNessThreshold = tableModel.getIDNessThreshold(row);
			double missingNess = tableModel.getMissingNess(row);
			double stability = tableModel.getStability(row);
			double textNess = tableModel.getTextNess(row);
			double correlation = tableModel.getLabelCorrelation(row);

			// The checks form an else-if chain, so only the first matching rule is applied.
			// Example: ID-ness 0.95 against a threshold of 0.9 with text-ness 0.85 keeps the row
			// selected even if its missing ratio is 0.8, because the later checks are skipped. Any
			// NaN measure fails its comparison and never causes a deselect.
			if (idNess >= idNessThreshold) {
				// just ID-Ness is an issue here. So, do not give error.
				if (textNess < 0.8) { // TEXTNESS_THRESHOLD_DEFAULT
					// disable this attribute
					tableModel.setSelected(row, false);
				}
			} else if (missingNess >= 0.7) { // MISSING_NESS_THRESHOLD_DEFAULT
				// disable this attribute
				tableModel.setSelected(row, false);
			} else if (stability >= 0.9) { // STABILITY_THRESHOLD_DEFAULT
				// disable this attribute
				tableModel.setSelected(row, false);
			} else if (correlation <= 1e-6) { // ERROR_LABEL_CORRELATION_LOW_LIMIT
				tableModel.setSelected(row, false);
			} else if (correlation >= 0.95) { // ERROR_LABEL_CORRELATION_HIGH_LIMIT
				tableModel.setSelected(row, false);
			}
		}

		tableModel.fireTableDataChanged();
		updateSelectionInfo();
	}

	/**
	 * Checks for enablement states
	 */
	private void checkEnablementStates() {
		// Both buttons are hidden first and shown again only if at least one row has that status,
		// so a button disappears once no row of its colour remains.
		deselectYellowButton.setVisible(false);
		deselectRedButton.setVisible(false);
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			int row = table.convertRowIndexToModel(r);
			// Column 1 of the model holds the row's Status value, the same column the status
			// comparator sorts.
			Status status = (Status)tableModel.getValueAt(row, 1);
			if (Status.YELLOW.equals(status)) {
				deselectYellowButton.setVisible(true);
			}
			if (Status.RED.equals(status)) {
				deselectRedButton.setVisible(true);
			}
		}
	}

	/**
	 * Returns true if the row is currently highlighted
	 *
	 * @param row
	 * 		the row
	 * @return
	 * 		true or false
	 */
	public boolean isRowHighlighted(int row) {
		// Compares against a view row index; a value of -1 matches no real row.
		return row == rowHighlight;
	}

	/**
	 * Sets the last colored highlight row
	 *
	 * @param row
	 * 		the row
	 */
	public void setLastHighlightedRow(int row) {
		lastColoredHighlightedRow = row;
	}

	/**
	 * Updates the information field below the table
	 */
	private void updateSelectionInfo() {
		// determine selected
		int totalNumber = tableModel.getRowCount();
		int numberOfAttributes = 0;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (tableModel.isSelected(row)) {
				numberOfAttributes++;
			}
		}

		selectionInfo.setText("Selected: " + Tools.formatIntegerIfPossible(numberOfAttributes, 0, true) + "  /  Total: " +
				Tools.formatIntegerIfPossible(totalNumber, 0, true));
		if (numberOfAttributes <= 0) {
			selectionInfo.setForeground(ChartTools.WARNING_COLOR);
			isSelectionValid = false;
			// Both branches update the flag before calling checkButtons, so the wizard panel sees
			// the new state when it runs.
			modelWizardPanel.checkButtons();
		} else {
			selectionInfo.setForeground(ChartTools.NEUTRAL3_COLOR);
			isSelectionValid = true;
			modelWizardPanel.checkButtons();
		}
	}

	/**
	 * @return true if the selection is valid for training models
	 */
	boolean isSelectionValid() {
		return isSelectionValid;
	}

	/**
	 * Updates the process model
	 *
	 * @param processModel
	 * 		the process model
	 * @param progressBar
	 * 		the progress bar
	 * @param targetStep
	 * 		the target step
	 */
	void updateProcessModel(ModelWizardProcessModel processModel, MultiStepProgressBar progressBar, int targetStep) {
		// Switches back to the progress card and empties the model so the previous data is not
		// shown while the new statistics are computed.
		cardLayout.show(this, CALCULATION_VIEW);

		tableModel.clear();
		table.revalidate();
		progressBar.setCurrentStep(ModelWizardPanel.WizardStep.STEP3_PREP_TARGET.toString(), false);
		// The sub-progress is measured in 100 units, which matches the 0 to 100 values sent
		// through setProgress.
		progressBar.startSubprocess(100, targetStep);

		MultiSwingWorker<Void, String> qualityMeasurementCalculationThread = new MultiSwingWorker<Void, String>() {
			@Override
			protected Void doInBackground() throws Exception {
				publish("Calculating Statistics...");
				setProgress(0);

				ExampleSet exampleSet = processModel.getExampleSet();

				// recalculate statistics (to get counts)
				int totalNumberOfSteps = processModel.getExampleSet().getAttributes().allSize() * 2;
				Iterator<Attribute> attributeIterator = exampleSet.getAttributes().allAttributes();
				int stepCounter = 1;
				while (attributeIterator.hasNext()) {
					// recalculate stats
					exampleSet.recalculateAttributeStatistics(attributeIterator.next());
					setProgress((int) Math.round(100 * stepCounter / (double) totalNumberOfSteps));
					stepCounter++;
				}

				String labelName = processModel.getLabelName();
				Attribute label = null;
				// Without a label name, label stays null and addAttribute is called with a null
				// label.
				if (labelName != null) {
					label = exampleSet.getAttributes().get(labelName);
				}

				publish("Calculating Quality Measures...");
				attributeIterator = exampleSet.getAttributes().allAttributes();
				while (attributeIterator.hasNext()) {
					Attribute attribute = attributeIterator.next();
					// The label attribute gets no row, so it can never be offered as an input.
					if (attribute.getName().equals(processModel.getLabelName())) {
						continue;	// skip label
					}
					// Rows are appended from the background thread as each attribute is measured;
					// the table is revalidated in done().
					tableModel.addAttribute(attribute, exampleSet, label, processModel);
					setProgress((int) Math.round(100 * stepCounter / (double) totalNumberOfSteps));
					stepCounter++;
				}

				setProgress(100);

				publish("Done!");
				return null;
			}

			@Override
			protected void done() {
				// done() runs after doInBackground returns. It sorts by status, scrolls to the
				// top, applies the default red deselect and then shows the table, so the user
				// never sees the unsorted, unfiltered state.
				progressBar.setCurrentStep(targetStep);
				table.revalidate();
				tablePane.getVerticalScrollBar().setValue(0);
				List<SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
				sortKeys.add(new SortKey(1, SortOrder.ASCENDING));
				sorter.setSortKeys(sortKeys);
				sorter.sort();

				// Red rows start out deselected; the user can select them again by clicking.
				deselectAllRedAttributes();
				checkEnablementStates();

				updateSelectionInfo();
				cardLayout.show(SelectInputsStep.this, SELECTION_VIEW);
			};

			@Override
			protected void process(List<String> chunks) {
				// Several publish calls may arrive in one batch, so only the newest message is
				// shown.
				progressText.setText(chunks.get(chunks.size() - 1));
			}
		};

		// Forwards the worker's bound progress property to the wizard's progress bar.
		qualityMeasurementCalculationThread.addPropertyChangeListener(evt -> {
			if ("progress".equals(evt.getPropertyName())) {
				progressBar.setSubprocessStep((int) evt.getNewValue());
			}
		});

		// execute returns at once; the panel stays on the progress card until done() switches it.
		qualityMeasurementCalculationThread.execute();
	}

	/**
	 * Returns the current attributes selection map
	 * @return
	 * 		the map with attribute names to selection state (selected = true, deselected = false)
	 */
	Map<String, Boolean> getAttributeSelection() {
		// Keyed by attribute name in model order; a later row with the same name would replace an
		// earlier entry.
		HashMap<String, Boolean> attributeSelection = new HashMap<String, Boolean>();
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Attribute attribute = tableModel.getAttribute(row);
			attributeSelection.put(attribute.getName(), tableModel.isSelected(row));
		}
		return attributeSelection;
	}

	/**
	 * @return the list of selected date attribute names
	 */
	List<String> getSelectedDateAttributes() {
		List<String> selectedDateAttributes = new LinkedList<String>();
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Attribute attribute = tableModel.getAttribute(row);
			if (tableModel.isSelected(row)) {
				// Only rows that are both selected and date-time attributes are returned.
				if (attribute.isDateTime()) {
					selectedDateAttributes.add(attribute.getName());
				}
			}
		}
		return selectedDateAttributes;
	}

	/**
	 * @return the list of selected text attributes
	 */
	List<String> getSelectedTextAttributes() {
		List<String> selectedTextAttributes = new LinkedList<String>();
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Attribute attribute = tableModel.getAttribute(row);
			if (tableModel.isSelected(row)) {
				// Uses the same text-ness threshold as the red rule, so an attribute with high
				// ID-ness that was kept selected because it looks like text shows up here.
				if (tableModel.getTextNess(row) >= 0.8) { // TEXTNESS_THRESHOLD_DEFAULT
					selectedTextAttributes.add(attribute.getName());
				}
			}
		}
		return selectedTextAttributes;
	}

}
