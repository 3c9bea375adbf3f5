package com.solrevex.gui.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrevex.Process;
import com.solrevex.gui.PerspectiveChangeListener;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.net.Tools;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.OperatorService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * The operators recommended to follow in the process shown in the main window. While enabled and
 * initialized, it asks the recommender service (see {@link Tools}) when the process is changed or
 * edited, when the selection changes and on {@link #fetchRecommendations()}: for the operators that
 * followed the selected operator, else the last one, of the displayed chain, or, for an empty
 * chain, for its first operators. After an edit it reports the operator keys of the displayed chain
 * to the usage service. The requests run in order on a background thread; observers are told of
 * each answer (on that thread) and of each change of the enabled and initialized flags.
 * <p>
 * The service answers with a JSON array, best first: {@code [{"operator": key, "confidence": share}]}.
 */
public class RecommendationModel extends Observable {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final ExecutorService requests = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "operator-recommendations");
		thread.setDaemon(true);
		return thread;
	});

	private volatile boolean enabled;
	private volatile boolean initialized;
	private volatile boolean connected = true;
	private volatile List<OperatorRecommendation> recommendations = Collections.emptyList();
	private volatile Process process;
	private volatile Operator selectedOperator;

	private final ExtendedProcessEditor processEditor = new ExtendedProcessEditor() {

		@Override
		public void processChanged(Process process) {
			RecommendationModel.this.process = process;
			selectedOperator = null;
			fetchRecommendations();
		}

		@Override
		public void setSelection(List<Operator> selection) {
			selectedOperator = selection.isEmpty() ? null : selection.get(selection.size() - 1);
			fetchRecommendations();
		}

		@Override
		public void processUpdated(Process process) {
			RecommendationModel.this.process = process;
			reportUsage();
			fetchRecommendations();
		}

		@Override
		public void processViewChanged(Process process) {
			// the displayed chain follows the selection
		}
	};

	private final PerspectiveChangeListener perspectiveChangeListener = perspectiveName -> fetchRecommendations();

	public ExtendedProcessEditor getProcessEditor() {
		return processEditor;
	}

	public PerspectiveChangeListener getPerspectiveChangeListener() {
		return perspectiveChangeListener;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setChanged();
		notifyObservers();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
		setChanged();
		notifyObservers();
	}

	/** False after a request to the service failed, until one succeeds. */
	public boolean isConnected() {
		return connected;
	}

	/** The recommendations of the last answer, best first. */
	public List<OperatorRecommendation> getOperatorRecommendations() {
		return recommendations;
	}

	/** Asks the service for the displayed chain in the background, if enabled and initialized. */
	public void fetchRecommendations() {
		if (!enabled || !initialized) {
			return;
		}
		Operator selected = selectedInSubprocess();
		OperatorChain chain = selected != null ? selected.getExecutionUnit().getEnclosingOperator()
				: process != null ? process.getRootOperator() : null;
		List<Operator> operators = displayedOperators(selected);
		String uri;
		if (operators.isEmpty()) {
			uri = Tools.getEmptyProcessRecommendationURI(chain);
		} else {
			Operator predecessor = selected != null ? selected : operators.get(operators.size() - 1);
			uri = Tools.getRecommendationURI(chain).replace("{id}", encode(predecessor.getOperatorDescription().getKey()));
		}
		requests.execute(() -> fetch(uri));
	}

	private void fetch(String uri) {
		try {
			JsonNode answer = request(uri, null);
			double best = 0;
			for (JsonNode node : answer) {
				best = Math.max(best, node.get("confidence").asDouble());
			}
			List<OperatorRecommendation> fetched = new ArrayList<>();
			for (JsonNode node : answer) {
				double confidence = node.get("confidence").asDouble();
				try {
					fetched.add(new OperatorRecommendation(OperatorService.createOperator(node.get("operator").asText()), confidence,
							confidence / best));
				} catch (OperatorCreationException e) {
					// an operator this installation lacks is not recommended
				}
			}
			recommendations = Collections.unmodifiableList(fetched);
			connected = true;
		} catch (IOException | RuntimeException e) {
			LogService.getRoot().log(Level.FINE, "Cannot fetch operator recommendations", e);
			recommendations = Collections.emptyList();
			connected = false;
		}
		setChanged();
		notifyObservers();
	}

	/** Sends the operator keys of the displayed chain, in order, to the usage service. */
	private void reportUsage() {
		Operator selected = selectedInSubprocess();
		List<Operator> operators = displayedOperators(selected);
		if (!enabled || !initialized || operators.isEmpty()) {
			return;
		}
		OperatorChain chain = operators.get(0).getExecutionUnit().getEnclosingOperator();
		ArrayNode keys = MAPPER.createArrayNode();
		for (Operator operator : operators) {
			keys.add(operator.getOperatorDescription().getKey());
		}
		String uri = Tools.getUsageURI().replace("{id}", encode(chain.getOperatorDescription().getKey()));
		requests.execute(() -> {
			try {
				request(uri, keys);
			} catch (IOException e) {
				LogService.getRoot().log(Level.FINE, "Cannot report the process usage", e);
			}
		});
	}

	/** The selected operator, unless none or the process itself is selected. */
	private Operator selectedInSubprocess() {
		Operator selected = selectedOperator;
		return selected != null && selected.getExecutionUnit() != null ? selected : null;
	}

	/** The operators of the selected operator's subprocess, else of the process. */
	private List<Operator> displayedOperators(Operator selected) {
		if (selected != null) {
			return selected.getExecutionUnit().getOperators();
		}
		return process == null ? Collections.emptyList() : process.getRootOperator().getSubprocess(0).getOperators();
	}

	/** GETs the URI of the service, or POSTs the body to it, and reads the JSON answer. */
	private static JsonNode request(String uri, JsonNode body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Tools.getRecommenderServerURL() + uri).openConnection();
		try {
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					MAPPER.writeValue(out, body);
				}
			}
			int code = connection.getResponseCode();
			if (code != 200) {
				throw new IOException("Server responded: " + code);
			}
			try (InputStream in = connection.getInputStream()) {
				return MAPPER.readTree(in);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String key) {
		return URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
