/*
 * Shows a deployment's models as a ModelsTable inside a borderless scroll pane that fills the
 * panel. setDeployment passes the deployment straight to the table, which fills its rows. The view
 * holds no other state, so cleanUp has nothing to release.
 */
package com.solrevex.extension.mdm.gui.deployment.models;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.gui.deployment.ViewComponent;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The view presenting all the models in a deployment.
 * 
 *
 */
public class ModelsView extends JPanel implements ViewComponent {

	private static final long serialVersionUID = 1087591994084404404L;
	
	private ModelsTable modelsTable;
	
	public ModelsView() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		
		modelsTable = new ModelsTable();
		ExtendedJScrollPane tablePane = new ExtendedJScrollPane(modelsTable);
		tablePane.setBorder(null);
		add(tablePane, BorderLayout.CENTER);
		
	}

	@Override
	public void setDeployment(Deployment deployment) {
		// All loading and display of the models happens in the table itself.
		modelsTable.setDeployment(deployment);
	}


	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
		// nothing to do
	}

}
