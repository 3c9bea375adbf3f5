/*
 * Stores the label column of an example set as actual outcomes for a deployment, passing the ID
 * and label attributes to the logging store, then records a usage action with the row count.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.logging.LoggingException;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.sql.SQLException;

class ActualsDefinition {

	private Deployment deployment;
	private ExampleSet exampleSet;
	private SelectedColumn idColumn;
	private SelectedColumn labelColumn;

	ActualsDefinition(Deployment deployment, ExampleSet exampleSet, SelectedColumn idColumn, SelectedColumn labelColumn) {
		this.deployment = deployment;
		this.exampleSet = exampleSet;
		this.idColumn = idColumn;
		this.labelColumn = labelColumn;
	}

	void defineActuals() throws LoggingException, SQLException {
		// Both columns are looked up by attribute name; logging and SQL exceptions propagate, so
		// the usage entry is recorded only after the store call returns normally.
		MDMLogging.getInstance().storeActualOutcomes(deployment, exampleSet, exampleSet.getAttributes().get(idColumn.getAttributeName()),
				exampleSet.getAttributes().get(labelColumn.getAttributeName()));
		UsageStatistics.logModelOpsAction(UsageStatistics.DEFINE_ACTUALS,
				Integer.toString(exampleSet.size()));
	}

	
}
