/*
 * Tests RecommendationModel against a local recommender service whose answers give the confidences
 * asserted here. activatedModel and awaitAnswer are public so RecommenderGuiTest can reuse them.
 * awaitAnswer adds its observer before running the action, so an answer that arrives quickly is
 * not missed. Tests that stop the service or post usage to it restart or start it again in a
 * finally block.
 */
package com.solrevex.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.Process;
import com.solrevex.net.LocalRecommenderService;
import com.solrevex.operator.Operator;
import com.solrevex.tools.OperatorService;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class RecommendationModelTest {

	static final String Z_SCORE = "time_series.z_score_peak_detection";
	static final String INTEGRATION = "time_series.integration";
	static final String NORMALIZATION = "time_series.normalization";
	static final String LAG_SERIES = "time_series.lag_series";

	@BeforeAll
	static void startService() {
		LocalRecommenderService.start();
	}

	/** A model as initGui sets it up for a user who has activated recommendations. */
	public static RecommendationModel activatedModel() {
		RecommendationModel model = new RecommendationModel();
		model.setInitialized(true);
		// Neither setter fetches anything, so no answer is pending when a test begins.
		model.setEnabled(true);
		return model;
	}

	/** Runs the action and waits until the model has told its observers of an answer. */
	public static void awaitAnswer(RecommendationModel model, Runnable action) throws InterruptedException {
		CountDownLatch answered = new CountDownLatch(1);
		// Any notification counts down; the actions passed in do not change the flags, so only the
		// fetch's answer triggers it.
		Observer observer = (observable, argument) -> answered.countDown();
		model.addObserver(observer);
		action.run();
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		model.deleteObserver(observer);
	}

	static Operator add(Process process, String key) throws Exception {
		Operator operator = OperatorService.createOperator(key);
		process.getRootOperator().getSubprocess(0).addOperator(operator);
		return operator;
	}

	private static void assertRecommended(RecommendationModel model, String key, double absolute, double relative, int index) {
		OperatorRecommendation recommendation = model.getOperatorRecommendations().get(index);
		assertEquals(key, recommendation.getOperator().getOperatorDescription().getKey());
		assertEquals(absolute, recommendation.getAbsoluteConfidence(), 1e-9);
		assertEquals(relative, recommendation.getRelativeConfidence(), 1e-9);
	}

	@Test
	void recommendsFirstOperatorsForAnEmptyProcessAndFollowersOfTheLastOrSelectedOperator() throws Exception {
		RecommendationModel model = activatedModel();
		Process process = new Process();
		awaitAnswer(model, () -> model.getProcessEditor().processChanged(process));
		assertEquals(2, model.getOperatorRecommendations().size());
		// Worked example: relative = confidence / best, so 181/190 ÷ 181/190 = 1 and 9/190 ÷
		// 181/190 = 9/181.
		assertRecommended(model, Z_SCORE, 181 / 190.0, 1, 0);
		assertRecommended(model, INTEGRATION, 9 / 190.0, 9 / 181.0, 1);

		Operator integration = add(process, INTEGRATION);
		add(process, Z_SCORE);
		// Z_SCORE was added last, so it is the predecessor asked about; 1/181 ÷ 180/181 gives the
		// relative 1/180.
		awaitAnswer(model, () -> model.getProcessEditor().processChanged(process));
		assertRecommended(model, NORMALIZATION, 180 / 181.0, 1, 0);
		assertRecommended(model, LAG_SERIES, 1 / 181.0, 1 / 180.0, 1);

		// A selected operator becomes the predecessor in place of the last one.
		awaitAnswer(model, () -> model.getProcessEditor().setSelection(List.of(integration)));
		assertEquals(1, model.getOperatorRecommendations().size());
		assertRecommended(model, Z_SCORE, 1, 1, 0);
		assertTrue(model.isConnected());
	}

	@Test
	void anEditedProcessIsReportedOnlyOnceActivatedAndItsOrderRecommendedAfterwards() throws Exception {
		Process process = new Process();
		Operator lagSeries = add(process, LAG_SERIES);
		add(process, INTEGRATION);
		// A model neither enabled nor initialized drops the update, so nothing is reported.
		new RecommendationModel().getProcessEditor().processUpdated(process);
		RecommendationModel model = activatedModel();
		try {
			awaitAnswer(model, () -> model.getProcessEditor().setSelection(List.of(lagSeries)));
			// The service knows no follower of LAG_SERIES yet.
			assertTrue(model.getOperatorRecommendations().isEmpty());
			// The report of [LAG_SERIES, INTEGRATION] is queued before the fetch on the single
			// request thread, so it is done by the time the fetch's answer arrives.
			awaitAnswer(model, () -> model.getProcessEditor().processUpdated(process));
			awaitAnswer(model, () -> model.getProcessEditor().setSelection(List.of(lagSeries)));
			assertEquals(1, model.getOperatorRecommendations().size());
			// A single follower is its own best, so both confidences are 1.
			assertRecommended(model, INTEGRATION, 1, 1, 0);
		} finally {
			// Restarts the service even if an assertion fails, because this test posted usage to
			// it.
			LocalRecommenderService.restart();
		}
	}

	@Test
	void withTheServiceStoppedItIsDisconnectedWithoutRecommendations() throws Exception {
		RecommendationModel model = activatedModel();
		Process process = new Process();
		LocalRecommenderService.stop();
		try {
			// With the service stopped the request fails, yet observers are still told, so the
			// wait ends.
			awaitAnswer(model, () -> model.getProcessEditor().processChanged(process));
			assertFalse(model.isConnected());
			assertTrue(model.getOperatorRecommendations().isEmpty());
		} finally {
			LocalRecommenderService.start();
		}
		// Fetching again with the stored process succeeds and sets the model connected again.
		awaitAnswer(model, model::fetchRecommendations);
		assertTrue(model.isConnected());
	}
}
