package com.solrevex.extension.modelsimulator;

import com.solrevex.example.ExampleSet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This data render shows buttons to open an example set in the Turbo Prep view and in Auto Model.
 *
 */
class DataRendererActionComponents extends JPanel {

    private static final long serialVersionUID = -5552456651571818800L;

    private Supplier<ExampleSet> exampleSetSupplier;

    /**
     * The constructor
     */
    DataRendererActionComponents(Supplier<ExampleSet> exampleSetSupplier) {
        // Both buttons share this supplier. Each action fetches the example set only when its
        // button is clicked.
        this.exampleSetSupplier = exampleSetSupplier;
        initGUI();
    }

    private void initGUI() {
        setBackground(Color.WHITE);
        setLayout(new FlowLayout(FlowLayout.LEFT));

        add(new JButton(new StartTurboPrepResultsAction(exampleSetSupplier)));
        // 5 px gap between the Turbo Prep and Auto Model buttons.
        add(Box.createHorizontalStrut(5));
        add(new JButton(new StartAutoModelResultsAction(exampleSetSupplier)));
    }

}
