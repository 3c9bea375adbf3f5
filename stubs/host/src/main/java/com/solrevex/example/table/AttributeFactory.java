/*
 * Stand-in for the absent host program: creates attributes of a value type (see Ontology).
 */
package com.solrevex.example.table;

import com.solrevex.example.Attribute;
import com.solrevex.operator.Annotations;
import com.solrevex.tools.Ontology;

public final class AttributeFactory {

	private AttributeFactory() {}

	public static Attribute createAttribute(String name, int valueType) {
		return new ValueTypeAttribute(name, valueType);
	}

	/**
	 * An attribute of the same name and table column with another value type; between nominal
	 * types the values keep their indices.
	 */
	public static Attribute changeValueType(Attribute attribute, int valueType) {
		Attribute changed = createAttribute(attribute.getName(), valueType);
		changed.setTableIndex(attribute.getTableIndex());
		if (attribute.isNominal() && changed.isNominal()) {
			attribute.getMapping().getValues().forEach(changed.getMapping()::mapString);
		}
		return changed;
	}

	/**
	 * The value of the source attribute as a value of the target: a nominal value, where both are
	 * nominal, gets the target's index for it (added if new); other values stay as they are.
	 */
	public static double copyValue(double value, Attribute source, Attribute target) {
		if (source.isNominal() && target.isNominal() && !Double.isNaN(value)) {
			return target.getMapping().mapString(source.getMapping().mapIndex((int) value));
		}
		return value;
	}

	private static final class ValueTypeAttribute implements Attribute {

		private static final long serialVersionUID = 1L;

		private String name;
		private final int valueType;
		private final NominalMapping mapping;
		private int tableIndex = -1;
		private final Annotations annotations = new Annotations();

		private ValueTypeAttribute(String name, int valueType) {
			this.name = name;
			this.valueType = valueType;
			this.mapping = Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL) ? new NominalMapping() : null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int getValueType() {
			return valueType;
		}

		@Override
		public boolean isNominal() {
			return mapping != null;
		}

		@Override
		public boolean isNumerical() {
			return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL);
		}

		@Override
		public boolean isDateTime() {
			return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME);
		}

		@Override
		public NominalMapping getMapping() {
			return mapping;
		}

		@Override
		public Annotations getAnnotations() {
			return annotations;
		}

		@Override
		public int getTableIndex() {
			return tableIndex;
		}

		@Override
		public void setTableIndex(int index) {
			this.tableIndex = index;
		}

		@Override
		public Attribute clone() {
			try {
				return (Attribute) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
