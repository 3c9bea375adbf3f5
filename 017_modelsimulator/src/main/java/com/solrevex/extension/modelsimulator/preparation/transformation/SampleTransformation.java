/*
 * Keeps a random subset of rows, sized either by an absolute count or by a percentage. The step is
 * offered only when the data has more than one row. addParameterComponents builds a mode combo box
 * and two spinner panels, shows only one panel at a time, and wires Enter in either spinner to the
 * apply button. getOperator reads the chosen mode and its spinner, sets the sampling operator's
 * mode and its size or ratio, and fixes a local random seed. It returns the operator with a note,
 * all attributes for statistics refresh and usage entries, and it relies on the controls that
 * addParameterComponents builds.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.sampling.SamplingOperator;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.Tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Sampling transformation.
 * 
 *
 */
class SampleTransformation extends Transformation {

	/**
	 * The type of sampling represents what variable to sample
	 * 
	 *
	 */
	public enum SamplingType {
		/**
		 * The combo box shows each constant's display text through toString, while getOperator
		 * logs name(), such as NUMBER.
		 */
		NUMBER("sample number"),
		PERCENTAGE("sample percentage");
		
		private String name;
		
		SamplingType(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	private static final long serialVersionUID = -6882638137120222870L;

	/**
	 * These controls are created in addParameterComponents and stay null when that method returns
	 * early for data with at most one row.
	 */
	private JComboBox<SamplingType> samplingType;
	private JSpinner absoluteNumber;
	private JSpinner percentage;
	
	
	SampleTransformation() {
		super("Sample", "Only keeps a random sample of a specified size in the data set.");
	}

	/**
	 * With a single row there is no count in the size spinner's range of 1 to rows minus one that
	 * would keep fewer rows than the data has.
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// only applicable if more than one row
		return (currentExampleSet.size() > 1);
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		return "Data needs more than one row.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Skips building the controls for tiny data, which keeps the spinner bounds below
		// meaningful; the fields stay unset in that case.
		if (currentExampleSet.size() <= 1) {
			return;
		}
		
		// The subclass only makes the combo box taller than its default preferred height; the
		// spinners below are enlarged the same way.
		samplingType = new JComboBox<SamplingType>(SamplingType.values()) {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize(){
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		parameterPanel.add(samplingType, parameterC);

		JPanel absolutePanel = new JPanel(new GridBagLayout());
		GridBagConstraints absoluteC = new GridBagConstraints();
        absoluteC.fill = GridBagConstraints.BOTH;
        absoluteC.weighty = 0;
        absoluteC.anchor = GridBagConstraints.NORTHWEST;
        absoluteC.insets = new Insets(0, 0, 0, 0);
        
        JLabel absoluteLabel = new JLabel("Size: ");
        absoluteC.weightx = 0;
        absoluteC.gridwidth =  GridBagConstraints.RELATIVE;
        absolutePanel.add(absoluteLabel, absoluteC);
        
        // The default is 10% of the rows, rounded and at least 1, and the range is 1 to rows minus
        // 1. Example: 200 rows give a default of 20 and a maximum of 199; 3 rows give round(0.3) =
        // 0, raised to 1, with a maximum of 2.
        absoluteNumber = new JSpinner(new SpinnerNumberModel(Math.max(1, (int)Math.round(currentExampleSet.size() * 0.1)), 1, Math.max(1, currentExampleSet.size() - 1), 1)){
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize(){
                return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
            }};
        ((JSpinner.DefaultEditor) absoluteNumber.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter clicks apply with no further checks, since the spinner model keeps its
				// value within its bounds.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SampleTransformation.this.applyButton.doClick();
				}
			}});
        
        absoluteC.weightx = 1.0;
        absoluteC.gridwidth = GridBagConstraints.REMAINDER;
        absolutePanel.add(absoluteNumber, absoluteC);
		parameterPanel.add(absolutePanel, parameterC);

		JPanel percentagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints percentageC = new GridBagConstraints();
		percentageC.fill = GridBagConstraints.BOTH;
		percentageC.weighty = 0;
		percentageC.anchor = GridBagConstraints.NORTHWEST;
		percentageC.insets = new Insets(0, 0, 0, 0);

		JLabel percentageLabel = new JLabel("Percentage: ");
		percentageC.weightx = 0;
		percentageC.gridwidth =  GridBagConstraints.RELATIVE;
		percentagePanel.add(percentageLabel, percentageC);
		percentage = new JSpinner(new SpinnerNumberModel(10, 1, 100, 1)){
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize(){
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 9);
			}};
			((JSpinner.DefaultEditor) percentage.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						SampleTransformation.this.applyButton.doClick();
					}
				}});
			percentageC.weightx = 1.0;
			percentageC.gridwidth = GridBagConstraints.REMAINDER;
			percentagePanel.add(percentage, percentageC);
			parameterPanel.add(percentagePanel, parameterC);
			// The percentage panel is hidden at first because the combo box starts on NUMBER, its
			// first item, so only the size panel shows.
			percentagePanel.setVisible(false);

			// Choosing a mode swaps which panel is visible. getOperator reads only the spinner
			// that matches the selected mode, so the hidden spinner's value is ignored.
			samplingType.addActionListener((e) -> {
				SamplingType type = (SamplingType)samplingType.getSelectedItem();
				if (type != null) {
					switch(type) {
					case NUMBER:
						absolutePanel.setVisible(true);
						percentagePanel.setVisible(false);
						break;
					case PERCENTAGE:
						absolutePanel.setVisible(false);
						percentagePanel.setVisible(true);
						break;
					default:
						// nothing to do
					}
				}
			});
		}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator samplingOperator = OperatorService.createOperator(SamplingOperator.class);
		StringBuilder note = new StringBuilder("Sample ");
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		
		SamplingType type = (SamplingType)samplingType.getSelectedItem();
		// name() gives the constant's identifier, such as NUMBER, not the display text shown in
		// the combo box.
		usageStats.add(new UsageStatisticsEntry("sample_type", type.name()));
		if (type != null) {
			switch(type) {
			case NUMBER:
				// The mode value set here goes with sample_size, and the one in the PERCENTAGE
				// branch goes with sample_ratio.
				samplingOperator.setParameter("sample", "0");
				int numberOfRows = ((Integer)absoluteNumber.getValue()).intValue();
				samplingOperator.setParameter("sample_size", numberOfRows + "");
				note.append(numberOfRows);
				// Example: a count of 1 gives the note "Sample 1 row", and a count of 20 gives
				// "Sample 20 rows".
				if (numberOfRows == 1) {
					note.append(" row");
				} else {
					note.append(" rows");
				}
				usageStats.add(new UsageStatisticsEntry("number_of_rows", numberOfRows + ""));
				break;
				
			case PERCENTAGE:
				samplingOperator.setParameter("sample", "1");
				// The spinner holds whole percent, so dividing by 100.0 gives the ratio: 25
				// becomes 0.25, which is sent as the string "0.25".
				double percentageValue = ((Integer) percentage.getValue()).intValue()/100.0;
				samplingOperator.setParameter("sample_ratio", percentageValue+ "");
				note.append(Tools.formatPercent(percentageValue));
				usageStats.add(new UsageStatisticsEntry("percentage", percentageValue + ""));
				break;
			default:
				// cannot happen
			}
		}
		// The seed is set every time the operator is built, so rebuilding this step on the same
		// data selects the same rows.
		samplingOperator.setParameter("use_local_random_seed", "true");
		// use a defined random seed to create a deterministic operator
		samplingOperator.setParameter("local_random_seed", "2018");
		// All attributes are flagged for statistics refresh, since dropping rows can change the
		// statistics of every column.
		return new SimpleDataPathOperator(getName(), samplingOperator, note.toString(), SimpleDataPathOperator.getAllAttributesForStatisticsUpdate(currentExampleSet), usageStats);
	}


}
