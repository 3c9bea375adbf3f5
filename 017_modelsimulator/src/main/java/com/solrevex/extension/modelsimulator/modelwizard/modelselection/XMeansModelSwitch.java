package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Switch for the X Means Clustering Simulator.
 *
 */
public class XMeansModelSwitch extends SimpleModelSwitch {

	private static final long serialVersionUID = 4323572884051962859L;

	private JLabel xMeansClusteringMaxNoClustersLabel;
	private JSpinner xMeansClusteringMaxNoClustersSpinner;

	/**
	 * Creates a new switch instance.
	 *
	 */
	XMeansModelSwitch(SwitchComponent dateSwitch, TextHandlingSwitch textSwitch, ModelSelectionStep owner) {
		// The model type, display name and key identify this simulator to the base switch.
		super(ModelWizardProcessModel.ModelType.CLUSTERING_X_MEANS, "x-Means Clustering", "clustering_xmeans", 50000, 2000, dateSwitch, textSwitch, owner);
		initGUI();
	}

	/**
	 * Adds the additional GUI elements for this simulator.
	 *
	 */
	private void initGUI() {
		xMeansClusteringMaxNoClustersLabel = new JLabel("Maximal Number of Clusters: ");
		// Defaults to 20 clusters, allows 2 to 100, and steps by 1.
		xMeansClusteringMaxNoClustersSpinner = new JSpinner(new SpinnerNumberModel(20, 2, 100, 1));
		
		JPanel xMeansClusteringSettings = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xMeansClusteringSettings.setBackground(Color.WHITE);
		xMeansClusteringSettings.add(xMeansClusteringMaxNoClustersLabel);
		xMeansClusteringSettings.add(xMeansClusteringMaxNoClustersSpinner);
		// The panel is handed to the base class, which places it with the other settings.
		addSettings(xMeansClusteringSettings);
	}

	/**
	 * Enables or disables the additional GUI elements depending on the selection.
	 *
	 */
	@Override
	protected void selectionChanged(boolean selected) {
		// The base class updates its own controls first. The cluster setting then follows the same
		// selected flag.
		super.selectionChanged(selected);
		
		xMeansClusteringMaxNoClustersLabel.setEnabled(selected);
		xMeansClusteringMaxNoClustersSpinner.setEnabled(selected);
	}
	
	/**
	 * Initializes the selection state based on the properties of the data.
	 *
	 */
	@Override
	public void initializeSelectionState(ModelWizardProcessModel processModel) {
		super.initializeSelectionState(processModel);
		
		// The spinner is reset to 20 on every initialization, so a value chosen for earlier data
		// does not carry over.
		xMeansClusteringMaxNoClustersSpinner.setValue(20);
	}

	/**
	 * Returns the parameters that are set for this switch.
	 *
	 * @return the parameter set for this switch
	 */
	@Override
	public Map<String, String> getParameters() {
		Map<String, String> parameters = new HashMap<>();
		// A new map is built on each call. The spinner value becomes a string, for example 20
		// becomes "20".
		parameters.put("max segments", xMeansClusteringMaxNoClustersSpinner.getValue() + "");
		return parameters;
	}
}
