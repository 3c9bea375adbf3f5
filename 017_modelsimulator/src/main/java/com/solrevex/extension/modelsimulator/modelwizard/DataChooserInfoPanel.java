package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;
import com.solrevex.operator.Annotations;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDNumber;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Info panel for the data chooser page showing meta data about the selected data set.
 *
 */
class DataChooserInfoPanel extends JPanel {

	/** the serial version uid */
	private static final long serialVersionUID = 4731063619169948799L;

	/** the preferred width of the scroll pane */
	private static final int PREFERRED_WIDTH = 350;

	/** the preferred height of the scroll pane */
	private static final int PREFERRED_HEIGHT = 500;

	/** the minimum width of the scroll pane */
	private static final int MIN_WIDTH = 300;

	/** the minimum height of the scroll pane */
	private static final int MIN_HEIGHT = 300;

	/** column count above which the row limit {@link #NUMBER_OF_ROWS_SMALL} applies */
	private static final int NUMBER_OF_COLUMNS_LARGE = 1000;

	/** column count above which the row limit {@link #NUMBER_OF_ROWS_MEDIUM} applies */
	private static final int NUMBER_OF_COLUMNS_MEDIUM = 200;

	/** column count above which the row limit {@link #NUMBER_OF_ROWS_LARGE} applies */
	private static final int NUMBER_OF_COLUMNS_SMALL = 100;

	/** column count above which the row limit {@link #NUMBER_OF_ROWS_HUGE} applies */
	private static final int NUMBER_OF_COLUMNS_TINY = 25;

	/** row count above which a warning shows for up to 25 columns */
	private static final int NUMBER_OF_ROWS_MASSIVE = 2_000_000;

	/** row count above which a warning shows for more than 25 columns */
	private static final int NUMBER_OF_ROWS_HUGE = 1_500_000;

	/** row count above which a warning shows for more than 100 columns */
	private static final int NUMBER_OF_ROWS_LARGE = 400_000;

	/** row count above which a warning shows for more than 200 columns */
	private static final int NUMBER_OF_ROWS_MEDIUM = 200_000;

	/** row count above which a warning shows for more than 1000 columns */
	private static final int NUMBER_OF_ROWS_SMALL = 30_000;

	/** the editor containing some infos about the data set currently selected */
	private final JEditorPane editor = new JEditorPane("text/html", "<html>-</html>");

	/**
	 * Creates a new {@link DataChooserInfoPanel}.
	 */
	DataChooserInfoPanel() {
		super();
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		editor.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateLighterStyleSheet(hed.getStyleSheet()));
		editor.setEditorKit(hed);
		editor.setBackground(Color.WHITE);
		editor.setForeground(ChartTools.NEUTRAL2_COLOR);
		editor.setContentType("text/html");

		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(editor);
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
		scrollPane.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		scrollPane.setBorder(new RoundedCornerBorder(ChartTools.HIGHLIGHT_COLOR, Color.WHITE));

		add(scrollPane, BorderLayout.CENTER);

		// Starts with the prompt text shown while nothing is selected.
		updateRepositoryLocation(null, null);
	}

	/**
	 * Shows a text telling that meta data is currently being retrieved.
	 */
	void showWaitText() {
		editor.setText("<html><h1>Information</h1><p>Retrieving meta data - please wait...</p></html>");
	}

	/**
	 * The panel will be replaced with information about the lack of meta data.
	 */
	void showNoMetaDataText() {
		editor.setText("<html><h1>Information</h1><p>No meta data available. Please make sure to only use non-corrupted example sets.</p></html>");
	}

	/**
	 * Updates the shown information for the given repository entry.
	 *
	 * @param entry
	 * 		The selected repository entry (can be {@code null})
	 * @param metaData
	 * 		The associated meta data (can be {@code null} if the entry is {@code null})
	 */
	void updateRepositoryLocation(IOObjectEntry entry, ExampleSetMetaData metaData) {
		if (entry == null) {
			editor.setText("<html><h1>Information</h1><p>Please select a data set from your repositories.</p></html>");
		} else {
			editor.setText(getTextForEntry(entry, metaData));
		}
		// Moves the caret to the start so the pane scrolls back to the top after the text changes.
		editor.setCaretPosition(0);
	}

	private String getTextForEntry(IOObjectEntry entry, ExampleSetMetaData metaData) {
		StringBuilder builder = new StringBuilder();
		builder.append("<html><h1>Information</h1>");

		// metaData must be non-null whenever entry is, because it is dereferenced here. A count of
		// 0 is treated below as unknown rather than as empty.
		int numberOfRows = (int) metaData.getNumberOfExamples().getNumber();
		int numberOfAllColumns = metaData.getAllAttributes().size();

		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(true);

		// check license data limit
		Product product = ProductConstraintManager.INSTANCE.getProduct();
		// A non-null violation means this row count exceeds the row limit of the current product's
		// license.
		LicenseConstraintViolation<Integer, Integer> violation = LicenseManagerRegistry.INSTANCE.get()
				.checkConstraintViolation(product, LicenseConstants.DATA_ROW_CONSTRAINT, numberOfRows, false);
		if (violation != null) {
			Integer licenseLimit = violation.getConstraintValue();
			// The grouping format renders, e.g., 1500000 as 1,500,000 under an English locale.
			builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">The row limit of your license is ")
					.append(format.format(licenseLimit)).append("! This data set has ").append(format.format(numberOfRows))
					.append(" rows.</div>");
			builder.append("<br />");
		}

		// check data minimum and potential performance warnings for large data sets
		if (numberOfRows == 0) {
			// we could not retrieve the amount of rows
			builder.append("<div style=\"color: #554433; background:#fff8c4; border:1px solid #f2c779; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">The number of rows is unknown.  You need at least ")
					.append(format.format(DataChooserStep.MIN_ROWS)).append(" rows.</div>");
			builder.append("<br />");
		} else if (numberOfRows < DataChooserStep.MIN_ROWS) {
			builder.append("<div style=\"color: #554444; background:#ffecec; border:1px solid #f5aca6; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">You need at least ")
					.append(format.format(DataChooserStep.MIN_ROWS)).append(" rows! This data set has only ")
					.append(format.format(numberOfRows)).append(" rows.</div>");
			builder.append("<br />");
		}


		boolean showWarning = false;

		// The more columns, the lower the row count that triggers the warning. Bounds are
		// exclusive, e.g. 150 columns with 500,000 rows exceeds 400,000 and warns, while 20
		// columns warn only above 2,000,000 rows and exactly 1,000 columns falls in the over-200
		// tier.
		if (numberOfAllColumns > NUMBER_OF_COLUMNS_LARGE) {
			if (numberOfRows > NUMBER_OF_ROWS_SMALL) {
				showWarning = true;
			}
		} else if (numberOfAllColumns > NUMBER_OF_COLUMNS_MEDIUM) {
			if (numberOfRows > NUMBER_OF_ROWS_MEDIUM) {
				showWarning = true;
			}
		} else if (numberOfAllColumns > NUMBER_OF_COLUMNS_SMALL) {
			if (numberOfRows > NUMBER_OF_ROWS_LARGE) {
				showWarning = true;
			}
		} else if (numberOfAllColumns > NUMBER_OF_COLUMNS_TINY) {
			if (numberOfRows > NUMBER_OF_ROWS_HUGE) {
				showWarning = true;
			}
		} else {
			if (numberOfRows > NUMBER_OF_ROWS_MASSIVE) {
				showWarning = true;
			}
		}

		if (showWarning) {
			builder.append(
					"<div style=\"color: #554433; background:#fff8c4; border:1px solid #f2c779; font-weight:bold; border-radius:10px; padding:10px 10px 10px 10px; margin:10px\">This large data set will cause long run times.  Your hardware might not be sufficient to successfully create models on this data.  We recommend using a smaller data sample instead.</div>");
			builder.append("<br />");
		}

		builder.append("<p>");
		builder.append("Name: <b>").append(entry.getName()).append("</b><br />");
		// Zero is shown as "?" to match the unknown-rows notice above.
		if (numberOfRows == 0) {
			builder.append("Number of rows: <b>?</b><br />");
		} else {
			builder.append("Number of rows: <b>").append(format.format(numberOfRows)).append("</b><br />");
		}
		// This count shows regular attributes only, while the warning tiers above use all
		// attributes including specials.
		builder.append("Number of columns: <b>").append(format.format(metaData.getNumberOfRegularAttributes()))
				.append("</b><br />");

		// For example, 12 attributes of which 10 are regular gives 2 specials.
		int specialNo = metaData.getAllAttributes().size() - metaData.getNumberOfRegularAttributes();
		if (specialNo > 0) {
			builder.append("Number of specials: <b>").append(format.format(specialNo)).append("</b><br />");
		}

		Annotations annotations = metaData.getAnnotations();
		// Annotations that are null or empty add no lines.
		if (annotations != null && annotations.isEmpty() == false) {
			for (String key : annotations.getKeys()) {
				builder.append(key).append(": ").append(annotations.get(key)).append("<br />");
			}
		}
		builder.append("</p>");

		String labelName = null;
		AttributeMetaData labelMetaData = metaData.getLabelMetaData();
		if (labelMetaData != null) {
			labelName = labelMetaData.getName();
			builder.append("<br /><h3>Label / Target</h3>");
			builder.append("<p>");
			builder.append("Name: ").append(labelName).append("<br />");
			builder.append("Type: ").append(labelMetaData.getValueTypeName()).append("<br />");
			int valueType = labelMetaData.getValueType();
			if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
				// numerical label/target
				if (labelMetaData.getMean().getRelation() != MDNumber.Relation.UNKNOWN) {
					builder.append("Mean: ")
							.append(Tools.formatIntegerIfPossible(labelMetaData.getMean().getNumber().doubleValue()))
							.append("<br />");
				}
				builder.append("Range: ").append(labelMetaData.getValueRange().toString()).append("<br />");
			} else {
				// nominal label/target
				String modeValue = labelMetaData.getMode();
				if (modeValue != null) {
					builder.append("Mode: ").append(labelMetaData.getMode()).append("<br />");
				}
				builder.append("Range: ").append(labelMetaData.getValueSet().toString()).append("<br />");
			}
			builder.append("Missing: ")
					.append(Tools.formatIntegerIfPossible(labelMetaData.getNumberOfMissingValues().getNumber().intValue()));
			builder.append("</p>");
		}

		// Listed only for two or more specials, because the label is excluded below; a single
		// special is counted above but not named here.
		if (specialNo > 1 && metaData.getAllAttributes().size() > 0) {
			builder.append("<br /><h3>Other Specials</h3>");
			builder.append("<p>");
			boolean first = true;
			for (AttributeMetaData amd : metaData.getAllAttributes()) {
				// The label is matched by name and left out since it already has its own section.
				if (amd.isSpecial() && (labelName == null || !labelName.equals(amd.getName()))) {
					if (first) {
						first = false;
					} else {
						builder.append(", ");
					}
					builder.append(amd.getName());
				}
			}
			builder.append("</p>");
		}

		if (metaData.getAllAttributes().size() > 0) {
			builder.append("<br /><h3>Attributes / Columns</h3>");
			builder.append("<p>");
			int counter = 0;
			boolean first = true;
			for (AttributeMetaData amd : metaData.getAllAttributes()) {
				// At most 100 regular names are listed. Once 100 are shown, the next attribute of
				// any kind, special or not, adds "..." and stops the loop.
				if (counter >= 100) {
					builder.append("...");
					break;
				} else if (amd.isSpecial() == false) {
					if (first) {
						first = false;
					} else {
						builder.append(", ");
					}
					builder.append(amd.getName());
					counter++;
				}
			}
			builder.append("</p>");
		}
		builder.append("</html>");
		return builder.toString();
	}

}
