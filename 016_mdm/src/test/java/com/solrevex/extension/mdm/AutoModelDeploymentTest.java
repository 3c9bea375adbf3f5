/*
 * Stores a 10-row churn data set in the fixture repository and describes it as the Auto Model
 * wizard would: data location, label, task, selected attributes and a one-operator process. It
 * then learns a model on the same rows and scores it to get an accuracy vector. Model and
 * performance travel together in one IOContainer inside DeploymentComponents, which
 * ModelGeneratorAutoModel hands to a new deployment. The assertions read back what the deployment
 * made of that hand-over: model class, status, stored production model, error and input data.
 */
package com.solrevex.extension.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.gui.deployment.custom.MdmFixture;
import com.solrevex.extension.modelsimulator.modelwizard.DeploymentComponents;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.performance.MultiClassificationPerformance;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.repository.RepositoryManager;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An Auto Model result (its model, performance and process) deployed as the 017 wizard hands it over. */
class AutoModelDeploymentTest {

	@BeforeAll
	static void setUp() throws Exception {
		MdmFixture.setUp();
	}

	@Test
	void deployAnAutoModelResult() throws Exception {
		ExampleSet data = MdmFixture.trainingData(6, 4);
		// The data must be stored first, because the process model below points to this same path,
		// written as an absolute location under the fixture repository.
		RepositoryManager.getInstance(null).store(data, MdmFixture.location("automodel/churn data"), null);
		ModelWizardProcessModel processModel = new ModelWizardProcessModel();
		processModel.setRepositoryLocation("//" + MdmFixture.REPOSITORY + "/automodel/churn data");
		processModel.setLabelName("churn");
		processModel.setTaskType(TaskPanel.TaskType.PREDICT);
		processModel.setAttributeSelection(Map.of("age", true, "plan", true));
		AnalyticsProcess analyticsProcess = new AnalyticsProcess("Mode", processModel, ProcessType.CLASSIFICATION,
				ModelWizardProcessModel.ModelType.CLASSIFICATION_GLM);
		analyticsProcess.setProcess(new com.solrevex.Process("<process><operator name=\"Process\" class=\"process\"><process name=\"Main\">"
				+ "<operator name=\"Retrieve Data\" class=\"retrieve\"/></process></operator></process>", null));

		com.solrevex.operator.Model model = MdmFixture.learn(data);
		// Both objects handed over carry an AMResult annotation: "Production Model" here and
		// "Performance" on the vector below.
		model.getAnnotations().setAnnotation("AMResult", "Production Model");
		// Accuracy is counted by hand over a second copy of the same rows: startCounting first,
		// then each scored example. A model that predicts the mode "no" for all 10 rows is right
		// on 6, so accuracy is 0.6.
		MultiClassificationPerformance accuracy = new MultiClassificationPerformance(MultiClassificationPerformance.ACCURACY);
		ExampleSet scored = model.apply(MdmFixture.trainingData(6, 4));
		accuracy.startCounting(scored, false);
		scored.forEach(accuracy::countExample);
		PerformanceVector performance = new PerformanceVector();
		performance.addCriterion(accuracy);
		performance.getAnnotations().setAnnotation("AMResult", "Performance");

		// false creates the location without monitoring.
		Deployment deployment = MdmFixture.createLocation("automodel/prod", false).addDeployment("churn", ProcessType.CLASSIFICATION);
		DeploymentResult result = deployment.addModel(new ModelGeneratorAutoModel("Mode", "Auto Model's mode",
				new DeploymentComponents(processModel, analyticsProcess, new IOContainer(model, performance))));
		assertTrue(result.wasSuccessful(), result.getErrorMessage());
		Model deployed = result.getModel();
		assertFalse(deployed.isCustom());
		// The model class is the first argument given to ModelGeneratorAutoModel, the same name
		// the AnalyticsProcess carries.
		assertEquals("Mode", deployed.getModelClass());
		assertEquals(Model.Status.ACTIVE, deployed.getStatus());
		assertNotNull(deployed.loadProductionModel());
		// 6 of 10 rows are "no", the mode: the error is 1 - accuracy
		assertEquals(0.4, deployed.getPreDeploymentError(), 1e-9);
		// All 10 training rows are kept as the model's input data.
		assertEquals(10, deployed.loadInputData().size());
	}
}
