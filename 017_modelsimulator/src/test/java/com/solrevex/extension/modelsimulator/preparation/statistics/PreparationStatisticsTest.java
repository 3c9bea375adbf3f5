/*
 * Tests PreparationStatistics on small example sets. It checks per-column numeric statistics,
 * nominal counts, quality measures, missing counts, roles and distributions, and that updating one
 * column refreshes that column while a copy made beforehand keeps its old values. It also checks
 * that the simulator's prediction row is drawn from the stored statistics, and that
 * MatchCalculator scores weakly overlapping distributions low.
 */
package com.solrevex.extension.modelsimulator.preparation.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler.Type;
import com.solrevex.extension.modelsimulator.simulator.ModelSimulatorRenderer;
import com.solrevex.tools.Ontology;

import java.util.List;
import java.util.Map;

import org.jfree.data.statistics.HistogramDataset;
import org.junit.jupiter.api.Test;

/** The statistics of a data set, and their update after a change of one column. */
class PreparationStatisticsTest {

	/**
	 * Five rows where x is missing only in the last row and color is null only there. Wherever x
	 * is present, y is exactly twice x.
	 */
	private static ExampleSet data() {
		return TestData.exampleSet(
				"x", new double[] { 1, 2, 3, 4, Double.NaN },
				"id", new String[] { "a", "b", "c", "d", "e" },
				"color", new String[] { "red", "red", "blue", "red", null },
				"label:y", new double[] { 2, 4, 6, 8, 10 });
	}

	@Test
	void statisticsOfADataSet() {
		ExampleSet data = data();
		// The tests that read correlations build with true; the no-argument instance in the update
		// test expects a NaN correlation.
		PreparationStatistics statistics = new PreparationStatistics(true);
		statistics.updateStatistics(data);

		Map<Type, Double> x = statistics.getNumericalStatisticsHandler().getStatistics("x");
		assertEquals(1, x.get(Type.MIN));
		assertEquals(4, x.get(Type.MAX));
		// The mean covers only the four present values: 10 / 4 = 2.5.
		assertEquals(2.5, x.get(Type.AVG));
		// The squared deviations 2.25, 0.25, 0.25 and 2.25 sum to 5, and dividing by n - 1 = 3
		// gives the sample deviation.
		assertEquals(Math.sqrt(5.0 / 3), x.get(Type.STD_DEV), 1e-12);

		NominalValueCountHandler counts = statistics.getNominalValueCountHandler();
		assertEquals(Map.of("red", 3, "blue", 1), counts.getValueCounts("color"));
		assertEquals("red", counts.getMode("color"));
		assertEquals("blue", counts.getLeast("color"));
		assertEquals(4, counts.getNonMissingSize("color"));

		QualityMeasurementsHandler quality = statistics.getQualityMeasurementsHandler();
		assertEquals(1.0, quality.getIDNess("id"));
		// Three of the four non-null colors are red, so 3 / 4.
		assertEquals(0.75, quality.getStability("color"));
		// The missing share counts all five rows: 1 / 5.
		assertEquals(0.2, quality.getMissing("x"));
		assertEquals(Double.NaN, quality.getIDNess("x"), "ID-ness is for nominal and integer columns only");
		assertEquals(1.0, quality.getCorrelation("x"), 1e-12, "x is the label halved");
		assertEquals(1, statistics.getMissingHandler().getMissing("x"));
		assertEquals(Map.of("y", "label"), statistics.getKnownRoles());

		HistogramDataset histogram = statistics.getDistributionHandler().getNumericalDistribution("x");
		// Summing the bin heights of series 0 recovers how many values were binned, so the missing
		// row must be left out.
		double total = 0;
		for (int bin = 0; bin < histogram.getItemCount(0); bin++) {
			total += histogram.getYValue(0, bin);
		}
		assertEquals(4, total, "the non-missing values are distributed");
		assertEquals(3, statistics.getDistributionHandler().getNominalDistribution("color").getValue("color", "red").intValue());
		assertNull(statistics.getNumericalStatisticsHandler().getStatistics("color"));
	}

	@Test
	void aClassWithoutValuesLeavesTheCorrelationOfTheOthers() {
		PreparationStatistics statistics = new PreparationStatistics(true);
		// Class c appears only in the row where x is missing, yet a finite correlation is still
		// expected.
		statistics.updateStatistics(TestData.exampleSet("x", new double[] { 1, 2, 3, Double.NaN },
				"label:y", new String[] { "a", "a", "b", "c" }));
		assertEquals(0.75, statistics.getQualityMeasurementsHandler().getCorrelation("x"), 1e-12,
				"class c occurs only where x is missing");
	}

	@Test
	void aChangedColumnIsUpdatedAloneAndCopiesStayApart() {
		ExampleSet data = data();
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(data);
		// The copy is taken before the change and later must still report the old mean.
		PreparationStatistics before = new PreparationStatistics(statistics);

		Attribute x = data.getAttributes().get("x");
		for (Example example : data) {
			// This also overwrites the NaN row, which is why the missing count drops to 0 and
			// stability becomes 1.
			example.setValue(x, 10);
		}
		// Only x is passed, so this is the single-column update path.
		statistics.updateStatistics(data, x);

		assertEquals(10, statistics.getNumericalStatisticsHandler().getStatistics("x").get(Type.AVG));
		assertEquals(1.0, statistics.getQualityMeasurementsHandler().getStability("x"));
		assertEquals(0, statistics.getMissingHandler().getMissing("x"));
		assertEquals(2.5, before.getNumericalStatisticsHandler().getStatistics("x").get(Type.AVG));
		assertTrue(Double.isNaN(statistics.getQualityMeasurementsHandler().getCorrelation("x")),
				"correlations are computed only when asked for");
	}

	@Test
	void theSimulatorsInputRowTakesTheFirstDateOfADateColumn() {
		Attribute day = AttributeFactory.createAttribute("day", Ontology.DATE);
		Attribute x = AttributeFactory.createAttribute("x", Ontology.REAL);
		ExampleSetBuilder builder = ExampleSets.from(List.of(day, x));
		// 86,400,000 ms is one day after epoch 0, so this row holds the later date.
		builder.addRow(new double[] { 86_400_000, 1 });
		builder.addRow(new double[] { 0, 3 });
		PreparationStatistics statistics = new PreparationStatistics();
		statistics.updateStatistics(builder.build());

		ExampleSet row = ModelSimulatorRenderer.createPredictionData(statistics);
		// The earlier date, 0, is expected even though it sits in the second row. x is expected to
		// be 2, the mean of 1 and 3.
		assertEquals(0, row.getExample(0).getValue(row.getAttributes().get("day")));
		assertEquals(2, row.getExample(0).getValue(row.getAttributes().get("x")));
	}

	@Test
	void distributionsThatOverlapLittleMatchLittle() {
		// By its message, this compares a narrow normal curve against a much wider one centered at
		// the same point.
		assertTrue(MatchCalculator.calculateNumericalMatch(0, 1, 0, 100) < 0.1, "a narrow normal curve inside a wide one");

		Attribute[] days = new Attribute[2];
		PreparationStatistics[] statistics = new PreparationStatistics[2];
		for (int set = 0; set < 2; set++) {
			days[set] = AttributeFactory.createAttribute("day", Ontology.DATE);
			ExampleSetBuilder builder = ExampleSets.from(List.of(days[set]));
			for (int day = 0; day < 10; day++) {
				// Set 0 holds days 0 to 9 and set 1 holds days 8 to 17, so only days 8 and 9 are
				// shared.
				builder.addRow(new double[] { (day + 8 * set) * 86_400_000.0 });
			}
			statistics[set] = new PreparationStatistics();
			statistics[set].updateStatistics(builder.build());
		}
		assertTrue(MatchCalculator.calculateMatch(days[0], days[1], statistics[0], statistics[1]) < 0.1,
				"days 0 to 9 against days 8 to 17");
	}
}
