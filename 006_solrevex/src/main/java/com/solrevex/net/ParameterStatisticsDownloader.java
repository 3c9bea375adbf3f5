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
 * Downloads parameter statistics for operators from a remote server. The returned map denotes the
 * relative frequency for operator parameter values.
 *
 */
public enum ParameterStatisticsDownloader {

	/** The singleton instance */
	INSTANCE;

	/** Relative parameter frequencies smaller than this threshold are filtered out */
	private static final double FREQUENCY_THRESHOLD = 0.01;

	/**
	 * Downloads parameter statistics from a server.
	 * 
	 * @return (Operator, Parameter) -> (Value -> Relative Frequency)
	 * @throws IOException
	 */
	public Map<OperatorParameter, Map<String, Double>> getParameterStatistics() throws IOException {
		return buildMap(downloadParameterStatisticsJson());
	}

	/**
	 * Downloads parameter statistics in JSON format from the recommender server.
	 * 
	 * @throws IOException
	 */
	private ArrayNode downloadParameterStatisticsJson() throws IOException {

		URL url = new URL(Tools.getRecommenderServerURL() + Tools.getParameterStatisticsURI());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Type", "application/json");

		// Checking response code:
		int code = connection.getResponseCode();
		// Any status other than 200 fails the whole download, and the connection is released
		// before throwing.
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("Server responded: " + code);
		}

		// Parsing JSON:
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode node;
		try (InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			node = mapper.readValue(inputStreamReader, ArrayNode.class);
		}

		// Closing connection:
		connection.disconnect();

		return node;
	}

	/**
	 * Maps a JSON array to a map.
	 * 
	 * @return (Operator, Parameter) -> (Value -> Relative Frequency)
	 */
	private Map<OperatorParameter, Map<String, Double>> buildMap(ArrayNode arrayNode) {

		Map<OperatorParameter, Map<String, Double>> allFrequencies = new HashMap<>();

		for (JsonNode node : arrayNode) {

			// Every array element must carry "operator", "parameter" and "values" fields.
			String operatorKey = node.get("operator").asText();
			String parameterKey = node.get("parameter").asText();
			JsonNode innerArray = node.get("values");

			Map<String, Double> valueFrequencies = buildValueFrequencies((ArrayNode) innerArray, operatorKey, parameterKey);

			// Unknown operators or parameters (null) and fully filtered results are left out, so
			// the map never holds an empty value map.
			if (valueFrequencies != null && !valueFrequencies.isEmpty()) {
				allFrequencies.put(new OperatorParameter(operatorKey, parameterKey), valueFrequencies);
			}
		}

		return allFrequencies;
	}

	/**
	 * Creates an operator by its operatorKey, looks up the provided parameter and maps the JSON
	 * array to a map. If the operator cannot be created or the parameter is unknown, null is
	 * returned. Values with a relative frequency below FREQUENCY_THRESHOLD are filtered out.
	 * 
	 * @return (Value -> Relative Frequency)
	 */
	private Map<String, Double> buildValueFrequencies(ArrayNode array, String operatorKey, String parameterKey) {

		// Try to create operator:
		Operator op = null;
		try {
			// A full operator is instantiated only to look up the parameter's type; if creation
			// fails, this pair is skipped.
			op = OperatorService.createOperator(operatorKey);
		} catch (OperatorCreationException e) {
			return null;
		}

		// Try to get parameter:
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

				// Server values are resolved to the category's own name by index, and indices
				// outside the category range are dropped. Several values resolving to the same
				// index are summed, so 0.3 and 0.2 give 0.5.
				int index = categoryType.getIndex(parameterValue);
				if (index >= 0 && index < categoryType.getNumberOfCategories()) {
					String categoryParameterValue = categoryType.getCategory(index);

					if (!valueFrequencies.containsKey(categoryParameterValue)) {
						valueFrequencies.put(categoryParameterValue, frequency);
					} else {
						valueFrequencies.put(categoryParameterValue, valueFrequencies.get(categoryParameterValue) + frequency);
					}
				}
			}

			for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
				valueFrequencies.put(entry.getKey(), entry.getValue());
			}
		} else if (type instanceof ParameterTypeBoolean) {
			for (JsonNode node : array) {

				String parameterValue = node.get("value").asText();

				// Only the exact lowercase strings "true" and "false" are kept; any other spelling
				// is skipped.
				if (!"true".equals(parameterValue) && !"false".equals(parameterValue)) {
					continue;
				}

				double frequency = node.get("frequency").asDouble();
				// Unlike categories, a repeated value overwrites the earlier frequency instead of
				// adding to it.
				valueFrequencies.put(parameterValue, frequency);
			}
		} else {
			boolean preserveJsonString = false;
			if (type instanceof ParameterTypeNumber) {
				preserveJsonString = true;
			}

			for (JsonNode node : array) {

				String parameterValue;
				if (preserveJsonString) {
					// Number parameters keep the JSON text form, so a numeric 0.5 becomes the key
					// "0.5", while a JSON string value would keep its quotes.
					parameterValue = node.get("value").toString();
				} else {
					parameterValue = node.get("value").asText();
				}

				double frequency = node.get("frequency").asDouble();
				valueFrequencies.put(parameterValue, frequency);
			}
		}

		// Filter frequencies below threshold:
		Map<String, Double> filteredValueFrequencies = new HashMap<>(valueFrequencies.size());
		for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
			// The threshold is inclusive: 0.01 is kept, 0.009 is dropped. Category sums are
			// filtered after adding, so two entries of 0.006 survive as 0.012.
			if (entry.getValue() >= FREQUENCY_THRESHOLD) {
				filteredValueFrequencies.put(entry.getKey(), entry.getValue());
			}
		}

		return filteredValueFrequencies;
	}
}
