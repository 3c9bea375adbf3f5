/*
 * Stand-in for the absent H2O extension's renderer of linear models: its table has one row per line
 * of the model's result text, as the model learners are not rebuilt.
 */
package com.solrevex.h2o.gui.renderer;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.Model;
import com.solrevex.report.Reportable;

public class GeneralizedLinearModelRenderer extends AbstractRenderer {

	@Override
	public String getName() {
		return "Coefficients";
	}

	/** The table of the model; the flag asks for standardised coefficients, which it does not hold. */
	public TableModel getTableModel(Model model, IOContainer ioContainer, boolean standardized) {
		DefaultTableModel table = new DefaultTableModel(new Object[] { "Model" }, 0);
		for (String line : model.toResultString().split("\\R")) {
			table.addRow(new Object[] { line });
		}
		return table;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		return new JScrollPane(new JTable(getTableModel((Model) renderable, ioContainer, false)));
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		return new DefaultReadable(renderable.toString());
	}
}
