/*
 * Stand-in for the absent host program: the aggregation functions by name. Functions on numbers
 * also take date-time columns where the code offers them for dates (minimum, maximum, average,
 * median). The legacy mode and least break ties by the value seen first; the current ones by the
 * smallest value, so that the row order does not matter.
 */
package com.solrevex.math.aggregation.manager;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.math.aggregation.AggregationManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class AggregationManagers {

	private static final Predicate<ColumnType<?>> ANY = type -> true;
	private static final Predicate<ColumnType<?>> NUMERIC = type -> type.category() == Column.Category.NUMERIC;
	private static final Predicate<ColumnType<?>> NUMERIC_OR_DATE = NUMERIC.or(type -> type.id() == Column.TypeId.DATE_TIME);

	public static final AggregationManagers INSTANCE = new AggregationManagers();

	private final Map<String, Supplier<AggregationManager>> managers = new LinkedHashMap<>();
	private final Map<String, Supplier<AggregationManager>> legacyManagers;

	private AggregationManagers() {
		numbers("average", NUMERIC_OR_DATE, v -> Arrays.stream(v).average().orElse(Double.NaN));
		numbers("sum", NUMERIC, v -> Arrays.stream(v).sum());
		numbers("minimum", NUMERIC_OR_DATE, v -> Arrays.stream(v).min().orElse(Double.NaN));
		numbers("maximum", NUMERIC_OR_DATE, v -> Arrays.stream(v).max().orElse(Double.NaN));
		numbers("median", NUMERIC_OR_DATE, AggregationManagers::median);
		numbers("variance", NUMERIC, AggregationManagers::variance);
		numbers("standard deviation", NUMERIC, v -> Math.sqrt(variance(v)));
		put("sum (fractional)", NUMERIC, type -> ColumnType.REAL,
				(group, all) -> Arrays.stream(numbers(group)).sum() / Arrays.stream(numbers(all)).sum());
		put("count", ANY, type -> ColumnType.INTEGER_53_BIT, (group, all) -> (double) group.size());
		put("count (including missings)", ANY, type -> ColumnType.INTEGER_53_BIT, null);
		put("count (percentage)", ANY, type -> ColumnType.REAL, (group, all) -> 100.0 * group.size() / all.size());
		put("count (fractional)", ANY, type -> ColumnType.REAL, (group, all) -> (double) group.size() / all.size());
		put("concatenation", NUMERIC.negate(), type -> ColumnType.NOMINAL,
				(group, all) -> group.isEmpty() ? null : group.stream().map(String::valueOf).collect(Collectors.joining("|")));
		legacyManagers = new LinkedHashMap<>(managers);
		frequency(managers, false);
		frequency(legacyManagers, true);
	}

	/** The current functions by name; each supplier gives the function's (stateless) manager. */
	public Map<String, Supplier<AggregationManager>> getAggregationManagers() {
		return managers;
	}

	/** The functions as operators of earlier versions computed them. */
	public Map<String, Supplier<AggregationManager>> getLegacyAggregationManagers() {
		return legacyManagers;
	}

	private void numbers(String name, Predicate<ColumnType<?>> compatible, ToDoubleFunction<double[]> function) {
		put(name, compatible, type -> type.id() == Column.TypeId.DATE_TIME ? ColumnType.DATETIME : ColumnType.REAL,
				(group, all) -> function.applyAsDouble(numbers(group)));
	}

	/** Mode (most frequent value) and least (least frequent value), with either tie break. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void frequency(Map<String, Supplier<AggregationManager>> map, boolean firstSeen) {
		for (String name : List.of("mode", "least")) {
			Comparator<Map.Entry<Object, Long>> byCount = Map.Entry.comparingByValue();
			Comparator<Map.Entry<Object, Long>> order = name.equals("mode") ? byCount.reversed() : byCount;
			Comparator<Map.Entry<Object, Long>> ties = order
					.thenComparing(firstSeen ? (a, b) -> 0 : (a, b) -> ((Comparable) a.getKey()).compareTo(b.getKey()));
			Manager manager = new Manager(ANY, Function.identity(), (group, all) -> group.stream()
					.collect(Collectors.groupingBy(Function.identity(), LinkedHashMap::new, Collectors.counting()))
					.entrySet().stream().min(ties).map(Map.Entry::getKey).orElse(null));
			map.put(name, () -> manager);
		}
	}

	private void put(String name, Predicate<ColumnType<?>> compatible, Function<ColumnType<?>, ColumnType<?>> resultType,
			BiFunction<List<Object>, List<Object>, Object> function) {
		Manager manager = new Manager(compatible, resultType, function);
		managers.put(name, () -> manager);
	}

	private static double[] numbers(List<Object> values) {
		return values.stream().mapToDouble(v -> v instanceof Instant ? ((Instant) v).toEpochMilli() : (Double) v).toArray();
	}

	private static double median(double[] values) {
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		int n = sorted.length;
		return n == 0 ? Double.NaN : n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
	}

	/** The sample variance; missing for fewer than two values. */
	private static double variance(double[] values) {
		double mean = Arrays.stream(values).average().orElse(Double.NaN);
		return values.length < 2 ? Double.NaN : Arrays.stream(values).map(v -> (v - mean) * (v - mean)).sum() / (values.length - 1);
	}

	/**
	 * A function of the non-missing values of a group and of all rows; a group without rows gives a
	 * missing value. A null function counts the rows of the group, missing values included.
	 */
	private static final class Manager implements AggregationManager {

		private final Predicate<ColumnType<?>> compatible;
		private final Function<ColumnType<?>, ColumnType<?>> resultType;
		private final BiFunction<List<Object>, List<Object>, Object> function;

		Manager(Predicate<ColumnType<?>> compatible, Function<ColumnType<?>, ColumnType<?>> resultType,
				BiFunction<List<Object>, List<Object>, Object> function) {
			this.compatible = compatible;
			this.resultType = resultType;
			this.function = function;
		}

		@Override
		public boolean isCompatible(ColumnType<?> type) {
			return compatible.test(type);
		}

		@Override
		public Column aggregate(Column column, List<int[]> groups) {
			List<Object> all = values(column, IntStream.range(0, column.size()).toArray());
			ColumnType<?> type = resultType.apply(column.type());
			Object[] results = new Object[groups.size()];
			for (int i = 0; i < results.length; i++) {
				int[] rows = groups.get(i);
				results[i] = rows.length == 0 ? null : function == null ? (Object) (double) rows.length : function.apply(values(column, rows), all);
			}
			if (type.category() == Column.Category.NUMERIC) {
				return new Column(type, Arrays.stream(results).mapToDouble(r -> r == null ? Double.NaN : (Double) r).toArray());
			}
			if (type.id() == Column.TypeId.DATE_TIME) {
				Arrays.setAll(results, i -> results[i] instanceof Double && !((Double) results[i]).isNaN()
						? Instant.ofEpochMilli(Math.round((Double) results[i])) : results[i] instanceof Instant ? results[i] : null);
			}
			return new Column(type, results);
		}

		private static List<Object> values(Column column, int[] rows) {
			List<Object> values = new ArrayList<>();
			for (int row : rows) {
				if (!column.isMissing(row)) {
					values.add(column.type().category() == Column.Category.NUMERIC ? (Object) column.getNumeric(row) : column.getObject(row));
				}
			}
			return values;
		}
	}
}
