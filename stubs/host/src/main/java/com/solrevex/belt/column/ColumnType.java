/*
 * Stand-in for the absent host program: the type of a belt column, with its category, element type
 * and capabilities.
 */
package com.solrevex.belt.column;

import java.time.Instant;
import java.time.LocalTime;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import com.solrevex.belt.column.Column.Capability;
import com.solrevex.belt.column.Column.Category;
import com.solrevex.belt.column.Column.TypeId;

public final class ColumnType<T> {

	public static final ColumnType<Double> REAL = new ColumnType<>(TypeId.REAL, Category.NUMERIC, Double.class,
			Capability.NUMERIC_READABLE, Capability.SORTABLE);
	public static final ColumnType<Double> INTEGER_53_BIT = new ColumnType<>(TypeId.INTEGER_53_BIT, Category.NUMERIC,
			Double.class, Capability.NUMERIC_READABLE, Capability.SORTABLE);
	public static final ColumnType<String> NOMINAL = new ColumnType<>(TypeId.NOMINAL, Category.CATEGORICAL, String.class,
			Capability.OBJECT_READABLE, Capability.SORTABLE);
	public static final ColumnType<Instant> DATETIME = new ColumnType<>(TypeId.DATE_TIME, Category.OBJECT, Instant.class,
			Capability.OBJECT_READABLE, Capability.SORTABLE);
	public static final ColumnType<LocalTime> TIME = new ColumnType<>(TypeId.TIME, Category.OBJECT, LocalTime.class,
			Capability.OBJECT_READABLE, Capability.SORTABLE);

	/** A type of other objects, such as sets of texts; their values have no order, so it is not sortable. */
	public static <T> ColumnType<T> objectType(Class<T> elementType) {
		return new ColumnType<>(TypeId.OBJECT, Category.OBJECT, elementType, Capability.OBJECT_READABLE);
	}

	private final TypeId id;
	private final Category category;
	private final Class<T> elementType;
	private final Set<Capability> capabilities;

	private ColumnType(TypeId id, Category category, Class<T> elementType, Capability... capabilities) {
		this.id = id;
		this.category = category;
		this.elementType = elementType;
		this.capabilities = EnumSet.of(capabilities[0], capabilities);
	}

	public TypeId id() {
		return id;
	}

	public Category category() {
		return category;
	}

	public Class<T> elementType() {
		return elementType;
	}

	public boolean hasCapability(Capability capability) {
		return capabilities.contains(capability);
	}

	@Override
	public String toString() {
		return id.name().toLowerCase(Locale.ROOT);
	}
}
