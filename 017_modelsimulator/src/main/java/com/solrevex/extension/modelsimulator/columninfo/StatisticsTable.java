/*
 * Builds the lower table of the column details for numerical and date-time columns as rows of a
 * label and a value. ColumnInfoPanel calls updateInfo on it for every non-nominal column.
 * createTableModel picks the rows by value type and hands StatisticsTableModel an ordered list of
 * labels plus a map from label to text.
 */
package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.preparation.statistics.DateStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
     * Determines the table model based on statistics and column name; the table model is type-dependent and shows the
     * statistics available for numerical and date columns.
     */
    class StatisticsTable extends ValueTable {

        private static final long serialVersionUID = -4327660331911099967L;

        @Override
        TableModel createTableModel(PreparationStatistics statistics, String attributeName) {
            // The list fixes the row order while the map holds each row's display text, so every
            // label must go into both under the same string.
            List<String> names = new ArrayList<>();
            Map<String, String> valueMap = new HashMap<>();

            int valueType = statistics.getKnownAttributes().get(attributeName);
            // A type that is neither numerical nor date-time falls through with both collections
            // empty, which gives a table with no rows.
            if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
                Map<NumericalStatisticsHandler.Type, Double> statValues = statistics.getNumericalStatisticsHandler()
                        .getStatistics(attributeName);

                // Each of the four statistics must be in the map, since unboxing a missing Double
                // into a double throws NullPointerException. formatIntegerIfPossible then turns
                // each value into text.
                double minValue = statValues.get(NumericalStatisticsHandler.Type.MIN);
                String name = "Minimum";
                names.add(name);
                valueMap.put(name, Tools.formatIntegerIfPossible(minValue));

                double maxValue = statValues.get(NumericalStatisticsHandler.Type.MAX);
                name = "Maximum";
                names.add(name);
                valueMap.put(name, Tools.formatIntegerIfPossible(maxValue));

                double avgValue = statValues.get(NumericalStatisticsHandler.Type.AVG);
                name = "Average";
                names.add(name);
                valueMap.put(name, Tools.formatIntegerIfPossible(avgValue));

                double stdDev = statValues.get(NumericalStatisticsHandler.Type.STD_DEV);
                name = "Standard Deviation";
                names.add(name);
                valueMap.put(name, Tools.formatIntegerIfPossible(stdDev));
            } else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
                // Date statistics already arrive as strings, so they go into the map unformatted.
                // A missing entry only stores a null value instead of throwing an exception.
                Map<DateStatisticsHandler.Type, String> dateValues = statistics.getDateStatisticsHandler().getStatistics(attributeName);

                String from = dateValues.get(DateStatisticsHandler.Type.FROM);
                String name = "From";
                names.add(name);
                valueMap.put(name, from);

                String until = dateValues.get(DateStatisticsHandler.Type.UNTIL);
                name = "Until";
                names.add(name);
                valueMap.put(name, until);

                String duration = dateValues.get(DateStatisticsHandler.Type.DURATION);
                name = "Duration";
                names.add(name);
                valueMap.put(name, duration);
            }

            return new StatisticsTableModel(names, valueMap, Double.class);
        }
    }
