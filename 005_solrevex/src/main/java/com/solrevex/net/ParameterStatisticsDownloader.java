/*
 * Fetches parameter usage statistics from the recommender server and turns them into a map from
 * each operator/parameter pair to its value frequencies. getParameterStatistics downloads the JSON
 * array from the URL built by Tools, then buildMap walks each entry and hands it to
 * buildValueFrequencies. That method creates the operator to learn the parameter's type and turns
 * the raw values into map keys according to that type. Entries are left out when their operator
 * cannot be created, their parameter is unknown, or all their values fall below the frequency
 * threshold.
 */
package com.solrevex.net;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeNumber;
import com.solrevex.tools.OperatorService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class downloads a summary on the use of parameters from the recommender server.
 * Note that the parameters reported by {@link #getParameterStatistics()} are only those whose
 * operator can be created and whose parameter type can be determined.
 * </p>
 * <p>
 * The parameter statistics are of the following format:
 * </p>
 *
 * <pre>
 * <code>
 * [ {
 *             "operator" : "resample", // operator key
 *             "parameter" : "no_replacement", // parameter key
 *             "values" : [ {
 *                     "value" : "true", // parameter value
 *                     "frequency" : 0.9962121709553072 // frequency of parameter value
 *             }, {
 *                     "value" : "false",
 *                     "frequency" : 0.003787829044692882
 *             } ]
 *     } ... ]
 * </code>
 * </pre>
 *
 *
 */
public enum ParameterStatisticsDownloader {

	INSTANCE;

	/**
	 * Minimum frequency a value needs to stay in the result. In the documented example, true at
	 * 0.996 is kept and false at 0.0038 is dropped.
	 */
	private static final double FREQUENCY_THRESHOLD = 0.01;

	public Map<OperatorParameter, Map<String, Double>> getParameterStatistics() throws IOException {
		return buildMap(downloadParameterStatisticsJson());
	}

	/**
	 * Sends a GET to the server base URL plus the parameters path and parses the body as a JSON
	 * array. Any status other than 200 disconnects and raises an IOException carrying the code.
	 */
	private ArrayNode downloadParameterStatisticsJson() throws IOException {
		URL url = new URL(Tools.getRecommenderServerURL() + Tools.getParameterStatisticsURI());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");

		int code = connection.getResponseCode();
		if (code != 200) {
			connection.disconnect();
			throw new IOException("Server responded: " + code);
		}

		ObjectMapper mapper = new ObjectMapper();
		ArrayNode node;
		try (InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			node = mapper.readValue(inputStreamReader, ArrayNode.class);
		}
		connection.disconnect();
		return node;
	}

	private Map<OperatorParameter, Map<String, Double>> buildMap(ArrayNode arrayNode) {
		Map<OperatorParameter, Map<String, Double>> allFrequencies = new HashMap<>();
		for (JsonNode node : arrayNode) {
			String operatorKey = node.get("operator").asText();
			String parameterKey = node.get("parameter").asText();
			JsonNode innerArray = node.get("values");

			Map<String, Double> valueFrequencies = buildValueFrequencies((ArrayNode) innerArray, operatorKey, parameterKey);
			// A null result (operator or parameter unknown) and an empty one (nothing above the
			// threshold) are both skipped, so only pairs with at least one kept value appear.
			if (valueFrequencies != null) {
				if (!valueFrequencies.isEmpty()) {
					allFrequencies.put(new OperatorParameter(operatorKey, parameterKey), valueFrequencies);
				}
			}
		}
		return allFrequencies;
	}

	/**
	 * Creates an operator only to look up the parameter's type, which decides how raw JSON values
	 * become map keys.
	 */
	private Map<String, Double> buildValueFrequencies(ArrayNode array, String operatorKey, String parameterKey) {
		Operator op = null;
		try {
			op = OperatorService.createOperator(operatorKey);
		} catch (OperatorCreationException e) {
			return null;
		}
		ParameterType type = op.getParameterType(parameterKey);
		if (type == null) {
			return null;
		}

		Map<String, Double> valueFrequencies = new HashMap<>();
		if (type instanceof ParameterTypeCategory) {
			ParameterTypeCategory categoryType = (ParameterTypeCategory) type;
			for (JsonNode node : array) {
				String parameterValue = node.get("value").asText();
				double frequency = node.get("frequency").asDouble();

				// make sure that indices/parameter values are correct
				int index = categoryType.getIndex(parameterValue);
				if (index < 0 || index >= categoryType.getNumberOfCategories()) {
					continue;
				}

				// Keys use the category name at the resolved index, so different raw values that
				// resolve to the same index have their frequencies summed. For example, 0.006 +
				// 0.006 gives 0.012, which then passes the threshold.
				String categoryParameterValue = categoryType.getCategory(index);
				if (!valueFrequencies.containsKey(categoryParameterValue)) {
					valueFrequencies.put(categoryParameterValue, frequency);
				} else {
					valueFrequencies.put(categoryParameterValue, valueFrequencies.get(categoryParameterValue) + frequency);
				}
			}

			for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
				valueFrequencies.put(entry.getKey(), entry.getValue());
			}
		} else if (type instanceof ParameterTypeBoolean) {
			// Only the literal strings true and false are accepted. If a value repeats, the last
			// frequency seen wins.
			for (JsonNode node : array) {
				String parameterValue = node.get("value").asText();
				if (!"true".equals(parameterValue) && !"false".equals(parameterValue)) {
					continue;
				}
				double frequency = node.get("frequency").asDouble();
				valueFrequencies.put(parameterValue, frequency);
			}
		} else {
			boolean preserveJsonString = false;
			// For numeric types the key is the node's JSON text, so a numeric value keeps its
			// digits and a text value keeps its surrounding quotes. Other types use the plain
			// text.
			if (type instanceof ParameterTypeNumber) {
				preserveJsonString = true;
			}

			for (JsonNode node : array) {
				String parameterValue;
				if (preserveJsonString) {
					parameterValue = node.get("value").toString();
				} else {
					parameterValue = node.get("value").asText();
				}
				double frequency = node.get("frequency").asDouble();
				valueFrequencies.put(parameterValue, frequency);
			}
		}
		// Filtering runs after summing, so the threshold applies to combined category frequencies
		// rather than to single JSON entries.
		Map<String, Double> filteredValueFrequencies = new HashMap<>(valueFrequencies.size());
		for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
			if (entry.getValue() >= FREQUENCY_THRESHOLD) {
				filteredValueFrequencies.put(entry.getKey(), entry.getValue());
			}
		}

		return filteredValueFrequencies;
	}

}
