/*
 * Stand-in for the absent host program: converts between example sets and belt tables, keeping
 * values, value types (through LegacyType where a column type alone does not tell) and roles
 * (through ColumnRole, and LegacyRole for role names that no ColumnRole spells).
 */
package com.solrevex.tools.belt;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.LegacyRole;
import com.solrevex.belt.table.LegacyType;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.IOObject;
import com.solrevex.tools.Ontology;

public final class BeltConversionTools {

	private BeltConversionTools() {}

	/** The object as an example set: itself, a converted table, or {@code null} for other objects. */
	public static ExampleSet asExampleSetOrNull(IOObject object) {
		if (!(object instanceof IOTable)) {
			return object instanceof ExampleSet ? (ExampleSet) object : null;
		}
		Table table = ((IOTable) object).getTable();
		List<String> labels = table.labels();
		List<Attribute> attributes = new ArrayList<>();
		double[][] rows = new double[table.height()][labels.size()];
		for (int index = 0; index < labels.size(); index++) {
			Column column = table.column(labels.get(index));
			LegacyType legacyType = table.getFirstMetaData(labels.get(index), LegacyType.class);
			Attribute attribute = AttributeFactory.createAttribute(labels.get(index),
					legacyType != null ? legacyType.ordinal() : defaultValueType(column.type().id()));
			readInto(column, attribute, rows, index);
			attributes.add(attribute);
		}
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		for (Attribute attribute : attributes) {
			String specialName = specialName(table, attribute.getName());
			if (specialName != null) {
				builder.withRole(attribute, specialName);
			}
		}
		for (double[] row : rows) {
			builder.addRow(row);
		}
		ExampleSet exampleSet = builder.build();
		exampleSet.setSource(object.getSource());
		exampleSet.getAnnotations().addAll(object.getAnnotations());
		return exampleSet;
	}

	/** The meta data as example set meta data: itself, or {@code null} for other meta data. */
	public static com.solrevex.operator.ports.metadata.ExampleSetMetaData asExampleSetMetaDataOrNull(
			com.solrevex.operator.ports.metadata.MetaData metaData) {
		return metaData instanceof com.solrevex.operator.ports.metadata.ExampleSetMetaData
				? (com.solrevex.operator.ports.metadata.ExampleSetMetaData) metaData : null;
	}

	/** The object as a table: itself, a converted example set, or {@code null} for other objects. */
	public static IOTable asIOTableOrNull(IOObject object) {
		if (!(object instanceof ExampleSet)) {
			return object instanceof IOTable ? (IOTable) object : null;
		}
		ExampleSet exampleSet = (ExampleSet) object;
		TableBuilder builder = Builders.newTableBuilder(exampleSet.size());
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			String label = attribute.getName();
			Column column = toColumn(exampleSet, attribute);
			builder.add(label, column);
			if (attribute.getValueType() != defaultValueType(column.type().id())) {
				builder.addMetaData(label, LegacyType.values()[attribute.getValueType()]);
			}
			if (role.isSpecial()) {
				ColumnRole columnRole = toColumnRole(role.getSpecialName());
				builder.addMetaData(label, columnRole);
				if (!columnRole.name().equalsIgnoreCase(role.getSpecialName())) {
					builder.addMetaData(label, new LegacyRole(role.getSpecialName()));
				}
			}
		}
		IOTable table = new IOTable(builder.build(null));
		table.setSource(object.getSource());
		table.getAnnotations().addAll(object.getAnnotations());
		return table;
	}

	private static int defaultValueType(Column.TypeId id) {
		switch (id) {
			case NOMINAL:
				return Ontology.POLYNOMINAL;
			case DATE_TIME:
				return Ontology.DATE_TIME;
			case INTEGER_53_BIT:
				return Ontology.INTEGER;
			default:
				return Ontology.REAL;
		}
	}

	/** Writes the column's values as example-set values into one position of the rows. */
	private static void readInto(Column column, Attribute attribute, double[][] rows, int index) {
		if (column.type().id() == Column.TypeId.NOMINAL) {
			ObjectReader<String> reader = Readers.objectReader(column, String.class);
			for (double[] row : rows) {
				String value = reader.read();
				row[index] = value == null ? Double.NaN : attribute.getMapping().mapString(value);
			}
		} else if (column.type().id() == Column.TypeId.DATE_TIME) {
			ObjectReader<Instant> reader = Readers.objectReader(column, Instant.class);
			for (double[] row : rows) {
				Instant value = reader.read();
				row[index] = value == null ? Double.NaN : value.toEpochMilli();
			}
		} else {
			NumericReader reader = Readers.numericReader(column);
			for (double[] row : rows) {
				row[index] = reader.read();
			}
		}
	}

	private static Column toColumn(ExampleSet exampleSet, Attribute attribute) {
		int row = 0;
		if (attribute.isNominal()) {
			ObjectBuffer<String> buffer = Buffers.nominalBuffer(exampleSet.size());
			for (Example example : exampleSet) {
				double value = example.getValue(attribute);
				buffer.set(row++, Double.isNaN(value) ? null : attribute.getMapping().mapIndex((int) value));
			}
			return buffer.toColumn();
		}
		if (attribute.isDateTime()) {
			ObjectBuffer<Instant> buffer = Buffers.dateTimeBuffer(exampleSet.size());
			for (Example example : exampleSet) {
				double value = example.getValue(attribute);
				buffer.set(row++, Double.isNaN(value) ? null : Instant.ofEpochMilli((long) value));
			}
			return buffer.toColumn();
		}
		NumericBuffer buffer = Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)
				? Buffers.integer53BitBuffer(exampleSet.size()) : Buffers.realBuffer(exampleSet.size());
		for (Example example : exampleSet) {
			buffer.set(row++, example.getValue(attribute));
		}
		return buffer.toColumn();
	}

	/** The ColumnRole that stands for an example-set role name; names no ColumnRole spells become METADATA. */
	private static ColumnRole toColumnRole(String specialName) {
		if (specialName.startsWith(Attributes.CONFIDENCE_NAME)) {
			return ColumnRole.SCORE;
		}
		for (ColumnRole role : ColumnRole.values()) {
			if (role.name().equalsIgnoreCase(specialName)) {
				return role;
			}
		}
		return ColumnRole.METADATA;
	}

	/**
	 * The example-set role name of a column: its LegacyRole unless the ColumnRole was changed since,
	 * else the ColumnRole's name, or {@code null} for a regular column.
	 */
	private static String specialName(Table table, String label) {
		ColumnRole role = table.getFirstMetaData(label, ColumnRole.class);
		LegacyRole legacyRole = table.getFirstMetaData(label, LegacyRole.class);
		if (legacyRole != null && (role == null || toColumnRole(legacyRole.role()) == role)) {
			return legacyRole.role();
		}
		return role == null ? null : role.name().toLowerCase(Locale.ROOT);
	}
}
