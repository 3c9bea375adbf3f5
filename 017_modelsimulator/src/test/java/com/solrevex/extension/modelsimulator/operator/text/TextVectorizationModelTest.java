/*
 * Fits a text vectorisation model on ten short documents and checks which columns it keeps and
 * their TF-IDF values on training and new text. It also checks how the tokeniser handles markup
 * and symbols, and the fallback sentiment when no sentiment model can be read.
 */
package com.solrevex.extension.modelsimulator.operator.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.TestData;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** TF-IDF columns of a text column, pruned to the most telling tokens. */
class TextVectorizationModelTest {

	@Test
	void theTextBecomesPrunedTfIdfColumns() throws Exception {
		// "common" is in all ten documents. Once case and punctuation are stripped, alpha is in
		// three, beta in two, and gamma and delta in one each.
		ExampleSet training = TestData.exampleSet("text", new String[] { "Common alpha", "common alpha", "common, alpha!",
				"common beta", "common beta", "common gamma", "common delta", "common", "common", "common on 42" });
		// An empty anonymous operator serves as the model's operator.
		Operator operator = new Operator(new OperatorDescription("model_simulator.text_vectorization", Operator.class)) {
		};
		Attribute text = training.getAttributes().get("text");
		TextVectorizationModel model = new TextVectorizationModel(training, Set.of(text), null, false, false, false, "\\s+",
				true, 2, false, false, operator);

		ExampleSet vectorized = model.apply(training);
		List<String> columns = new ArrayList<>();
		vectorized.getAttributes().forEach(attribute -> columns.add(attribute.getName()));
		// "common" has idf log(10/10) = 0. On average TF-IDF, alpha (3 * 0.5 * log(10/3) / 10) and
		// beta (2 * 0.5 * log 5 / 10) outrank gamma, delta, "on" and "42".
		assertEquals(List.of("text:alpha", "text:beta"), columns,
				"the token of every document is pruned, then those of lower average TF-IDF");
		// In "common alpha", alpha is one of two tokens: a tf of 1/2 times an idf of log(10/3).
		double alpha = 0.5 * Math.log(10.0 / 3);
		assertArrayEquals(new Object[] { alpha, alpha, alpha, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 }, TestData.column(vectorized, "text:alpha"));

		// "alpha ALPHA unknown" counts alpha twice in three tokens, a tf of 2/3 with the training
		// idf. The unseen token adds no column, and a null text scores 0.
		ExampleSet scored = model.apply(TestData.exampleSet("text", new String[] { "alpha ALPHA unknown", null }));
		assertArrayEquals(new Object[] { 2.0 / 3 * Math.log(10.0 / 3), 0.0 }, TestData.column(scored, "text:alpha"));
	}

	@Test
	void tokensAreSplitAtEntitiesAndSymbols() {
		WordCounts counts = new WordCounts("\\s+", false, false);
		// "&amp;", ";" and the brackets separate tokens and leave none of their own.
		assertEquals(Set.of("spicy", "salt", "pepper", "hot"), counts.processDocument("[spicy] salt &amp; pepper ; hot").keySet());
	}

	@Test
	void aSentimentModelThatCannotBeReadGivesEveryTextTheFallbackClass() throws Exception {
		ExampleSet training = TestData.exampleSet("text", new String[] { "good alpha", "bad beta" });
		Operator operator = new Operator(new OperatorDescription("model_simulator.text_vectorization", Operator.class)) {
		};
		// With no sentiment model that can be read, applying still adds a sentiment column, filled
		// the same for every row.
		TextVectorizationModel model = new TextVectorizationModel(training, Set.of(training.getAttributes().get("text")), null, true,
				false, false, "\\s+", false, 2, false, false, operator);

		// the bundled sentiment models are absent here
		assertArrayEquals(new Object[] { "Neutral", "Neutral" }, TestData.column(model.apply(training), "sentiment(text)"));
	}
}
