package com.solrevex.extension.modelsimulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.ports.Port;

import java.awt.event.ActionEvent;

/**
 * Action class to start Auto Model from a port
 *
 */
public class StartAutoModelPortAction extends ResourceAction {

	private static final long serialVersionUID = 3207814144159908133L;

	/**
	 * The port is kept rather than its data, so the data is read when the action is clicked.
	 */
	private Port port;

	/**
	 * the constructor
	 * 
	 * @param port
	 *            the port whose data is opened in Auto Model
	 */
	StartAutoModelPortAction(Port port) {
		super("port_auto_model");
		this.port = port;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// Null data means nothing opens and no usage statistic is logged.
		ExampleSet exampleSet = port.getDataAsOrNull(ExampleSet.class);
		if (exampleSet != null) {
			StartAutoModelResultsAction.openDataInAutoModel(exampleSet);
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_PORT_ACTION);
		}
	}
}
