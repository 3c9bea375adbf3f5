/*
 * Sorts an input table by a user-defined list of column and order pairs, delivering the sorted
 * copy on one port and the unchanged input on the original port. The sort_by parameter list feeds
 * both doWork, at run time, and getColumnNames, which the metadata precondition uses to check the
 * named columns before execution. The static block turns each Order constant into a lowercase
 * name; these names are the category choices offered for each row, and doWork maps the chosen name
 * back to its Order. Before sorting, ensureSortable rejects any column that is missing or whose
 * type cannot be sorted.
 */
package com.solrevex.extension.blending.operator.examples.sort;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.Order;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.error.AttributeNotFoundError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.ports.metadata.table.ColumnSetPrecondition;
import com.solrevex.operator.ports.metadata.table.TablePassThroughRule;
import com.solrevex.operator.ports.metadata.table.TablePrecondition;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeAttribute;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeStringCategory;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.belt.BeltTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Operator that performs sorting on the basis of the specified columns and {@link Order}s.
 */
public class MultiSorting extends Operator {

    /**
     * Key of the column entry inside each sort_by row; it is also passed to AttributeNotFoundError
     * so the error refers to that parameter.
     */
    public static final String PARAMETER_NAME = "attribute_name";
    public static final String PARAMETER_SORTING_ORDER = "sorting_order";

    /** Table sorting operator parameter: {@value} */
    public static final String PARAMETER_SORT_BY = "sort_by";

    /**
     * Holds the lowercase names of every Order value in Order.values() order, and its first entry
     * is the default order offered in the parameter.
     */
    public static final List<String> SORTING_ORDERS;
    /**
     * A LinkedHashMap keeps insertion order, so the derived SORTING_ORDERS list follows the
     * declaration order of Order.
     */
    private static final Map<String, Order> SORTING_ORDER_MAP = new LinkedHashMap<>();

    private final InputPort tableInput = getInputPorts().createPort("example set input");
    private final OutputPort tableOutput = getOutputPorts().createPort("example set output");
    private final OutputPort originalOutput = getOutputPorts().createPort("original");

    static {
        for (Order value : Order.values()) {
            // Lowercasing with Locale.ENGLISH keeps the keys the same under any default locale, so
            // they match the stored parameter strings.
            SORTING_ORDER_MAP.put(value.toString().toLowerCase(Locale.ENGLISH), value);
        }
        SORTING_ORDERS = Collections.unmodifiableList(new ArrayList<>(SORTING_ORDER_MAP.keySet()));
    }

    /**
     * Creates a table sorting operator from {@link OperatorDescription}.
     *
     * @param description
     *         the description
     */
    public MultiSorting(OperatorDescription description) {
        super(description);
        tableInput.addPrecondition(new TablePrecondition(tableInput));
        // Checks the columns named in sort_by against incoming metadata; the empty array adds no
        // further required columns.
        tableInput.addPrecondition(new ColumnSetPrecondition(tableInput, this::getColumnNames, new String[0]));
        getTransformer().addRule(new TablePassThroughRule(tableInput, tableOutput, SetRelation.EQUAL));
        getTransformer().addRule(new TablePassThroughRule(tableInput, originalOutput, SetRelation.EQUAL));
    }

    @Override
    public final void doWork() throws OperatorException {
        IOTable ioTable = tableInput.getData(IOTable.class);
        Table table = ioTable.getTable();

        // identify sorting order
        List<String> columns = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        // Each row is a two-element array: index 0 is the column name and index 1 is the order
        // name.
        List<String[]> list = getParameterList(PARAMETER_SORT_BY);
        for (String[] pairs : list) {
            columns.add(pairs[0]);
            // An order string that matches no key falls back to ascending instead of raising an
            // error.
            orders.add(SORTING_ORDER_MAP.getOrDefault(pairs[1], Order.ASCENDING));
        }

        // Validating first makes a missing or unsortable column fail with a user error that names
        // the column.
        ensureSortable(table, columns);

        Context context = BeltTools.getContext(this);
        // The two lists are parallel, so the order at index i applies to the column at index i.
        Table sorted = table.sort(columns, orders, context);

        IOTable result = new IOTable(sorted);
        // Copying the annotations keeps the input's annotations on the sorted result.
        result.getAnnotations().addAll(ioTable.getAnnotations());
        tableOutput.deliver(result);
        originalOutput.deliver(tableInput.getRawData());

    }

    /**
     * Ensures all sorting columns are actually present in the input table and are sortable.
     *
     * @param table
     *         the input table
     * @param columns
     *         the columns to sort by
     * @throws UserError
     *         if any column is missing or unsortable
     */
    private void ensureSortable(Table table, List<String> columns) throws UserError {
        for (String column : columns) {
            if (!table.contains(column)) {
                throw new AttributeNotFoundError(this, PARAMETER_NAME, column);
            }
            // This runs only after contains succeeded, so table.column is always called with an
            // existing name.
            if (!table.column(column).type().hasCapability(Column.Capability.SORTABLE)) {
                throw new UserError(this, "sorting.column.not_sortable", column, table.column(column).type());
            }
        }
    }

    private String[] getColumnNames() {
        List<String[]> list;
        // While metadata is checked, sort_by may still be undefined; returning an empty array
        // means the precondition then checks no columns.
        try {
            list = getParameterList(PARAMETER_SORT_BY);
        } catch (UndefinedParameterError undefinedParameterError) {
            return new String[0];
        }
        String[] names = new String[list.size()];
        int index = 0;
        for (String[] pairs : list) {
            // Only the names are needed, so the order entries are ignored here.
            names[index++] = pairs[0];
        }
        return names;
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();

        // The attribute chooser is bound to tableInput, so its choices come from the incoming
        // metadata, and the order category defaults to the first entry of SORTING_ORDERS.
        ParameterTypeList typeList = new ParameterTypeList(PARAMETER_SORT_BY,
                "This parameter defines how to sort by specifying the attributes to sort by and the associated " +
                        "sorting orders.",
                new ParameterTypeAttribute(PARAMETER_NAME, "The name of the attribute to sort by.", tableInput, false, false),
                new ParameterTypeStringCategory(PARAMETER_SORTING_ORDER, "The sorting order.",
                        SORTING_ORDERS.toArray(new String[0]), SORTING_ORDERS.get(0), false),
                false);
        // Marked primary and non-optional, so a sort_by list must be given.
        typeList.setPrimary(true);
        typeList.setOptional(false);
        types.add(typeList);
        return types;
    }
}
