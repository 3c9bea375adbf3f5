/*
 * Shows an example set in a table where each regular cell is tinted by that attribute's weight for
 * that row: one colour for negative and another for positive weights, with opacity scaled against
 * the row's largest absolute weight. Special-role columns keep their role colour, and regular
 * cells are white when there is no mapping. The constructor computes the per-row maxima once, and
 * setExampleSet then installs a fresh model and the colour provider that reads them.
 */
package com.solrevex.extension.modelsimulator.explanation;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.AttributeGuiTools;
import com.solrevex.gui.viewer.DataViewerTable;
import com.solrevex.gui.viewer.DataViewerTableModel;
import com.solrevex.tools.LogService;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ExplainPredictionsDataViewerTable extends DataViewerTable {

	private static final long serialVersionUID = -1268992442104011700L;

	/**
	 * One map per example row, from attribute name to weight; may be null.
	 */
	private List<Map<String, Double>> importanceMapping;
	private double[] maxValues;
	private DataViewerTableModel dvTableModel;

	ExplainPredictionsDataViewerTable(List<Map<String, Double>> importanceMapping) {
		super();
		this.importanceMapping = importanceMapping;
		if (importanceMapping != null) {
			// get max absolute values for each row
			maxValues = new double[this.importanceMapping.size()];
			int i = 0;
			for (Map<String, Double> mapping : importanceMapping) {
				double max = Double.NEGATIVE_INFINITY;
				for (double v : mapping.values()) {
					double absV = Math.abs(v);
					if (absV > max) {
						max = absV;
					}
				}
				maxValues[i] = max;
				i++;
			}
		}
	}

	@Override
	public void setExampleSet(ExampleSet exampleSet) {
		super.setExampleSet(exampleSet);

		this.dvTableModel = new DataViewerTableModel(exampleSet);
		setModel(dvTableModel);

		// coloring, if necessary
		setCellColorProvider((r, c) -> {
			Color returnCol;
			// Both view indices are mapped to model indices, so the lookups into importanceMapping
			// and maxValues use the example's own row.
			int col = convertColumnIndexToModel(c);
			int row = getModelIndex(r);
			Attribute attribute = dvTableModel.getColumnAttribute(col);
			if (attribute != null) {
				AttributeRole role = exampleSet.getAttributes().getRole(attribute);
				if (role.isSpecial()) {
					// keep the default color for the special roles
					String attributeRoleLabel = exampleSet.getAttributes().getRole(attribute).getSpecialName();
					returnCol = AttributeGuiTools.getColorForAttributeRole(attributeRoleLabel);
				} else {
					try {
						if (importanceMapping != null) {
							Map<String, Double> mapping = importanceMapping.get(row);
							// Unboxing throws NullPointerException when the row's map has no
							// weight for this attribute, and the catch below then paints the cell
							// white.
							double value = mapping.get(attribute.getName());
							double maxValue = maxValues[row];

							if (value < 0.0) {
								Color negColor = ChartTools.NEGATIVE_COLOR;

								// Alpha is the absolute weight divided by the row maximum, scaled
								// to 0 to 255: weight -0.3 with row maximum 0.6 gives round(0.5 *
								// 255) = 128, a half-transparent negative colour.
								returnCol = new Color(negColor.getRed(), negColor.getGreen(), negColor.getBlue(),
										(int) Math.round(Math.abs(value) / maxValue * 255.0));
							} else {
								Color posColor = ChartTools.POSITIVE_COLOR;
								returnCol = new Color(posColor.getRed(), posColor.getGreen(), posColor.getBlue(),
										(int) Math.round(Math.abs(value) / maxValue * 255.0));
							}
						} else {
							returnCol = Color.WHITE;
						}
					} catch (NullPointerException e) {
						// edge case where data was set before the table was initialized
						LogService.getRoot().log(Level.FINE,
								"Explain predictions data viewer table: data was set before the table was initialized.",
								e);
						returnCol = Color.WHITE;
					}
				}

			} else {
				returnCol = Colors.WHITE;
			}
			return returnCol;
		});
	}
	
	

}
