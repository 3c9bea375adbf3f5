package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.AbstractPrecondition;
import com.solrevex.operator.ports.metadata.CompatibilityLevel;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.InputMissingMetaDataError;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.MetaDataInfo;

/**
 * The precondition for an ExampleSet containing the cluster column.
 *
 */
public class ClusteredDataPrecondition extends AbstractPrecondition {

    /**
     * The constructor
     * @param inputPort the port to check
     */
    public ClusteredDataPrecondition(InputPort inputPort) {
        super(inputPort);
    }

    /**
     * Check the metadata for the required special column
     *
     * @param metaData the meta data
     */
    @Override
    public void check(MetaData metaData) {
        InputPort inputPort = getInputPort();
        if (metaData == null) {
            // No metadata at all is reported as a missing ExampleSet input rather than as a
            // missing cluster column.
            inputPort.addError(new InputMissingMetaDataError(inputPort, ExampleSet.class, null));
        } else if (metaData instanceof ExampleSetMetaData) {
            ExampleSetMetaData emd = (ExampleSetMetaData) metaData;

            MetaDataInfo has = emd.hasSpecial(Attributes.CLUSTER_NAME);
            // Only NO and UNKNOWN are handled; YES falls through the switch and adds nothing.
            switch (has) {
                case NO:
                    // A column known to be absent is a hard error.
                    createError(ProcessSetupError.Severity.ERROR, "special_missing", new Object[] { Attributes.CLUSTER_NAME });
                    break;
                case UNKNOWN:
                    // UNKNOWN only warns, because the cluster column may still exist at run time.
                    createError(ProcessSetupError.Severity.WARNING, "special_unknown", new Object[] { Attributes.CLUSTER_NAME });
                    break;
            }

        }
    }

    /**
     * Assume satisfied by delivering empty example set meta data to the port
     */
    @Override
    public void assumeSatisfied() {
        // Empty example set metadata lets downstream checks continue as if valid data had arrived.
        getInputPort().receiveMD(new ExampleSetMetaData());
    }

    /**
     * The description of this precondition
     * @return the description
     */
    @Override
    public String getDescription() {
        return "<em>expects:</em> ExampleSet";
    }

    /**
     * Simple check for compatibility with an example set
     * @param input the input
     * @param level the compatibility level
     * @return true if the input is an example set
     */
    @Override
    public boolean isCompatible(MetaData input, CompatibilityLevel level) {
        // The compatibility level is ignored; any ExampleSet subtype matches and null never does.
        return null != input && ExampleSet.class.isAssignableFrom(input.getObjectClass());
    }

    /**
     * Return a new ExampleSetMetaData instance
     * @return a representative meta data
     */
    @Override
    public MetaData getExpectedMetaData() {
        return new ExampleSetMetaData();
    }
}
