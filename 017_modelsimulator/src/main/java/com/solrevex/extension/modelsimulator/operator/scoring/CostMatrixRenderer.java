/*
 * Shows a cost matrix held in a CostMatrixIOObject both on screen and in reports. The screen view
 * wraps a table of the matrix in a white panel, while the report form is plain text from the
 * object's toString.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.ui.CostMatrixTable;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Cost Matrix renderer showing the Cost Matrix in the results tab.
 *
 */
public class CostMatrixRenderer extends AbstractRenderer {

    /** the name of the renderer providing an identifier. */
    public static final String RENDERER_NAME = "cost_matrix";

    /**
     * Returns the name.
     */
    @Override
    public String getName() {
        return RENDERER_NAME;
    }

    /**
     * Assumes the renderable is a CostMatrixIOObject, so any other type fails the cast with a
     * ClassCastException; the IO container is not used.
     */
    @Override
    public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
        CostMatrixIOObject costMatrixIO = (CostMatrixIOObject) renderable;
        CostMatrix costMatrix = costMatrixIO.getCostMatrix();
        CostMatrixTable table = new CostMatrixTable(costMatrix, false, Color.WHITE, false);
        // The 20-pixel empty border on each side leaves space around the table.
        table.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        JPanel resultPanel = new JPanel(new BorderLayout());
        // Painting the panel white keeps that margin the same color as the table background passed
        // above.
        resultPanel.setBackground(Color.WHITE);
        resultPanel.add(table, BorderLayout.CENTER);
        return resultPanel;
    }

    @Override
    public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
        // For a CostMatrixIOObject this text is the matrix's own string form.
        return new DefaultReadable(renderable.toString());
    }

}
