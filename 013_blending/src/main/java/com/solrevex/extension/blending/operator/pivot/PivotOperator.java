/*
 * Groups the input table's rows by the values of the group-by columns, keyed as lists in which a
 * missing numeric value is null, and builds one output row per group. Each output row holds the
 * group-by values taken from the group's first row, with their metadata, followed by one aggregate
 * column per list entry and per column-grouping value. All labels are checked before any aggregate
 * is added, and add rejects any output name already in use. The unchanged input is delivered on
 * the original port. The compatibility level picks which aggregation managers exist, both for the
 * parameter choices and in doWork.
 */
package com.solrevex.extension.blending.operator.pivot;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.table.TableBuilder;
import com.solrevex.math.aggregation.AggregationManager;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.error.AttributeNotFoundError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.ports.metadata.table.TablePassThroughRule;
import com.solrevex.operator.ports.metadata.table.TablePrecondition;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.ParameterTypeStringCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Operator that groups the rows of a table by the values of the group-by columns and aggregates the
 * aggregation columns per group, one output row per group in the order of first appearance. With a
 * column-grouping attribute, each aggregate is spread into one column per value of that attribute,
 * named function(attribute)_value; a group without rows of a value gets a missing value there.
 */
public class PivotOperator extends Operator {

    /**
     * doWork reads these keys; each entry of the aggregation list holds the attribute at index 0
     * and the function name at index 1.
     */
    public static final String PARAMETER_GROUP_BY_ATTRIBUTES = "group_by_attributes";
    public static final String PARAMETER_COLUMN_GROUPING_ATTRIBUTE = "column_grouping_attribute";
    public static final String PARAMETER_AGGREGATION_ATTRIBUTES = "aggregation_attributes";
    public static final String PARAMETER_AGGREGATION_ATTRIBUTE = "aggregation_attribute";
    public static final String PARAMETER_AGGREGATION_FUNCTION = "aggregation_function";

    /** Up to this version the mode and least functions aggregate as before (see AggregationSelector). */
    public static final OperatorVersion MODE_LEAST_IMPROVEMENT = new OperatorVersion(9, 7, 0);

    /**
     * The pivot result goes out on the first output port, which callers read by index 0; the input
     * passes through on "original".
     */
    private final InputPort tableInput = getInputPorts().createPort("example set input");
    private final OutputPort tableOutput = getOutputPorts().createPort("example set output");
    private final OutputPort originalOutput = getOutputPorts().createPort("original");

    public PivotOperator(OperatorDescription description) {
        super(description);
        tableInput.addPrecondition(new TablePrecondition(tableInput));
        // Only the original output gets a pass-through rule, with metadata equal to the input's.
        getTransformer().addRule(new TablePassThroughRule(tableInput, originalOutput, SetRelation.EQUAL));
    }

    @Override
    public void doWork() throws OperatorException {
        IOTable ioTable = tableInput.getData(IOTable.class);
        Table table = ioTable.getTable();

        List<String> groupBy = new ArrayList<>();
        String groupByParameter = getParameterAsString(PARAMETER_GROUP_BY_ATTRIBUTES);
        // The regex escapes | because a bare | means alternation; "region|product" gives two
        // labels, and empty pieces such as the middle of "a||b" are skipped. With no labels every
        // row gets the same empty key, so a non-empty table yields one group.
        for (String label : groupByParameter == null ? new String[0] : groupByParameter.split("\\|")) {
            if (!label.isEmpty()) {
                groupBy.add(checkColumn(table, PARAMETER_GROUP_BY_ATTRIBUTES, label));
            }
        }
        String columnGrouping = getParameterAsString(PARAMETER_COLUMN_GROUPING_ATTRIBUTE);
        boolean spread = columnGrouping != null && !columnGrouping.isEmpty();
        if (spread) {
            // Called only for its check; the label itself is used again below.
            checkColumn(table, PARAMETER_COLUMN_GROUPING_ATTRIBUTE, columnGrouping);
        }

        // rows by the values of the group-by columns, in the order of their first appearance
        List<Column> groupColumns = groupBy.stream().map(table::column).collect(Collectors.toList());
        // LinkedHashMap keeps groups in first-appearance order, and list keys compare element by
        // element, so missing values (null) form a group of their own. For region n,s,n,n this
        // gives {[n]: [0, 2, 3], [s]: [1]}.
        Map<List<Object>, List<Integer>> groups = new LinkedHashMap<>();
        for (int row = 0; row < table.height(); row++) {
            groups.computeIfAbsent(values(groupColumns, row), key -> new ArrayList<>()).add(row);
        }
        // For the example above firstRows is [0, 1], and every group-by column is read from these
        // rows.
        int[] firstRows = groups.values().stream().mapToInt(rows -> rows.get(0)).toArray();

        TableBuilder builder = Builders.newTableBuilder(groups.size());
        // Seeded with the group-by labels, so an aggregate named like a group-by column is
        // rejected by add.
        Set<String> names = new HashSet<>(groupBy);
        for (String label : groupBy) {
            builder.add(label, table.column(label).map(firstRows));
            table.getMetaData(label).forEach(data -> builder.addMetaData(label, data));
        }

        // the rows of each group that an aggregate column takes, by the suffix of its name: all rows,
        // or with a column-grouping attribute those of each of its values in the order of their first
        // appearance; rows with a missing value are left out of the spread columns
        List<Map.Entry<String, List<int[]>>> rowGroupsBySuffix = new ArrayList<>();
        if (spread) {
            Column grouping = table.column(columnGrouping);
            // Values are read once per row here so that each filter below only looks them up.
            List<Object> rowValues = IntStream.range(0, table.height()).mapToObj(row -> value(grouping, row)).collect(Collectors.toList());
            for (Object value : rowValues.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList())) {
                // For product p,p,q,q and groups [0,2,3] and [1], "_p" gets [[0],[1]] and "_q"
                // gets [[2,3],[]]. A value of 1.0 yields the suffix "_1".
                rowGroupsBySuffix.add(Map.entry("_" + format(value), rowsOfGroups(groups, row -> value.equals(rowValues.get(row)))));
            }
        } else {
            // A single entry with an empty suffix, so aggregate names carry no suffix.
            rowGroupsBySuffix.add(Map.entry("", rowsOfGroups(groups, row -> true)));
        }

        // The managers are built per use through suppliers, one manager for each aggregation
        // entry.
        Map<String, Supplier<AggregationManager>> functions = AggregationSelector.getAggregationManagers(getCompatibilityLevel());
        for (String[] aggregation : getParameterList(PARAMETER_AGGREGATION_ATTRIBUTES)) {
            String label = checkColumn(table, PARAMETER_AGGREGATION_ATTRIBUTES, aggregation[0]);
            String function = aggregation[1];
            Supplier<AggregationManager> supplier = functions.get(function);
            // A function name that is not in the selector's map ends the run before anything is
            // delivered.
            if (supplier == null) {
                throw new UserError(this, "pivot.unknown_function", function);
            }
            AggregationManager manager = supplier.get();
            Column column = table.column(label);
            if (!manager.isCompatible(column.type())) {
                throw new UserError(this, "pivot.incompatible_function", function, label, column.type());
            }
            String name = function + "(" + label + ")";
            for (Map.Entry<String, List<int[]>> rowGroups : rowGroupsBySuffix) {
                // Columns come out in list order, and for each entry the suffixes follow in
                // first-appearance order, e.g. sum(amount)_p then sum(amount)_q.
                add(builder, names, name + rowGroups.getKey(), manager.aggregate(column, rowGroups.getValue()));
            }
        }

        // Every check has already run, so both outputs are delivered only when no error was
        // thrown.
        originalOutput.deliver(ioTable);
        IOTable result = new IOTable(builder.build(null));
        // The input's annotations are carried over to the new result table.
        result.getAnnotations().addAll(ioTable.getAnnotations());
        tableOutput.deliver(result);
    }

    /**
     * Returns the label so that callers can validate and collect it in one expression.
     */
    private String checkColumn(Table table, String parameterKey, String label) throws UserError {
        if (!table.contains(label)) {
            throw new AttributeNotFoundError(this, parameterKey, label);
        }
        return label;
    }

    private void add(TableBuilder builder, Set<String> names, String name, Column column) throws UserError {
        // Set.add returns false for a name seen before, so listing amount with sum twice fails on
        // the second "sum(amount)".
        if (!names.add(name)) {
            throw new UserError(this, "duplicate_attribute", name);
        }
        builder.add(name, column);
    }

    /** The rows of each group that pass the filter, in the order of the groups. */
    private static List<int[]> rowsOfGroups(Map<List<Object>, List<Integer>> groups, IntPredicate filter) {
        List<int[]> rows = new ArrayList<>();
        // Each group's rows stay in ascending order, and a group with no passing rows gives an
        // empty array.
        groups.values().forEach(group -> rows.add(group.stream().mapToInt(Integer::intValue).filter(filter).toArray()));
        return rows;
    }

    /** The values of the columns at the row; null for a missing value. */
    private static List<Object> values(List<Column> columns, int row) {
        return columns.stream().map(column -> value(column, row)).collect(Collectors.toList());
    }

    private static Object value(Column column, int row) {
        // NaN is turned into null, so missing numeric values compare equal as keys and are dropped
        // by the nonNull filter used for spreading.
        if (column.type().category() == Column.Category.NUMERIC) {
            double value = column.getNumeric(row);
            return Double.isNaN(value) ? null : value;
        }
        return column.getObject(row);
    }

    /** Whole numbers without decimals, dates (Instant) in ISO form, texts as they are. */
    private static String format(Object value) {
        // 2.0 gives "2" and 2.5 gives "2.5"; infinities pass the rint test, hence the isInfinite
        // check, and fall through to "Infinity".
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return Long.toString(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    @Override
    public OperatorVersion[] getIncompatibleVersionChanges() {
        return new OperatorVersion[] {MODE_LEAST_IMPROVEMENT};
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        types.add(new ParameterTypeString(PARAMETER_GROUP_BY_ATTRIBUTES, "The attributes to group by, separated by |.", true));
        types.add(new ParameterTypeAttribute(PARAMETER_COLUMN_GROUPING_ATTRIBUTE,
                "The attribute whose values become columns of each aggregate.", tableInput, true));
        // The names come from the map at the current compatibility level, and its first key is the
        // default function.
        String[] functions = AggregationSelector.getAggregationManagers(getCompatibilityLevel()).keySet().toArray(new String[0]);
        ParameterType aggregations = new ParameterTypeList(PARAMETER_AGGREGATION_ATTRIBUTES, "The attributes to aggregate and their functions.",
                new ParameterTypeAttribute(PARAMETER_AGGREGATION_ATTRIBUTE, "The attribute to aggregate.", tableInput, false),
                new ParameterTypeStringCategory(PARAMETER_AGGREGATION_FUNCTION, "The aggregation function.", functions, functions[0], false));
        // The aggregation list is marked as the primary parameter.
        aggregations.setPrimary(true);
        types.add(aggregations);
        return types;
    }
}
