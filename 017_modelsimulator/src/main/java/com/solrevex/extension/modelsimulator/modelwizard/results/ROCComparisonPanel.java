/*
 * White panel holding one SimpleROCComparisonPlotter that fills it inside a 16-pixel margin. ROC
 * curves of each finished process are added to that plotter, and clear swaps in a fresh plotter
 * instead of emptying the current one.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.tools.math.ROCData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

public class ROCComparisonPanel extends JPanel {

    private static final long serialVersionUID = -7957807309729135878L;
    private SimpleROCComparisonPlotter plotter = new SimpleROCComparisonPlotter();
    /**
     * Kept as a field so clear can add the replacement plotter with the same layout constraints.
     */
    private GridBagConstraints c = new GridBagConstraints();

    ROCComparisonPanel() {
        super();

        setBackground(Color.WHITE);

        setLayout(new GridBagLayout());

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(16, 16, 16, 16);
        add(plotter, c);
    }

    public void clear() {
        remove(plotter);
        plotter = new SimpleROCComparisonPlotter();
        add(plotter, c);
        // Revalidate so the layout picks up the replaced child component.
        revalidate();
    }

    void addProcessResults(AnalyticsProcess process, List<ROCData> rocData) {
        ModelWizardProcessModel.ModelType modelType = process.getModelType();
        // The curves are labelled with the process's model type as text.
        plotter.addROCData(modelType.toString(), rocData);
        plotter.repaint();
    }

}
