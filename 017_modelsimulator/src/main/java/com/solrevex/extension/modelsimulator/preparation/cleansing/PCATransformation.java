package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.concurrency.operator.preprocessing.join.BeltTableJoin;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.IOMultiplier;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.features.transformation.PCA;
import com.solrevex.operator.preprocessing.IdTagging;
import com.solrevex.operator.preprocessing.filter.MissingValueReplenishment;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilter;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * This transformation wraps the {@link PCA} operator and
 * encapsulates it.
 */
public class PCATransformation extends Transformation {

	private static final long serialVersionUID = -2995198523673709398L;
	private JComboBox<PCATypes> pcaTypes;
	private JTextField keepVarianceValue;
	private JSpinner numberOfColumnsSpinner;

	/**
	 * PCA types that are supported by the {@link PCATransformation}. To add another
	 * type you must specify the name of the type displayed in the UI for
	 * selection, and the internal identifier string utilized by the {@link PCA}
	 * operator.
	 */
	public enum PCATypes {
		/**
		 * The second string is passed verbatim as the PCA operator's "dimensionality_reduction"
		 * parameter and must match its option text exactly.
		 */
		KEEP_VARIANCE("Keep variance", "keep variance"),
		NUMBER_FEATURES("Number of columns", "fixed number"),
		NONE("No reduction", "none");

		private String displayName;
		private String rmCoreName;

		PCATypes(String displayName, String rmCoreName) {
			this.displayName = displayName;
			this.rmCoreName = rmCoreName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public String getRmCoreName() {
			return rmCoreName;
		}
	}

	/**
	 * Constructor
	 */
	PCATransformation() {
		super("PCA", "PCA reduces the number of numerical columns by creating a smaller number of linear combinations "
				+ "of the original ones.");
	}

	/**
	 * Checks if the columns selected in the {@link FieldSelectorPanel} are all
	 * numerical. This is required for PCA.
	 *
	 * @param selectedColumn
	 *            the selected columns
	 * @return <code>true</code> if all selected columns are numerical;
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumn, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// An empty selection or any non-numerical column makes PCA inapplicable. The explanation
		// below distinguishes these two cases.
		if (selectedColumn.size() == 0) {
			return false;
		}
		for (SelectedColumn col : selectedColumn) {
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(col.getValueType(), Ontology.NUMERICAL)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumn, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		if (selectedColumn.size() == 0) {
			return "Select at least one numerical column.";
		}
		return "All selected columns must be numerical.";
	}

	/**
	 * Adds the respective sub-parameter components for the {@link PCA} operator.
	 *
	 * @param selectedColumns
	 *            the list of {@link SelectedColumn}s from the
	 *            {@link FieldSelectorPanel}
	 * @param currentExampleSet
	 *            the current {@link ExampleSet}
	 * @param statistics
	 *            the current {@link PreparationStatistics}
	 * @param parameterPanel
	 *            the sub-panel for this transformation
	 * @param parameterC
	 *            the current free constraints
	 */
	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// KEEP_VARIANCE is the initial selection, which is why the variance field starts visible
		// and the spinner hidden.
		pcaTypes = new JComboBox<PCATypes>(PCATypes.values()) {
			private static final long serialVersionUID = 7549436483886532769L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		parameterPanel.add(pcaTypes, parameterC);

		keepVarianceValue = new FilterTextField(10);
		// The default of 0.95 lies inside the accepted range of 0 to 1, so apply starts enabled.
		keepVarianceValue.setText("0.95");
		keepVarianceValue.setToolTipText(
				"The desired data variance to be kept after the dimensionality reduction has been performed.");
		SwingTools.setPrompt("Desired data variance", keepVarianceValue);
		keepVarianceValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				boolean entryValid = setApplyEnabledIfValid();
				if (entryValid) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			}
		});
		TextFieldWithAction keepVarianceActionField = ClearFieldAction.generateClearActionField(keepVarianceValue,
				this::setApplyEnabledIfValid);
		parameterPanel.add(keepVarianceActionField, parameterC);

		// default number of columns is half of them
		int initialValue = Math.max(1, (int) Math.round(selectedColumns.size() * 0.50));
		// The initial value is half the selection, rounded, and at least 1: 5 columns gives 3 and
		// 1 column gives 1. The maximum is also held at 1 or more, so the model's minimum never
		// exceeds its maximum even with no columns.
		numberOfColumnsSpinner = new JSpinner(
				new SpinnerNumberModel(initialValue, 1, Math.max(1, selectedColumns.size()), 1)) {

			private static final long serialVersionUID = -911029814014923407L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		parameterPanel.add(numberOfColumnsSpinner, parameterC);
		keepVarianceActionField.setVisible(true);
		numberOfColumnsSpinner.setVisible(false);

		// This listener switches which input is visible and reruns validation for the new type.
		pcaTypes.addActionListener(e -> {
			PCATypes pcaType = (PCATypes) pcaTypes.getSelectedItem();
			if (pcaType != null) {
				switch (pcaType) {
				case KEEP_VARIANCE:
					keepVarianceActionField.setVisible(true);
					numberOfColumnsSpinner.setVisible(false);
					break;
				case NUMBER_FEATURES:
					keepVarianceActionField.setVisible(false);
					numberOfColumnsSpinner.setVisible(true);
					break;
				case NONE:
					keepVarianceActionField.setVisible(false);
					numberOfColumnsSpinner.setVisible(false);
					break;
				default:
					// do nothing
					break;
				}
			}
			setApplyEnabledIfValid();
		});
	}

	// helper method to check if a valid variance to keep is defined
	private boolean setApplyEnabledIfValid() {
		// Only KEEP_VARIANCE is checked, and the bound is inclusive on both ends: 0, 0.95 and 1
		// enable apply, while 95, -0.1 or an empty field disable it.
		boolean enabled = true;
		if (PCATypes.KEEP_VARIANCE.equals(pcaTypes.getSelectedItem())) {
			enabled = false;
			String varianceText = keepVarianceValue.getText();
			if (varianceText != null && varianceText.length() > 0) {
				double variance = Double.NaN;
				try {
					variance = Double.parseDouble(varianceText);
				} catch (NumberFormatException e) {
					variance = Double.NaN;
				}
				if (!Double.isNaN(variance) && variance >= 0 && variance <= 1) {
					enabled = true;
				}
			}
		}
		setApplyButtonEnabled(enabled);
		return enabled;
	}

	/**
	 * Wraps the {@link PCA} operator into this {@link SimpleDataPathOperator}.
	 *
	 * @return the operator
	 */
	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		PCATypes pcaType = (PCATypes) pcaTypes.getSelectedItem();
		// The default of 1 is never sent to the operator, since the variance is set only for
		// KEEP_VARIANCE. The spinner value is always passed but is used only for NUMBER_FEATURES.
		double keepVariance = 1;
		if (PCATypes.KEEP_VARIANCE.equals(pcaType)) {
			keepVariance = Double.parseDouble(keepVarianceValue.getText());
		}
		return getOperator(getName(), selectedColumns, pcaType, keepVariance, (int) numberOfColumnsSpinner.getValue());
	}

	/**
	 * Static creation method
	 */
	public static SimpleDataPathOperator getOperator(String name, List<SelectedColumn> selectedColumns,
			PCATypes pcaType, double keepVariance, int numberOfColumns) throws OperatorCreationException {
		// set up a dummy process where this all takes place
		com.solrevex.Process dummyProcess = new com.solrevex.Process();
		// Only the chain is returned; the new process serves as the container the chain is built
		// in.
		ProcessRootOperator dummyProcessRoot = dummyProcess.getRootOperator();

		// Process Operator chain where the PCA is performed
		OperatorChain pcaChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
		dummyProcessRoot.getSubprocess(0).addOperator(pcaChain);

		// IOMultiplier Operator
		// Splits input in two parts:
		// One which is selected to go into PCA
		// One which is not
		Operator multiplier = OperatorService.createOperator(IOMultiplier.class);
		// Output 0 feeds the selected-columns branch and output 1 the bypass branch. Output 0 is
		// wired before output 1 is requested, because the multiplier's output ports are extended
		// as they are connected.
		pcaChain.getSubprocess(0).addOperator(multiplier);

		// connect input of operator chain to multiplier
		pcaChain.getSubprocess(0).getInnerSources().getPortByIndex(0)
				.connectTo(multiplier.getInputPorts().getPortByIndex(0));

		// Attribute Filter Operator
		// Filters out the selected attributes
		Operator keepSelected = OperatorService.createOperator(AttributeFilter.class);
		// This filter and the one below take the same selection and differ only in
		// invert_selection, so together they split the columns: selected ones go through PCA and
		// all others bypass it.
		keepSelected.setParameter("invert_selection", "false");
		// The note for the annotation comes from this filter only.
		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(keepSelected, selectedColumns);
		pcaChain.getSubprocess(0).addOperator(keepSelected);

		// connect output of multiplier 1 to input of attribute filter
		multiplier.getOutputPorts().getPortByIndex(0)
				.connectTo(keepSelected.getInputPorts().getPortByIndex(0));

		// Attribute Filter Operator
		// Filters out the non-selected attributes
		Operator keepUnselected = OperatorService.createOperator(AttributeFilter.class);
		keepUnselected.setParameter("invert_selection", "true");
		AttributeSelectionHelper.setAttributeSelectionParameters(keepUnselected, selectedColumns);
		pcaChain.getSubprocess(0).addOperator(keepUnselected);

		// connect output of multiplier 2 to this attribute filter
		multiplier.getOutputPorts().getPortByIndex(1)
				.connectTo(keepUnselected.getInputPorts().getPortByIndex(0));

		// Missing value imputation
		// Ensures that there are no missing values inside the selected columns
		Operator missing = OperatorService.createOperator(MissingValueReplenishment.class);
		AttributeSelectionHelper.setAttributeSelectionParameters(missing, selectedColumns);
		// Imputation runs on the selected branch only, so missing values in bypassed columns are
		// kept.
		missing.setParameter("default", "average");
		pcaChain.getSubprocess(0).addOperator(missing);

		// connect output of attribute filter to this imputation operator
		keepSelected.getOutputPorts().getPortByIndex(0)
				.connectTo(missing.getInputPorts().getPortByIndex(0));

		// create usage statistics entries
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		// create and connect the PCA operator
		Operator pca = OperatorService.createOperator(PCA.class);
		// A null type leaves every PCA parameter at its default and records no usage statistics.
		// NONE sets "none" and adds no further parameter.
		if (pcaType != null) {
			usageStats.add(new UsageStatisticsEntry("pca_type", pcaType.name()));
			pca.setParameter("dimensionality_reduction", pcaType.getRmCoreName());
			switch (pcaType) {
			case KEEP_VARIANCE:
				pca.setParameter("variance_threshold", Double.toString(keepVariance));
				usageStats.add(new UsageStatisticsEntry("keep_variance", keepVariance + ""));
				break;
			case NUMBER_FEATURES:
				pca.setParameter("number_of_components", Integer.toString(numberOfColumns));
				usageStats.add(new UsageStatisticsEntry("number_of_features", numberOfColumns + ""));
				break;
			default:
				// do nothing
				break;
			}
		}
		pcaChain.getSubprocess(0).addOperator(pca);
		missing.getOutputPorts().getPortByIndex(0)
				.connectTo(pca.getInputPorts().getPortByIndex(0));

		// create ID in table so that unselected columns can be joined back in
		Operator generateIDOp1 = OperatorService.createOperator(IdTagging.class);
		// Each branch is numbered separately, so the join pairs rows by position. This holds only
		// while both branches keep the same rows in the same order.
		pcaChain.getSubprocess(0).addOperator(generateIDOp1);

		pca.getOutputPorts().getPortByIndex(0)
				.connectTo(generateIDOp1.getInputPorts().getPortByIndex(0));

		// create ID in table so that unselected columns can be joined back in
		Operator generateIDOp2 = OperatorService.createOperator(IdTagging.class);
		pcaChain.getSubprocess(0).addOperator(generateIDOp2);

		keepUnselected.getOutputPorts().getPortByIndex(0)
				.connectTo(generateIDOp2.getInputPorts().getPortByIndex(0));

		// join data again
		Operator join = OperatorService.createOperator(BeltTableJoin.class);
		// The rows are joined on an explicit key pair, "id" with "id", rather than through the id
		// attribute option, and only one copy of the key column is kept.
		join.setParameter("keep_both_join_attributes", "false");
		join.setParameter("use_id_attribute_as_key", "false");
		join.setParameter("remove_double_attributes", Boolean.toString(true));
		join.setParameter("join_type", BeltTableJoin.JOIN_TYPES[0]);
		List<String[]> idJoinKeys = new LinkedList<>();
		idJoinKeys.add(new String[] { "id", "id" });
		join.setListParameter("key_attributes", idJoinKeys);
		pcaChain.getSubprocess(0).addOperator(join);

		generateIDOp1.getOutputPorts().getPortByIndex(0)
				.connectTo(join.getInputPorts().getPortByIndex(0));
		generateIDOp2.getOutputPorts().getPortByIndex(0)
				.connectTo(join.getInputPorts().getPortByIndex(1));

		// remove the ID column again
		Operator removeID = OperatorService.createOperator(AttributeFilter.class);
		// IdTagging gives the new column the id role, so special attributes must be included or
		// the inverted filter could not drop it.
		removeID.setParameter("invert_selection", "true");
		removeID.setParameter("include_special_attributes", "true");
		List<SelectedColumn> idColumnList = new LinkedList<>();
		// The NUMERICAL type only satisfies the helper's column description; the filter matches
		// the column by its name "id".
		idColumnList.add(new SelectedColumn("id", Ontology.NUMERICAL));
		AttributeSelectionHelper.setAttributeSelectionParameters(removeID, idColumnList);
		pcaChain.getSubprocess(0).addOperator(removeID);

		join.getOutputPorts().getPortByIndex(0)
				.connectTo(removeID.getInputPorts().getPortByIndex(0));

		// connect to output of inner operator chain
		removeID.getOutputPorts().getPortByIndex(0)
				.connectTo(pcaChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));

		// The wrapped chain is exposed through its "in 1" and "out 1" ports and gets an empty list
		// of attributes for the statistics update.
		return new SimpleDataPathOperator(name, pcaChain, "Perform PCA on " + noteString, "in 1", "out 1", true,
				new LinkedList<>(), usageStats);
	}
}
