/*
 * Holds a model with the statistics and test data given to its constructor, plus optional
 * prediction statistics, global weights, a class of interest and three display flags, all read and
 * set through plain accessors.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Model;
import com.solrevex.operator.ResultObjectAdapter;

/**
 * IO Object that stores the model, its statistics, the test data and display settings for the model simulator
 */
public class ModelSimulatorIOObject extends ResultObjectAdapter {


	private static final long serialVersionUID = -1626013290169328755L;
	// model
    private Model model;
    /**
     * Set only by the constructor and returned by getTrainingStatistics; kept apart from
     * predictionStatistics.
     */
    private PreparationStatistics statistics;
    private ExampleSet testData;
    /**
     * Stays null until setPredictionStatistics is called.
     */
    private PreparationStatistics predictionStatistics;
    /**
     * The three display flags start as true, so each view is shown unless a caller switches it
     * off.
     */
    private boolean showPanelHeaders = true;
    private boolean showTestDataResults = true;
    private boolean showInterpretation = true;
    /**
     * Both stay null until their setters run, so their getters return null before that.
     */
    private AttributeWeights globalWeights = null;
    private String classOfInterest = null;
    

    /**
     * No argument is checked or copied; the instance keeps these references as given.
     */
    public ModelSimulatorIOObject(Model model, PreparationStatistics statistics, ExampleSet testData) {
        this.model = model;
        this.statistics = statistics;
        this.testData = testData;
    }


    public Model getModel() {
        return model;
    }

    /**
     * Returns the statistics passed to the constructor.
     */
    public PreparationStatistics getTrainingStatistics() { return statistics;}
    
    public void setPredictionStatistics(PreparationStatistics predictionStatistics) {
		this.predictionStatistics = predictionStatistics;
	}
    public PreparationStatistics getPredictionStatistics() {
		return predictionStatistics;
	}
    public ExampleSet getTestData() { return testData; }
    
    public AttributeWeights getGlobalWeights() { return this.globalWeights; }
    
    public void setGlobalWeights(AttributeWeights globalWeights) { this.globalWeights = globalWeights; }

   
    public void setShowTestDataResults(boolean showTestDataResults) {
        this.showTestDataResults = showTestDataResults;
    }

    
    public boolean showTestDataResults () {
        return showTestDataResults;
    }

    /**
     * @return the showPanelHeaders
     */
    public boolean showPanelHeaders() {
        return showPanelHeaders;
    }


    /**
     * @param showPanelHeaders the showPanelHeaders to set
     */
    public void setShowPanelHeaders(boolean showPanelHeaders) {
        this.showPanelHeaders = showPanelHeaders;
    }


    public boolean showInterpretation() {
        return showInterpretation;
    }
    
    public void setShowInterpretation(boolean showInterpretation) {
        this.showInterpretation = showInterpretation;
    }


    public void setClassOfInterest(String classOfInterest) {
        this.classOfInterest = classOfInterest;
    }
    
    public String getClassOfInterest() {
        return classOfInterest;
    }
    

    @Override
    public String toString() {
        // Reads the model's name, so a null model passed to the constructor fails here with a
        // NullPointerException.
        return "Model simulator for model: " + model.getName();
    }

}
