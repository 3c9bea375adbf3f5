package com.solrevex.extension.blending.operator.attributes;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.table.Table;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.ports.metadata.table.TableMetaData;
import com.solrevex.operator.ports.metadata.table.TablePassThroughRule;
import com.solrevex.operator.ports.metadata.table.TablePrecondition;
import com.solrevex.operator.tools.TableSubsetSelector;
import com.solrevex.parameter.ParameterType;

import java.util.List;

/**
 * Operator that performs attribute subset selection based on role and type. The selection of the attributes and the
 * resulting {@link IOTable} are calculated by {@link TableSubsetSelector}. This operator allows to choose whether regular
 * or special attributes gets selected.
 */
public class SelectAttributes extends Operator {

    /**
     * The ports are created in field initializers because the subset selector below needs
     * tableInput to exist before the constructor body runs.
     */
    private final InputPort tableInput = getInputPorts().createPort("example set input");
    private final OutputPort tableOutput = getOutputPorts().createPort("example set output");
    private final OutputPort originalOutput = getOutputPorts().createPort("original");
    private final TableSubsetSelector subsetSelector = new TableSubsetSelector(this, tableInput);

    public SelectAttributes(OperatorDescription description) {
        super(description);
        tableInput.addPrecondition(new TablePrecondition(tableInput));
        getTransformer().addRule(new TablePassThroughRule(tableInput, originalOutput, SetRelation.EQUAL));
        getTransformer().addRule(new TablePassThroughRule(tableInput, tableOutput, SetRelation.EQUAL) {
            @Override
            public TableMetaData modifyTableMetaData(TableMetaData metaData) {
                // Output meta data comes from the same selector and flag that doWork uses, so the
                // predicted columns match the delivered table.
                return subsetSelector.getMetaDataSubset(metaData, true);
            }
        });
    }

    @Override
    public void doWork() throws OperatorException {
        IOTable ioTable = tableInput.getData(IOTable.class);
        Table result = subsetSelector.getSubset(ioTable.getTable(), true);
        // The untouched input is passed on as "original", separately from the reduced copy.
        originalOutput.deliver(ioTable);
        IOTable newIOTable = new IOTable(result);
        // A new IOTable is built around the subset table, so the input's annotations are copied
        // over explicitly.
        newIOTable.getAnnotations().addAll(ioTable.getAnnotations());
        tableOutput.deliver(newIOTable);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        // The selector's parameters are appended after the base operator parameters.
        types.addAll(subsetSelector.getParameterTypes());
        return types;
    }
}
