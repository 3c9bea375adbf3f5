/*
 * Fills the lower table of the column details with one row per distinct nominal value, holding its
 * count and its share of the non-missing values. ColumnInfoPanel shows this table in its nominal
 * card and calls updateInfo on it only for nominal columns. createTableModel builds the rows, and
 * the custom renderer formats the count and share cells for display.
 */
package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Shows the nominal values and their absolute / relative count in a table.
 *
 */
class NominalValueTable extends ValueTable {

    private static final long serialVersionUID = -7115483101637860364L;

        /**
         * Returns an empty model for a non-nominal type, so the table has no rows if it is asked
         * about such a column. The attribute must be among the known attributes, since unboxing a
         * missing type into an int throws NullPointerException.
         */
        @Override
        TableModel createTableModel(PreparationStatistics statistics, String attributeName) {
            // determine type of attribute
            int valueType = statistics.getKnownAttributes().get(attributeName);
            if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
                return new StatisticsTableModel(new LinkedList<>(), new HashMap<>(), String.class);
            }

            // create comparable list from value/count map
            List<KeyAndValue> allValues = new LinkedList<>();
            Map<String, Integer> counts = statistics.getNominalValueCountHandler().getValueCounts(attributeName);
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                allValues.add(new KeyAndValue(entry.getKey(), entry.getValue(), false, false));
            }

            // sort and fill the table model with counts and percentages
            Collections.sort(allValues);
            NominalValueTableModel model = new NominalValueTableModel(allValues.size());
            for (KeyAndValue keyAndValue : allValues) {
                String name = keyAndValue.getKey();
                int count = (int) keyAndValue.getValue();
                int nonMissingCount = statistics.getNominalValueCountHandler().getNonMissingSize(attributeName);
                // The share is taken against non-missing rows, not all rows: a value seen 30 times
                // among 120 non-missing entries gets 30 / 120 = 0.25.
                double percentage = (double) count / nonMissingCount;
                model.addCountEntry(name, count, percentage);
            }

            return model;
        }

        @Override
        protected ColoredTableCellRenderer getCustomRenderer() {
            class NominalValueRenderer extends ColoredTableCellRenderer {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // Only a cell in column 1 holding an Integer, or in column 2 holding a Double,
                    // is reformatted. For example, 0.25 goes through formatPercent instead of
                    // showing as a raw double. Every other cell keeps the text set by the
                    // superclass renderer.
                    if (column == 1 && value instanceof Integer) {
                        label.setText(FormatTools.formatInt((int)value));
                    } else if (column == 2 && value instanceof Double) {
                        label.setText(Tools.formatPercent((double)value));
                    }
                    return label;
                }
            }

            return new NominalValueRenderer();
        }
    }
