/*
 * Stand-in for the absent host program: the area under the ROC curve of a binominal prediction,
 * with the curve itself (one ROCData per counting).
 */
package com.solrevex.operator.performance;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.UserError;
import com.solrevex.tools.math.ROCData;
import com.solrevex.tools.math.ROCPoint;

/**
 * Computes the area under the ROC curve for a two-class label and keeps that curve. The
 * useExampleWeights argument is ignored, so every example counts once, unlike the host program's
 * criterion, which can weight examples.
 */
public class AreaUnderCurve extends MeasuredPerformance {

	private static final long serialVersionUID = 1L;

	private final List<double[]> confidencesAndLabels = new ArrayList<>();
	private final List<ROCData> rocData = new ArrayList<>();
	private transient Attribute label;
	private transient String positiveClass;
	private double auc = Double.NaN;

	public AreaUnderCurve() {
		super("AUC");
	}

	/** The positive class is the label's second value. */
	@Override
	public void startCounting(ExampleSet exampleSet, boolean useExampleWeights) throws UserError {
		label = exampleSet.getAttributes().getLabel();
		if (label == null || !label.isNominal() || label.getMapping().size() != 2) {
			throw new UserError(null, "binominal_label_needed");
		}
		positiveClass = label.getMapping().getPositiveString();
		confidencesAndLabels.clear();
		auc = Double.NaN;
	}

	@Override
	public void countExample(Example example) {
		double actual = example.getValue(label);
		if (!Double.isNaN(actual)) {
			boolean positive = positiveClass.equals(label.getMapping().mapIndex((int) actual));
			confidencesAndLabels.add(new double[] { example.getConfidence(positiveClass), positive ? 1 : 0 });
		}
		auc = Double.NaN;
	}

	/** Builds the curve from the counted examples by falling confidence, ties as one step. */
	private void computeCurve() {
		List<double[]> sorted = new ArrayList<>(confidencesAndLabels);
		sorted.sort((a, b) -> Double.compare(b[0], a[0]));
		double positives = 0;
		for (double[] entry : sorted) {
			positives += entry[1];
		}
		double negatives = sorted.size() - positives;
		ROCData data = new ROCData();
		data.setTotalPositives(positives);
		data.setTotalNegatives(negatives);
		data.addPoint(new ROCPoint(0, 0, 1));
		double tp = 0;
		double fp = 0;
		double area = 0;
		for (int i = 0; i < sorted.size(); i++) {
			tp += sorted.get(i)[1];
			fp += 1 - sorted.get(i)[1];
			if (i + 1 == sorted.size() || sorted.get(i + 1)[0] != sorted.get(i)[0]) {
				ROCPoint last = data.getPoint(data.getNumberOfPoints() - 1);
				area += (fp - last.getFalsePositives()) * (tp + last.getTruePositives()) / 2;
				data.addPoint(new ROCPoint(fp, tp, sorted.get(i)[0]));
			}
		}
		auc = positives == 0 || negatives == 0 ? Double.NaN : area / (positives * negatives);
		rocData.clear();
		rocData.add(data);
	}

	@Override
	public double getAverage() {
		if (Double.isNaN(auc) && !confidencesAndLabels.isEmpty()) {
			computeCurve();
		}
		return auc;
	}

	public List<ROCData> getRocData() {
		getAverage();
		return rocData;
	}
}
