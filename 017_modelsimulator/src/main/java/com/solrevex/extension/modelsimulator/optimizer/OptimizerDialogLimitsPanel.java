/*
 * Builds the optimizer dialog panel where the user chooses how a run is bounded: no limit, a time
 * limit in seconds, or a generation limit together with a population size. The three radio buttons
 * share one ButtonGroup, and their listeners pass a LimitTypes value to updateLimitEnabledStates.
 * That method enables only the inputs that belong to the chosen limit and logs the choice. Each
 * text field is parsed and clamped into its int range when the user presses Enter or the field
 * loses focus. The getters return these last accepted values and the radio button selections, not
 * the raw text in the fields.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.tools.Tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * This panel of the optimization dialogue collects the limits for the execution
 */

public class OptimizerDialogLimitsPanel extends JPanel {

    private static final long serialVersionUID = -2198451355457403500L;

    /**
     * Bounds for the time field, which is labelled in seconds, so accepted values run from 1 to
     * 3600.
     */
    private static final int MIN_TIME = 1;
	private static final int MAX_TIME = 60 * 60; // 60 minutes

    /**
     * Clamp range for the generations field. Typed values outside 1..1000 are replaced by the
     * nearer bound.
     */
    private static final int MIN_GENERATIONS = 1;
    private static final int MAX_GENERATIONS = 1000;

    /**
     * Clamp range for the population field, 1..1000, applied the same way as for generations.
     */
    private static final int MIN_POPULATION = 1;
    private static final int MAX_POPULATION = 1000;

    /**
     * The radio button listeners pass these values to updateLimitEnabledStates to choose which
     * inputs to enable.
     */
    private enum LimitTypes { NO_LIMIT, TIME_LIMIT, GENERATIONS_LIMIT }

    // values
    private int timeLimit = 10; // 10 seconds
    /**
     * These values, together with timeLimit above, are written into the text fields at
     * construction. The getters return them until the user commits a valid edit.
     */
    private int generationsLimit = 500; // 500 generations
    private int populationSize = 50; // 50 items


    // related GUI elements
    private JRadioButton radioButtonNoLimit;
	private JRadioButton radioButtonTimeLimit;
    private JRadioButton radioButtonGenerationLimit;
    /**
     * All labels and fields start disabled. Only updateLimitEnabledStates enables them again.
     */
    private JLabel timeLimitLabel;
    private JTextField timeLimitField;
    private JLabel generationsLimitLabel;
    private JTextField generationsLimitField;
    private JLabel populationSizeLabel;
    private JTextField populationSizeField;


    /**
     * The constructor creates the basic GUI with default values
     */
    OptimizerDialogLimitsPanel() {
       initGUI();
    }

    /**
     * Create the basic GUI
     */
    private void initGUI() {
    	// One GridBagConstraints object is changed and reused for every add. This works because
    	// GridBagLayout copies the constraints when each component is added.
    	this.setLayout(new GridBagLayout());
        GridBagConstraints optimizationC = new GridBagConstraints();
        optimizationC.fill = GridBagConstraints.BOTH;
        optimizationC.weightx = 0.0;
        optimizationC.weighty = 0.0;
        optimizationC.anchor = GridBagConstraints.WEST;
        optimizationC.insets = new Insets(10, 10, 10, 10);

        JTextPane optimizationIntroText = new JTextPane();
        optimizationIntroText.setText("Finally, you can define how long the optimization will run. No limit means that the optimization runs until it finds the optimal inputs." +
				" Or specify a maximum time or the maximum number of generations at which point the best result so far will be delivered.");
        optimizationIntroText.setEditable(false);
        optimizationIntroText.setBorder(null);
        // Without a border and with the panel's background, the read-only pane looks like a
        // wrapping label.
        optimizationIntroText.setBackground(this.getBackground());

        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = GridBagConstraints.REMAINDER;
        optimizationC.gridx = 1;
        optimizationC.gridy = 1;
        this.add(optimizationIntroText, optimizationC);

        timeLimitLabel = new JLabel("Seconds: ");
        // These inputs start disabled to match the default No Limit selection made below. No
        // listener runs for that default.
        timeLimitLabel.setEnabled(false);
        timeLimitField = new JTextField();
        timeLimitField.setText(Tools.formatIntegerIfPossible(timeLimit));
        timeLimitField.setEnabled(false);
        generationsLimitLabel = new JLabel("Generations: ");
        generationsLimitLabel.setEnabled(false);
        generationsLimitField = new JTextField();
        generationsLimitField.setText(Tools.formatIntegerIfPossible(generationsLimit));
        generationsLimitField.setEnabled(false);
        populationSizeLabel = new JLabel("Population: ");
        populationSizeLabel.setEnabled(false);
        populationSizeField = new JTextField();
        populationSizeField.setText(Tools.formatIntegerIfPossible(populationSize));
        populationSizeField.setEnabled(false);

        // Both Enter and focus loss commit the text, so clicking elsewhere still validates and
        // stores the value.
        timeLimitField.addActionListener(e -> parseTimeLimitField());

        timeLimitField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				parseTimeLimitField();
			}
		});

        generationsLimitField.addActionListener(e -> parseGenerationsLimitField());

        generationsLimitField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				parseGenerationsLimitField();
			}
		});

        populationSizeField.addActionListener(e -> parsePopulationSizeField());

        populationSizeField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				parsePopulationSizeField();
			}
		});

        radioButtonNoLimit = new JRadioButton("No Limit");
        radioButtonTimeLimit = new JRadioButton("Time Limit ");
        radioButtonGenerationLimit = new JRadioButton("Generation Limit");
        ButtonGroup limitGroup = new ButtonGroup();
        limitGroup.add(radioButtonNoLimit);
        limitGroup.add(radioButtonTimeLimit);
        limitGroup.add(radioButtonGenerationLimit);
        // The default is selected before any item listener is attached. As a result, no SELECTED
        // event is handled at startup and nothing is logged for the default choice.
        radioButtonNoLimit.setSelected(true);

        // Switching buttons in a group also fires DESELECTED on the old button. Filtering for
        // SELECTED makes each switch call updateLimitEnabledStates exactly once.
        radioButtonNoLimit.addItemListener(e -> { if (e.getStateChange() == ItemEvent.SELECTED) updateLimitEnabledStates(LimitTypes.NO_LIMIT); });
        radioButtonTimeLimit.addItemListener(e -> { if (e.getStateChange() == ItemEvent.SELECTED) updateLimitEnabledStates(LimitTypes.TIME_LIMIT); });
        radioButtonGenerationLimit.addItemListener(e -> { if (e.getStateChange() == ItemEvent.SELECTED) updateLimitEnabledStates(LimitTypes.GENERATIONS_LIMIT); });

        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 2;
        optimizationC.gridx = 1;
        this.add(radioButtonNoLimit, optimizationC);
        // Glue in the last column with a small weight takes some of the extra width, so the radio
        // button column does not stretch alone.
        optimizationC.weightx = 0.1;
        optimizationC.gridwidth = GridBagConstraints.REMAINDER;
        optimizationC.gridy = 2;
        optimizationC.gridx = 2;
        this.add(Box.createHorizontalGlue(), optimizationC);

        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 3;
        optimizationC.gridx = 1;
        this.add(radioButtonTimeLimit, optimizationC);
        optimizationC.weightx = 0.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 3;
        optimizationC.gridx = 2;
        this.add(timeLimitLabel, optimizationC);
        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 3;
        optimizationC.gridx = 3;
        this.add(timeLimitField, optimizationC);
        optimizationC.weightx = 0.1;
        optimizationC.gridwidth = GridBagConstraints.REMAINDER;
        optimizationC.gridy = 3;
        optimizationC.gridx = 4;
        this.add(Box.createHorizontalGlue(), optimizationC);

        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 4;
        optimizationC.gridx = 1;
        this.add(radioButtonGenerationLimit, optimizationC);
        optimizationC.weightx = 0.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 4;
        optimizationC.gridx = 2;
        this.add(generationsLimitLabel, optimizationC);
        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 4;
        optimizationC.gridx = 3;
        this.add(generationsLimitField, optimizationC);
        optimizationC.weightx = 0.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 4;
        optimizationC.gridx = 4;
        // Population size sits in the generation-limit row and is enabled only when that limit is
        // chosen.
        this.add(populationSizeLabel, optimizationC);
        optimizationC.weightx = 1.0;
        optimizationC.gridwidth = 1;
        optimizationC.gridy = 4;
        optimizationC.gridx = 5;
        this.add(populationSizeField, optimizationC);
        optimizationC.weightx = 0.1;
        optimizationC.gridwidth = GridBagConstraints.REMAINDER;
        optimizationC.gridy = 4;
        optimizationC.gridx = 6;
        this.add(Box.createHorizontalGlue(), optimizationC);

        optimizationC.weightx = 1.0;
        // A weighty of 1.0 makes this last glue row take all spare height, which keeps the
        // controls at the top of the panel.
        optimizationC.weighty = 1.0;
        optimizationC.gridwidth = GridBagConstraints.REMAINDER;
        optimizationC.gridy = 5;
        optimizationC.gridx = 1;
        this.add(Box.createVerticalGlue(), optimizationC);
    }

    /**
     * Parses the population text and stores it after clamping. For example, "0" becomes 1 and
     * "5000" becomes 1000, and the field text is rewritten to match. Empty text, non-digits,
     * surrounding spaces (Integer.parseInt does not trim) and numbers beyond the int range all
     * throw NumberFormatException. In that case the field is reset to the last accepted
     * populationSize.
     */
    private void parsePopulationSizeField() {
        try {
            int value = Integer.parseInt(populationSizeField.getText().toString());
            if (value < MIN_POPULATION) {
                populationSizeField.setText("" + MIN_POPULATION);
                populationSize = MIN_POPULATION;
            } else if (value > MAX_POPULATION) {
                populationSizeField.setText("" + MAX_POPULATION);
                populationSize = MAX_POPULATION;
            } else {
                populationSize = value;
            }
        } catch (NumberFormatException nfe) {
            populationSizeField.setText(Tools.formatIntegerIfPossible(populationSize));
        }
    }

    /**
     * Follows the same clamp-or-restore steps as the population field but uses the generations
     * bounds, so "2000" is stored and shown as 1000.
     */
    private void parseGenerationsLimitField() {
        try {
            int value = Integer.parseInt(generationsLimitField.getText().toString());
            if (value < MIN_GENERATIONS) {
                generationsLimitField.setText("" + MIN_GENERATIONS);
                generationsLimit = MIN_GENERATIONS;
            } else if (value > MAX_GENERATIONS) {
                generationsLimitField.setText("" + MAX_GENERATIONS);
                generationsLimit = MAX_GENERATIONS;
            } else {
                generationsLimit = value;
            }
        } catch (NumberFormatException nfe) {
            generationsLimitField.setText(Tools.formatIntegerIfPossible(generationsLimit));
        }
    }

    /**
     * Clamps the seconds into 1..3600, so "7200" becomes 3600 and "-5" becomes 1. Text that cannot
     * be parsed is replaced by the previous timeLimit.
     */
    private void parseTimeLimitField() {
        try {
            int value = Integer.parseInt(timeLimitField.getText().toString());
            if (value < MIN_TIME) {
                timeLimitField.setText("" + MIN_TIME);
                timeLimit = MIN_TIME;
            } else if (value > MAX_TIME) {
                timeLimitField.setText("" + MAX_TIME);
                timeLimit = MAX_TIME;
            } else {
                timeLimit = value;
            }
        } catch (NumberFormatException nfe) {
            timeLimitField.setText(Tools.formatIntegerIfPossible(timeLimit));
        }
    }

    /**
     * First disables all six inputs, so that switching away from a limit leaves none of its inputs
     * active. It then enables only the pair or pairs for the selected type and logs the radio
     * button's label text as the chosen limit.
     */
    private void updateLimitEnabledStates(LimitTypes selectedLimitType) {
        timeLimitLabel.setEnabled(false);
        timeLimitField.setEnabled(false);
        generationsLimitLabel.setEnabled(false);
        generationsLimitField.setEnabled(false);
        populationSizeLabel.setEnabled(false);
        populationSizeField.setEnabled(false);
        switch (selectedLimitType) {
            case NO_LIMIT:
                UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_OPTIMIZATION_PARAMETERS_LIMIT_SELECTED, radioButtonNoLimit.getText());
                break;
            case TIME_LIMIT:
                timeLimitLabel.setEnabled(true);
                timeLimitField.setEnabled(true);
                UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_OPTIMIZATION_PARAMETERS_LIMIT_SELECTED, radioButtonTimeLimit.getText());
                break;
            case GENERATIONS_LIMIT:
                generationsLimitLabel.setEnabled(true);
                generationsLimitField.setEnabled(true);
                populationSizeLabel.setEnabled(true);
                populationSizeField.setEnabled(true);
                UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_OPTIMIZATION_PARAMETERS_LIMIT_SELECTED, radioButtonGenerationLimit.getText());
                break;
            default:
                break;
        }
    }




	/**
	 * This method returns if the user selected a time limit
	 * @return true for time limit, false otherwise
	 */
	boolean isTimeLimit() {
		// When neither this nor isGenerationLimit is true, the No Limit button is the selected
		// one.
		return radioButtonTimeLimit.isSelected();
	}

    /**
     * This method returns if the user selected a generations limit
     * @return true for generations limit, false otherwise
     */
    boolean isGenerationLimit() {
        return radioButtonGenerationLimit.isSelected();
    }

	/**
	 * Returns the size of the time limit
	 * @return the time limit value
	 */
	int getTimeLimit() {
		// Returns the last accepted seconds no matter which radio button is selected, so the value
		// matters only together with isTimeLimit.
		return timeLimit;
	}

    /**
     * Returns the size of the generations limit
     * @return the generations limit value
     */
	int getGenerations() {
        // Like getTimeLimit, this returns the stored value regardless of the selection. Here the
        // selection to check is isGenerationLimit.
        return generationsLimit;
    }

    /**
     * Returns the size of the population in a generation
     * @return the generation size
     */
    int getPopulationSize() {
        // Returns the last accepted population size, which is within 1..1000 once a committed edit
        // has been parsed.
        return populationSize;
    }
}
