/*
 * Fills the recommendation popup of a boolean or category parameter with a headline and clickable
 * bars showing how often users chose each value. fillPanel looks up this operator's parameter in
 * PluginInitRecommender.parameterValueFrequencies and sorts the entries by descending share. It
 * writes whether the top value keeps or changes the default, then adds one ValueFrequencyPanel per
 * shown value. It expects that map to be loaded and to hold a non-empty entry for the parameter. A
 * left click on a bar stores its raw value in selectedValue and closes the popup.
 */
package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.net.OperatorParameter;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeStringCategory;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ParameterService;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class CategoricalRecommendationPanel extends ParameterRecommendationPanel {

    private static final long serialVersionUID = -4508641954348060920L;
    /**
     * Limits which shares count as top shares for category types; boolean parameters always show
     * both bars.
     */
    private static final int MAXIMAL_VALUES = 5;

    private enum Headline{CHANGED, KEPT}

    /**
     * Orders entries by descending share, and Collections.sort is stable, so equal shares keep
     * their map order.
     */
    private static final Comparator<Map.Entry<String, Double>> ENTRY_COMPARATOR = new Comparator<Map.Entry<String, Double>>() {
        @Override
        public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
            return o2.getValue().compareTo(o1.getValue());
        }
    };

    public CategoricalRecommendationPanel(Operator operator, ParameterType type, JLabel iconLabel) throws IOException {
        super(operator, type, iconLabel);
    }

    @Override
    protected void fillPanel() {
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));

        OperatorParameter currentParameter = new OperatorParameter(operator.getOperatorDescription().getKey(), type.getKey());

        Map<String, Double> valueFrequencies = PluginInitRecommender.parameterValueFrequencies.get(currentParameter);
        List<Map.Entry<String, Double>> orderedValueFrequencies = new ArrayList<>(valueFrequencies.entrySet());

        Collections.sort(orderedValueFrequencies, ENTRY_COMPARATOR);

        // After the descending sort, index 0 holds the largest share, which serves as the
        // full-length reference for every bar.
        double maximum = orderedValueFrequencies.get(0).getValue();

        Map.Entry<String, Double> firstEntry = orderedValueFrequencies.get(0);

        String defaultString = type.getDefaultValueAsString();

        double threshold = Double.parseDouble(ParameterService.getParameterValue(PluginInitRecommender.PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD));

        // Gray mode applies only when the default is the most chosen value by a wide margin. With
        // threshold 0.2, a default share of 0.85 turns it on, while 0.75 does not.
        if(firstEntry.getKey().equals(defaultString)
                && firstEntry.getValue() > (1 - threshold)) {
            grayMode = true;
        }

        if(type instanceof ParameterTypeBoolean) {
            // The headline shows the yes/no wording, while the bars below still receive the raw
            // "true"/"false" strings.
            String firstName = ValueFrequencyPanel.boolToAnswer(firstEntry.getKey());
            if(firstEntry.getKey().equals(defaultString)) {
                addHeadlinePanel(Headline.KEPT, firstName, firstEntry.getValue());
            } else {
                addHeadlinePanel(Headline.CHANGED, firstName, firstEntry.getValue());
            }

            // Both boolean bars always appear in fixed order. A value missing from the statistics
            // is drawn with share 0.
            for(String entry : new String[]{"true", "false"}) {
                if(valueFrequencies.containsKey(entry)) {
                    addValueFrequencyPanel(entry, valueFrequencies.get(entry), maximum, false);
                } else {
                    addValueFrequencyPanel(entry, 0, maximum, false);
                }
            }
        } else {

            String[] values;

            // Bars follow the type's declared value order, not frequency. Any other parameter type
            // yields no values, so only the headline appears.
            if (type instanceof ParameterTypeCategory) {
                ParameterTypeCategory categoryType = (ParameterTypeCategory) type;
                values = categoryType.getValues();
            } else if (type instanceof ParameterTypeStringCategory) {
                ParameterTypeStringCategory stringCategoryType = (ParameterTypeStringCategory) type;
                values = stringCategoryType.getValues();
            } else {
                values = new String[]{};
            }

            if(firstEntry.getKey().equals(defaultString)) {
                addHeadlinePanel(Headline.KEPT, firstEntry.getKey(), firstEntry.getValue());
                maximum = orderedValueFrequencies.get(0).getValue();
            } else {
                addHeadlinePanel(Headline.CHANGED, firstEntry.getKey(), firstEntry.getValue());
            }

            // get biggest 5 values
            int selectionNumber = Math.min(MAXIMAL_VALUES, orderedValueFrequencies.size());
            Set<Double> biggestValues = new HashSet<>(selectionNumber);
            for (int i = 0; i < selectionNumber; i++) {
                double value = orderedValueFrequencies.get(i).getValue();
                if (value > 0) {
                    biggestValues.add(value);
                }
            }

            for(String key : values) {
                // Values found in the statistics but not declared by the type are skipped, and the
                // default value's bar is flagged as such.
                if(valueFrequencies.containsKey(key) && biggestValues.contains(valueFrequencies.get(key))) {
                    addValueFrequencyPanel(key, valueFrequencies.get(key), maximum, key.equals(defaultString));
                }
            }
        }
    }

    /**
     * Each bar gets its own listener. Hover changes repaint the whole popup so the bar's hover
     * color shows.
     */
    private ValueFrequencyPanel addValueFrequencyPanel(String valueName, double valueFrequency, double maximum, boolean defaultValue) {
        final ValueFrequencyPanel frequencyPanel = new ValueFrequencyPanel(valueName, valueFrequency, type, maximum, defaultValue);
        MouseListener selectionListener = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                frequencyPanel.setHovered(false);
                CategoricalRecommendationPanel.this.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                frequencyPanel.setHovered(true);
                CategoricalRecommendationPanel.this.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Only the primary button selects a value; other buttons leave the popup open.
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                selectedValue = valueName;
                closePanel();
            }
        };

        frequencyPanel.addMouseListener(selectionListener);
        containerPanel.add(frequencyPanel);
        return frequencyPanel;
    }

    private void addHeadlinePanel(Headline mode, String mostUsed, double percent) {
        String headerString = null;
        // The fraction becomes a whole percentage, so 0.456 is shown as 46.
        int roundedPercent = (int) Math.round(100*percent);
        switch (mode) {
            case CHANGED:
                // Both message keys take the rounded percentage first and the value name second.
                headerString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.parameter.changed.label", roundedPercent, mostUsed);
                break;
            case KEPT:
                headerString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.parameter.kept.label", roundedPercent, mostUsed);
                break;
        }
        containerPanel.add(makeHeadlinePanel(headerString));
    }
}
