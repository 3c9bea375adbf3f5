package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.PassThroughRule;

/**
 * An operator that calculates and outputs the statistics used within different operators in the category
 * Cleansing.
 *
 */
@LicenseLevel(productId = "solrevex-.+", i18nKey = "auto_model", precedence = 30)
public class StatisticsOperator extends Operator {

	/** The name {@link InputPort} used to provide an example set */
	public final static String DATA_INPUT_PORT_NAME = "example set";

	/** The name {@link OutputPort} used to provide the statistics calculated from a given example set */
	public final static String STATISTICS_OUTPUT_PORT_NAME = "statistics";

	/** The name {@link OutputPort} used to provide the example set that was passed in */
	public final static String DATA_OUTPUT_PORT_NAME = "example set";

	/**
	 * Input and output ports share the name "example set". They live in separate port collections,
	 * so the names do not clash.
	 */
	private InputPort dataInputPort = getInputPorts().createPort(DATA_INPUT_PORT_NAME, ExampleSet.class);
	private OutputPort statisticsOutputPort = getOutputPorts().createPort(STATISTICS_OUTPUT_PORT_NAME);
	private OutputPort dataOutputPort = getOutputPorts().createPort(DATA_OUTPUT_PORT_NAME);

	static {
		// Runs once when the class is loaded, before any operator instance exists.
		PluginInitModelSimulator.verifyInstallation();
	}

	/**
	 * The standard constructor of the operator.
	 * 
	 * @param description
	 *            the description object describing all ports
	 */
	public StatisticsOperator(OperatorDescription description) {
		super(description);
		// Statistics metadata is offered only when the input carries example set metadata.
		// Otherwise the port gets null, so downstream operators see no known output type.
		getTransformer().addRule(() -> {
			MetaData input = dataInputPort.getMetaData();
			if (input instanceof ExampleSetMetaData) {
				MetaData metaData = new MetaData(StatisticsIOObject.class);
				metaData.addToHistory(statisticsOutputPort);
				statisticsOutputPort.deliverMD(metaData);
			} else {
				statisticsOutputPort.deliverMD(null);
			}

		});
		getTransformer().addRule(new PassThroughRule(dataInputPort, dataOutputPort, true));
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet data = dataInputPort.getData(ExampleSet.class);
		// StatisticsOperator builds its statistics with true, while TargetEncoding builds them
		// with false.
		PreparationStatistics statistics = new PreparationStatistics(true);
		statistics.updateStatistics(data);
		statisticsOutputPort.deliver(new StatisticsIOObject(statistics));
		// The input example set is passed on after the statistics have been computed from it.
		dataOutputPort.deliver(data);
	}

}
