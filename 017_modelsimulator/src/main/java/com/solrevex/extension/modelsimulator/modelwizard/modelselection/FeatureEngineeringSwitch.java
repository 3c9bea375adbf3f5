/*
 * Builds a wizard panel with two linked toggles: a main feature selection switch and a feature
 * generation switch that only counts while the main one is on. Toggling either switch runs
 * checkWarnings. It first disables every dependent control, then re-enables the ones that the
 * switch states and the cached data counts allow, and sets warning texts when the data is large.
 * initializeSelectionState resets both switches and fills those counts from the process model's
 * example set. Until it runs, the counts stay at -1, so no warnings appear and generation cannot
 * be enabled.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.OrderedDiscreteValueSelector;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Extra extra extra large switch to handle feature engineering options.
 */
public class FeatureEngineeringSwitch extends SwitchComponent {

    private static final long serialVersionUID = -2621209691468321991L;

    private SwitchButton selectionSwitch;
    private JLabel selectionErrorLabel;
    private JLabel addMinutesLabel;
    private JSpinner additionalMinutes;
    /**
     * Enabled only while the selection switch is on.
     */
    private OrderedDiscreteValueSelector balanceSelector;

    private SwitchButton generationSwitch;
    private JLabel generationSwitchLabel;
    private JLabel generationErrorLabel;
    /**
     * Enabled only when selection is on and the generation switch is both enabled and selected.
     */
    private OrderedDiscreteValueSelector functionComplexitySelector;

    // statistics on current data
    private int numberOfAttributes = -1;
    /**
     * A value of -1 means no data has been analysed, which makes every threshold test in
     * checkWarnings false and keeps generation disabled, since the numerical count is not above
     * zero.
     */
    private int numberOfNumericalAttributes = -1;
    private int numberOfExamples = -1;
    
    /**
     * Constructor
     */
    FeatureEngineeringSwitch() {

        initGUI();
    }

    private void initGUI() {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBackground(Color.WHITE);
        
        // top level panel for whole switch
        JPanel selectionSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        selectionSwitchPanel.setBackground(Color.WHITE);
        selectionSwitchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        // switch for main selection functionality
        selectionSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground() );
        selectionSwitchPanel.add(selectionSwitch);

	    JLabel selectionSwitchLabel = new JLabel("Automatic Feature Selection");
        selectionSwitchLabel.setFont(selectionSwitchLabel.getFont().deriveFont(Font.BOLD));
        selectionSwitchLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The label acts as a larger click target for the switch, and the isEnabled check
                // stops a disabled label from toggling it.
                if(selectionSwitchLabel.isEnabled())
                    selectionSwitch.setSelected(!selectionSwitch.isSelected());
            }
        });
        selectionSwitchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        selectionSwitchPanel.add(selectionSwitchLabel);

        selectionErrorLabel = new JLabel();
        selectionErrorLabel.setForeground(ChartTools.WARNING_COLOR);
        selectionSwitchPanel.add(selectionErrorLabel);
        
        // enable/disable detailed options based on switch state
        selectionSwitch.addItemListener(e -> {
            // Listeners are told first, then the enabled states and warnings are recomputed from
            // the new switch state.
            notifyListeners();
            checkWarnings();
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_SELECTION, selectionSwitch.isSelected() + "");
        });
        
        add(selectionSwitchPanel);
        
        // adapt maximum runtime overall
        JPanel addMinutesPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        addMinutesPanel.setBackground(Color.WHITE);
        
        addMinutesLabel = new JLabel("Additional Minutes (Maximum): ");
        addMinutesPanel.add(addMinutesLabel);
        // Starts at 60 and accepts 1 to 10000 in steps of 10.
        additionalMinutes = new JSpinner(new SpinnerNumberModel(60, 1, 10000, 10));
        addMinutesPanel.add(additionalMinutes);
        
        add(addMinutesPanel);
        
        // accuracy vs. speed selector
        balanceSelector = new OrderedDiscreteValueSelector("Final Feature Set should be", Color.WHITE, false, UsageStatistics.AM_FEATURE_ENGINEERING_ACCURACY_BALANCE, 
                            ModelWizardProcessModel.AccuracyComplexityBalance.ACCURATE, (Object[]) ModelWizardProcessModel.AccuracyComplexityBalance.values());
        add(balanceSelector);

        // Spacer between the selection options and the generation block.
        add(Box.createVerticalStrut(12));
        
        // separate switch to enable/disable feature generation
        JPanel generationSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        generationSwitchPanel.setBackground(Color.WHITE);
        generationSwitchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        // switch for main generation functionality
        generationSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, getBackground() );
        generationSwitchPanel.add(generationSwitch);

        generationSwitchLabel = new JLabel("Automatic Feature Generation");
        generationSwitchLabel.setFont(generationSwitchLabel.getFont().deriveFont(Font.BOLD));
        generationSwitchLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Same label-click toggle as for selection; this label is disabled whenever
                // generation is unavailable, so clicks are ignored then.
                if(generationSwitchLabel.isEnabled())
                    generationSwitch.setSelected(!generationSwitch.isSelected());
            }
        });
        generationSwitchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        generationSwitchPanel.add(generationSwitchLabel);
        
        generationErrorLabel = new JLabel();
        generationErrorLabel.setForeground(ChartTools.WARNING_COLOR);
        generationSwitchPanel.add(generationErrorLabel);
        
        add(generationSwitchPanel);
        
        // nobody is listening here
        generationSwitch.addItemListener(e -> {
            // Refreshes warnings and the complexity selector, whose enabled state depends on this
            // switch.
            checkWarnings();
            UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_GENERATION, generationSwitch.isSelected() + "");
        });
        
        // function complexity selector
        functionComplexitySelector = new OrderedDiscreteValueSelector("Function Complexity can be", Color.WHITE, false, UsageStatistics.AM_FEATURE_ENGINEERING_FUNCTION_COMPLEXITY, 
                ModelWizardProcessModel.FunctionComplexityLevel.MEDIUM, (Object[]) ModelWizardProcessModel.FunctionComplexityLevel.values());
        add(functionComplexitySelector);
    }
    
    /**
     * Returns true if feature selection should be done
     * 
     * @return
     */
    boolean isFeatureSelection() {
        return selectionSwitch.isSelected();
    }
    
    /**
     * Returns true if feature generation should be done
     * 
     * @return
     */
    boolean isFeatureGeneration() {

        // The generation switch can stay selected while disabled after selection is turned off,
        // because checkWarnings disables it without deselecting it, so both switches are required
        // here.
        return selectionSwitch.isSelected() && generationSwitch.isSelected();
    }
    
    /**
     * Returns the currently selected balance
     * 
     * @return
     */
    ModelWizardProcessModel.AccuracyComplexityBalance getAccuracyBalance() {
        // The cast holds because the selector is built only from AccuracyComplexityBalance values.
        return (ModelWizardProcessModel.AccuracyComplexityBalance)balanceSelector.getSelection();
    }
    
    /**
     * Returns the currently selected function complexity level
     * 
     * @return
     */
    ModelWizardProcessModel.FunctionComplexityLevel getFunctionComplexityLevel() {
        // The cast holds because the selector is built only from FunctionComplexityLevel values.
        return (ModelWizardProcessModel.FunctionComplexityLevel)functionComplexitySelector.getSelection();
    }
    
    /**
     * Returns the chosen number of additional minutes
     * 
     * @return
     */
    int getAdditionalMinutes() {
        // The spinner's SpinnerNumberModel yields a Number, so it is converted to an int here.
        return ((Number)additionalMinutes.getValue()).intValue();
    }
    
    @Override
    public Object getSwitchID() {
        return ModelWizardProcessModel.ModelType.FEATURE_ENGINEERING;
    }

    @Override
    public Map<String, String> getParameters() {
        // no parameters here
        return null;
    }

    @Override
    public boolean isSelected() {
        // Only the main selection switch decides whether this switch counts as selected.
        return selectionSwitch.isSelected();
    }

    @Override
    public void initializeSelectionState(ModelWizardProcessModel processModel) {

        // Resetting before the null check means a null model still leaves selection off and all
        // counts at -1.
        selectionSwitch.setSelected(false);

        // statistics on current data
        numberOfAttributes = -1;
        numberOfNumericalAttributes = -1;
        numberOfExamples = -1;
	    
        if(processModel == null)
        	return;

        // calculate statistics to limit options in GUI
        ExampleSet exampleSet = processModel.getExampleSet();
        numberOfExamples = exampleSet.size();
        numberOfAttributes = exampleSet.getAttributes().size();
        
        // Counting restarts at zero, for example 3 numeric attributes out of 5 give 3 here, which
        // later allows generation once selection is on.
        numberOfNumericalAttributes = 0;
        
        for (Attribute attribute : exampleSet.getAttributes()) {
	        if(attribute.isNumerical())
	            ++numberOfNumericalAttributes;
        }
        
        // With selection forced off, every enabled flag below evaluates to false and generation is
        // deselected as well.
        selectionSwitch.setSelected(false);
        addMinutesLabel.setEnabled(selectionSwitch.isSelected());
        additionalMinutes.setEnabled(selectionSwitch.isSelected());
        balanceSelector.setAllEnabled(selectionSwitch.isSelected());
        
        generationSwitch.setSelected(selectionSwitch.isSelected());
        generationSwitch.setEnabled(selectionSwitch.isSelected() && numberOfNumericalAttributes > 0);
        generationSwitchLabel.setEnabled(generationSwitch.isEnabled());
        functionComplexitySelector.setAllEnabled(selectionSwitch.isSelected() && generationSwitch.isEnabled() && generationSwitch.isSelected());
        
        // Recomputes warnings from the new counts, which with selection off just clears the labels
        // and leaves everything disabled.
        checkWarnings();
    }

    @Override
    public void clearErrorLabel() {
        selectionErrorLabel.setText("");
        generationErrorLabel.setText("");
    }

    /**
     * Sets error texts if options would require a long calculation time.
     */
    private void checkWarnings() {
        
        // Stale warnings are removed before the current state is evaluated again.
        clearErrorLabel();

        // start with all off
        addMinutesLabel.setEnabled(false);
        additionalMinutes.setEnabled(false);
        balanceSelector.setAllEnabled(false);
        generationSwitch.setEnabled(false);
        generationSwitchLabel.setEnabled(false);
        functionComplexitySelector.setAllEnabled(false);

        
        if(selectionSwitch.isSelected()) {
            addMinutesLabel.setEnabled(true);
            additionalMinutes.setEnabled(true);
            balanceSelector.setAllEnabled(true);
            
            // selection warnings
            if(numberOfExamples > 10000 || numberOfAttributes > 200) {
                // The comparisons are strict, so 12000 examples with 50 attributes warn, while
                // 8000 examples with exactly 200 attributes do not.
                selectionErrorLabel.setText(" - Warning: long computation time on this data!");
            }
            
            // there must be numerical attributes to have the option enabled
            generationSwitch.setEnabled(numberOfNumericalAttributes > 0);
            // The label follows the switch, so it cannot toggle a disabled switch.
            generationSwitchLabel.setEnabled(generationSwitch.isEnabled());
            
            // generation warnings
            if(generationSwitch.isEnabled() && generationSwitch.isSelected()) {
                
                // Generation uses lower limits than selection, for example 3000 examples with 30
                // attributes warn here but not above.
                if(numberOfExamples > 5000 || numberOfAttributes > 20) {
                    generationErrorLabel.setText(" - Warning: long computation time on this data!");
                }
                
                // This is the only place the complexity selector is turned on, so it stays
                // disabled unless generation is both possible and chosen.
                functionComplexitySelector.setAllEnabled(true);
            }
        }
    }
    
}
