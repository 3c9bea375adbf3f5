/*
 * Computes a model's test-set performance once, in the constructor, and shows it as a vertical
 * stack of labels. A nominal label gets a percent accuracy plus per-class sensitivity and
 * precision lines, and any other label gets RMSE and relative error. The constructor applies the
 * model to an in-memory copy of the test data and picks a handler by label type. Each handler
 * fills the metric fields and sets mode as its last step, so an OperatorException leaves mode at
 * NO_PERFORMANCE and a generic warning appears. Afterwards the getters and updatePredictionData
 * read the stored metrics and confusion sums, and give NaN or do nothing when mode does not match.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.performance.LenientRelativeError;
import com.solrevex.operator.performance.MeasuredPerformance;
import com.solrevex.operator.performance.MultiClassificationPerformance;
import com.solrevex.operator.performance.RootMeanSquaredError;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.tools.FontTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Shows the global performance of the model on the test data.
 *
 */
class PerformancePanel extends JPanel {

	private static final long serialVersionUID = -1165779554609913107L;

	/**
	 * Records which metrics were computed; every getter and updatePredictionData checks it before
	 * reading the metric fields, so it decides which fields hold valid values.
	 */
	private static final int NO_PERFORMANCE = 0, PERFORMANCE_CLASSIFICATION = 1, PERFORMANCE_REGRESSION = 2;

	private static final Font HUMONGOUS_FONT = FontTools.getFont("Dialog", Font.BOLD, 90),
			HUGE_FONT = FontTools.getFont("Dialog", Font.BOLD, 64), LARGE_FONT = FontTools.getFont("Dialog", Font.BOLD, 32),
			SMALL_FONT = FontTools.getFont("Dialog", Font.BOLD, 16);
	private static final EmptyBorder STANDARD_LABEL_BORDER = new EmptyBorder(10, 0, 10, 0);

	/**
	 * Created empty by addClassificationPerformanceLabel and given text only by
	 * updatePredictionData; outside classification mode they stay null, which updatePredictionData
	 * avoids by checking mode first.
	 */
	private JLabel precisionLabel, recallLabel;

	private MultiClassificationPerformance classificationPerformance = null;
	/**
	 * Per-class totals of the confusion counter, filled only in addClassificationPerformanceLabel:
	 * columnSums[i] sums row i of the counter and rowSums[i] sums column i, used as the recall and
	 * precision denominators respectively.
	 */
	private double[] rowSums, columnSums;
	/**
	 * Stays NaN unless a regression evaluation completes, so getRMSE and getRelativeError report
	 * NaN in every other mode.
	 */
	private double rmse = Double.NaN;
	private double relativeError = Double.NaN;

	private int mode = NO_PERFORMANCE;

	/**
	 * Analyzes test set performance for the given model and builds the panel
	 * accordingly.
	 * 
	 */
	PerformancePanel(ExampleSet testData, Model predictionModel) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
		if (testData == null) {
			add(ChartTools.createWarningText(this,
					"<html>Accuracy can not be calculated: no test data was provided.</html>"));
		} else {
			// Without a label there is nothing to compare predictions against, so no metric is
			// attempted.
			Attribute label = testData.getAttributes().getLabel();
			if (label == null) {
				add(ChartTools.createWarningText(this,
						"<html>Accuracy can not be calculated: the provided test set does not have a label attribute.</html>"));
			} else {
				// apply the model to a materialized copy of the test data
				ExampleSet clonedTestData = MaterializeDataInMemory.materializeExampleSet(testData);
				try {
					// Both handlers read the label and the predicted label from the example set
					// returned here, not from the input set.
					ExampleSet predictionExampleSet = predictionModel.apply(clonedTestData);
					if (label.isNominal()) {
						handleClassificationProblem(predictionExampleSet);
					} else {
						handleRegressionProblem(predictionExampleSet);
					}
				} catch (OperatorException e) {
					// Handlers assign mode only after counting succeeds, so a failure partway
					// through also ends here and the generic warning is shown.
					mode = NO_PERFORMANCE;
				}
				// Only the labels for the computed mode are built; the fields belonging to the
				// other mode keep their initial values.
				if (mode == PERFORMANCE_CLASSIFICATION) {
					addClassificationPerformanceLabel();
				} else if (mode == PERFORMANCE_REGRESSION) {
					addRegressionPerformanceLabel();
				} else {
					add(ChartTools.createWarningText(this, "<html>Accuracy can not be calculated.</html>"));
				}
			}
		}
	}

	private void handleRegressionProblem(ExampleSet predictionExampleSet) throws OperatorException {
		// prepare rmse
		MeasuredPerformance rmsePC = new RootMeanSquaredError();
		// Examples whose label or prediction is NaN are skipped, so the RMSE averages only over
		// pairs where both values are known.
		rmsePC.startCounting(predictionExampleSet, false);
		for (Example example : predictionExampleSet) {
			if (!Double.isNaN(example.getLabel()) && !Double.isNaN(example.getPredictedLabel())) {
				rmsePC.countExample(example);
			}
		}
		rmse = rmsePC.getAverage();

		// prepare relative error
		MeasuredPerformance relativeErrorPC = new LenientRelativeError();
		// A second pass with the same NaN filter keeps both regression metrics computed over
		// exactly the same examples.
		relativeErrorPC.startCounting(predictionExampleSet, false);
		for (Example example : predictionExampleSet) {
			if (!Double.isNaN(example.getLabel()) && !Double.isNaN(example.getPredictedLabel())) {
				relativeErrorPC.countExample(example);
			}
		}
		relativeError = relativeErrorPC.getAverage();

		// Reached only if both averages were computed without an exception, which is what lets the
		// constructor show the regression labels.
		mode = PERFORMANCE_REGRESSION;
	}

	private void handleClassificationProblem(ExampleSet predictionExampleSet) throws OperatorException {
		// classification
		classificationPerformance = new MultiClassificationPerformance(0);
		// Same NaN filter as the regression path: an example missing either value adds nothing to
		// the confusion counter.
		classificationPerformance.startCounting(predictionExampleSet, false);
		for (Example example : predictionExampleSet) {
			if (!Double.isNaN(example.getLabel()) && !Double.isNaN(example.getPredictedLabel())) {
				classificationPerformance.countExample(example);
			}
		}
		mode = PERFORMANCE_CLASSIFICATION;
	}

	private void addClassificationPerformanceLabel() {
		double accuracy = classificationPerformance.getAverage();
		// Uses the default locale's percent format, which shows no fraction digits by default, so
		// for example 0.873 is shown as 87% in an English locale.
		String percentage = NumberFormat.getPercentInstance().format(accuracy);
		JLabel accuracyLabel = new JLabel(percentage);
		accuracyLabel.setFont(HUMONGOUS_FONT);
		accuracyLabel.setForeground(ChartTools.CONFIDENCE_COLOR);
		accuracyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(accuracyLabel);
		String[] classNames = classificationPerformance.getClassNames();
		double[][] counter = classificationPerformance.getCounter();
		rowSums = new double[classNames.length];
		columnSums = new double[classNames.length];
		// Worked example with counter {{8,2},{1,9}}: columnSums becomes {10,10} and rowSums
		// {9,11}, so class 0 gets recall 8/10 = 0.8 and precision 8/9 ≈ 0.89.
		for (int i = 0; i < classNames.length; i++) {
			for (int j = 0; j < classNames.length; j++) {
				columnSums[i] += counter[i][j];
				rowSums[i] += counter[j][i];
			}
		}
		// Left without text here; it is filled once updatePredictionData is called with a known
		// class name.
		recallLabel = new JLabel();
		recallLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		recallLabel.setBorder(STANDARD_LABEL_BORDER);
		recallLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		recallLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(recallLabel);
		precisionLabel = new JLabel();
		precisionLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		precisionLabel.setBorder(STANDARD_LABEL_BORDER);
		precisionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		precisionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(precisionLabel);
		// The glue takes the spare height so the labels stay packed at the top of the panel.
		add(Box.createVerticalGlue());
	}

	private void addRegressionPerformanceLabel() {
		String rmseString = Tools.formatIntegerIfPossible(rmse);
		JLabel rmseLabel = new JLabel(rmseString);
		// The font shrinks as the text grows so long numbers still fit: "12.5" (4 characters) gets
		// 64 pt, a 10-character string gets 32 pt, and 16 or more characters get 16 pt.
		if (rmseString.length() < 8) {
			rmseLabel.setFont(HUGE_FONT);
		} else if (rmseString.length() < 16) {
			rmseLabel.setFont(LARGE_FONT);
		} else {
			rmseLabel.setFont(SMALL_FONT);
		}
		rmseLabel.setForeground(ChartTools.CONFIDENCE_COLOR);
		rmseLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(rmseLabel);
		// rmse name label
		JLabel rmseNameLabel = new JLabel("Root Mean Squared Error (RMSE)");
		rmseNameLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		rmseNameLabel.setBorder(new EmptyBorder(10, 0, 25, 0));
		rmseNameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		rmseNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(rmseNameLabel);
		// relative error label
		JLabel relativeErrorLabel = new JLabel("Relative Error: " + Tools.formatPercent(relativeError));
		relativeErrorLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		relativeErrorLabel.setBorder(new EmptyBorder(10, 0, 0, 0));
		relativeErrorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		relativeErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(relativeErrorLabel);
		add(Box.createVerticalGlue());
	}

	double getRMSE() {
		return rmse;
	}

	double getRelativeError() {
		return relativeError;
	}

	/**
	 * Reads the average from the counter again instead of caching it; returns NaN in any mode
	 * other than classification.
	 */
	double getAccuracy() {
		if (mode == PERFORMANCE_CLASSIFICATION) {
			return classificationPerformance.getAverage();
		} else {
			return Double.NaN;
		}

	}

	double getRecall(String classToExplain) {
		return calculateConfusionMatrixBasedPerformance(classToExplain, columnSums);
	}

	double getPrecision(String classToExplain) {
		return calculateConfusionMatrixBasedPerformance(classToExplain, rowSums);
	}

	/**
	 * Shared by getRecall and getPrecision: it finds the class by exact name and divides that
	 * class's diagonal count by the chosen per-class sum. It returns NaN outside classification
	 * mode or for an unknown name. The division is done in doubles, so a zero sum yields NaN or
	 * infinity rather than an exception.
	 */
	private double calculateConfusionMatrixBasedPerformance(String classToExplain, double[] sumsForDivision) {
		if (mode == PERFORMANCE_CLASSIFICATION) {
			String[] classNames = classificationPerformance.getClassNames();
			double[][] counter = classificationPerformance.getCounter();
			int currentIndex = -1;
			for (int i = 0; i < classNames.length; i++) {
				if (classNames[i].equals(classToExplain)) {
					currentIndex = i;
					break;
				}
			}
			if (currentIndex >= 0) {
				return counter[currentIndex][currentIndex] / sumsForDivision[currentIndex];
			} else {
				return Double.NaN;
			}
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Updates the confusion matrix part of the performance label with the
	 * performance for the given class nominal value.
	 * 
	 */
	void updatePredictionData(String classToPredict) {
		// Does nothing outside classification mode or for an unknown class, leaving both labels
		// with their previous text.
		if (mode == PERFORMANCE_CLASSIFICATION) {
			String[] classNames = classificationPerformance.getClassNames();
			double[][] counter = classificationPerformance.getCounter();
			int currentIndex = -1;
			for (int i = 0; i < classNames.length; i++) {
				if (classNames[i].equals(classToPredict)) {
					currentIndex = i;
					break;
				}
			}
			if (currentIndex >= 0) {
				String highlightColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);
				// Same ratio as getRecall; unlike that getter, a NaN result is shown as 0% below.
				double recall = counter[currentIndex][currentIndex] / columnSums[currentIndex];
				String recallString;
				if (Double.isNaN(recall)) {
					recallString = Tools.formatPercent(0.0d);
				} else {
					recallString = Tools.formatPercent(recall);
				}
				// JLabel renders this HTML text, centring the line and showing the class name in
				// bold in the highlight colour.
				recallLabel.setText("<html><div style='text-align: center'>Sensitivity for <b><font color='"
						+ highlightColorHex + "'>" + classToPredict + "</font></b>: " + recallString + "</div></html>");
				// Same ratio as getPrecision, dividing by the column total of the counter.
				double precision = counter[currentIndex][currentIndex] / rowSums[currentIndex];
				String precisionString;
				if (Double.isNaN(precision)) {
					precisionString = Tools.formatPercent(0.0d);
				} else {
					precisionString = Tools.formatPercent(precision);
				}
				precisionLabel.setText("<html><div style='text-align: center'>Precision for <b><font color='"
						+ highlightColorHex + "'>" + classToPredict + "</font></b>: " + precisionString + "</div></html>");
			}
		}
	}

}
