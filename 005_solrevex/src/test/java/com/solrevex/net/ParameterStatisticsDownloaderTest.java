package com.solrevex.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.gui.NumericalRecommendationPanel;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParameterStatisticsDownloaderTest {

	private static final String Z_SCORE = "time_series.z_score_peak_detection";

	@BeforeAll
	static void startService() {
		LocalRecommenderService.start();
	}

	/** What initFinalChecks downloads, behind the plug-in's integrity check. */
	@Test
	void downloadsTheValueSharesOfEachKnownParameterByItsType() throws Exception {
		Map<OperatorParameter, Map<String, Double>> statistics = ParameterStatisticsDownloader.INSTANCE.getParameterStatistics();

		// an unknown operator and a parameter its operator lacks are left out
		OperatorParameter peakTypes = new OperatorParameter(Z_SCORE, "peak_types");
		OperatorParameter heuristics = new OperatorParameter(Z_SCORE, "use_heuristics");
		OperatorParameter threshold = new OperatorParameter(Z_SCORE, "threshold");
		assertEquals(Set.of(peakTypes, heuristics, threshold), statistics.keySet());

		// a category given by its index counts for its name; "only minima" (1 of 190) is under 0.01
		assertEquals(Set.of("only maxima", "both separately"), statistics.get(peakTypes).keySet());
		assertEquals(180 / 190.0, statistics.get(peakTypes).get("only maxima"), 1e-9);

		// a boolean keeps true and false only
		assertEquals(Set.of("true", "false"), statistics.get(heuristics).keySet());
		assertEquals(150 / 189.0, statistics.get(heuristics).get("true"), 1e-9);

		// a number keeps its bin as JSON, which the numerical panel reads
		ObjectMapper mapper = new ObjectMapper();
		double shareOfThree = 0;
		for (Map.Entry<String, Double> bin : statistics.get(threshold).entrySet()) {
			assertTrue(bin.getKey().startsWith("{"), bin.getKey());
			if (NumericalRecommendationPanel.parseToBin(mapper, bin.getKey(), bin.getValue()).contains(3)) {
				shareOfThree = bin.getValue();
			}
		}
		assertEquals(180 / 189.0, shareOfThree, 1e-9);
	}
}
