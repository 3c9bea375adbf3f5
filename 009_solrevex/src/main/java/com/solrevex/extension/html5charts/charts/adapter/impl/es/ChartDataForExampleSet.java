package com.solrevex.extension.html5charts.charts.adapter.impl.es;

import com.solrevex.charts.data.DataType;
import com.solrevex.charts.data.impl.AbstractChartDataSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNominal;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNumerical;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Adapts an {@link ExampleSet} to be used as data source for charts: one column per attribute, in
 * their order, special ones marked. Its values are copied when the adapter is created.
 */
public class ChartDataForExampleSet extends AbstractChartDataSimple {

	/**
	 * @param exampleSet
	 *            the example set to adapt
	 */
	public ChartDataForExampleSet(ExampleSet exampleSet) {
		this(exampleSet, initAdapter(exampleSet));
	}

	private ChartDataForExampleSet(ExampleSet exampleSet, List<ChartDataColumnSimple> columns) {
		super(columns, special(exampleSet, columns, Attributes.ID_NAME), special(exampleSet, columns, Attributes.LABEL_NAME),
				exampleSet.getName(), exampleSet.getSource());
	}

	private static ChartDataColumnSimple special(ExampleSet exampleSet, List<ChartDataColumnSimple> columns, String role) {
		Attribute attribute = exampleSet.getAttributes().getSpecial(role);
		return attribute == null ? null
				: columns.stream().filter(c -> c.getName().equals(attribute.getName())).findFirst().orElse(null);
	}

	/**
	 * One column per attribute: nominal values as their texts, numbers as they are, and dates as
	 * milliseconds since the epoch; missing values stay missing.
	 */
	private static List<ChartDataColumnSimple> initAdapter(ExampleSet exampleSet) {
		if (exampleSet == null) {
			throw new IllegalArgumentException("exampleSet must not be null!");
		}
		List<ChartDataColumnSimple> columns = new ArrayList<>();
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			double[] values = new double[exampleSet.size()];
			int row = 0;
			for (Example example : exampleSet) {
				values[row++] = example.getValue(attribute);
			}
			if (attribute.isNominal()) {
				List<String> texts = new ArrayList<>(values.length);
				for (double value : values) {
					texts.add(Double.isNaN(value) ? null : attribute.getMapping().mapIndex((int) value));
				}
				columns.add(new ChartDataColumnSimpleNominal(attribute.getName(), texts, role.isSpecial()));
			} else if (attribute.isDateTime()) {
				columns.add(new DateColumn(attribute.getName(), values, role.isSpecial(), attribute.getValueType()));
			} else {
				columns.add(new ChartDataColumnSimpleNumerical(attribute.getName(), values, role.isSpecial()));
			}
		}
		return columns;
	}

	/**
	 * A date, time or date-time column: its values are milliseconds since the epoch, shown as the
	 * value type says.
	 */
	private static class DateColumn extends ChartDataColumnSimpleNumerical {

		private final int valueType;

		DateColumn(String name, double[] values, boolean special, int valueType) {
			super(name, values, special);
			this.valueType = valueType;
		}

		@Override
		public DataType getDataType() {
			return DataType.DATE_TIME;
		}

		@Override
		public String getValueAsString(int row) {
			if (isMissing(row)) {
				return MISSING_VALUE;
			}
			Date date = new Date((long) getValue(row));
			if (valueType == Ontology.DATE) {
				return Tools.formatDate(date);
			} else if (valueType == Ontology.TIME) {
				return Tools.formatTime(date);
			}
			return Tools.formatDateTime(date, "dd/MM/yyyy HH:mm:ss aa zzz");
		}
	}
}
