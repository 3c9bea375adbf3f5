/*
 * Builds a lift chart from 20 scored rows and reads its two category datasets. One holds the
 * cumulative share of the target class and the other the share within each bin, over ten bins of
 * two rows each.
 */
package com.solrevex.extension.modelsimulator.operator.lift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

/** The cumulative gains of the lift chart. */
class LiftChartTest {

	@Test
	void theChartShowsTheCumulativeShareOfTheTargetClassByConfidence() {
		double[] confidences = new double[20];
		String[] labels = new String[20];
		// Confidences fall from 1 to 0.05 in steps of 0.05; rows 0 to 3 and row 10 are "yes", 5 of
		// 20.
		for (int i = 0; i < 20; i++) {
			confidences[i] = 1 - i / 20.0;
			labels[i] = i < 4 || i == 10 ? "yes" : "no";
		}
		ExampleSet scored = TestData.exampleSet("confidence(yes)", confidences, "label:label", labels);

		LiftChart chart = new LiftChart(scored, "yes");

		CategoryDataset[] datasets = datasets(chart);
		// Bin 0 holds rows 0 and 1, both "yes": 2 of 5 found, 0.4, and a bar of 1. Bin 5 holds
		// rows 10 and 11: one "yes", a cumulative 5/5 and a bar of 0.5.
		double[] cumulative = { 0.4, 0.8, 0.8, 0.8, 0.8, 1, 1, 1, 1, 1 };
		double[] bars = { 1, 1, 0, 0, 0, 0.5, 0, 0, 0, 0 };
		for (int bin = 0; bin < 10; bin++) {
			assertEquals(cumulative[bin], datasets[0].getValue(0, bin).doubleValue(), 1e-12, "cumulative, bin " + bin);
			assertEquals(bars[bin], datasets[1].getValue(0, bin).doubleValue(), 1e-12, "bar, bin " + bin);
		}
		assertEquals("10%", datasets[0].getColumnKey(0));
	}

	private static CategoryDataset[] datasets(LiftChart chart) {
		// Takes the chart panel as the component's first child, with the cumulative series as
		// dataset 0 and the bars as dataset 1.
		ChartPanel panel = (ChartPanel) chart.getComponent(0);
		return new CategoryDataset[] { panel.getChart().getCategoryPlot().getDataset(0), panel.getChart().getCategoryPlot().getDataset(1) };
	}
}
