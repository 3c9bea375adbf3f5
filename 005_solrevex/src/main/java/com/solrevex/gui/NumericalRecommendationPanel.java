/*
 * Shows recommendations for a numeric parameter. It reads the stored bin frequencies for the
 * operator's parameter, parses each JSON key into bounds and sorts the bins. The most frequent bin
 * sets the headline and can switch on gray mode. A clickable histogram is added unless the default
 * was the only value ever used; a left click turns the chosen bar's value into selectedValue and
 * closes the panel.
 */
package com.solrevex.gui;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.PluginInitRecommender;
import com.solrevex.net.BinWithFrequency;
import com.solrevex.net.OperatorParameter;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeLong;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ParameterService;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NumericalRecommendationPanel extends ParameterRecommendationPanel {

	private static final long serialVersionUID = -4221876833900599557L;
	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own copy. NumericalStatisticsPanel
	 * shares this formatter.
	 */
	public static final ThreadLocal<DecimalFormat> BOUND_FORMATTER = new ThreadLocal<DecimalFormat>() {

		@Override
		protected DecimalFormat initialValue() {
			return new DecimalFormat("#0.##", new DecimalFormatSymbols(Locale.ENGLISH));
		}

	};

	public NumericalRecommendationPanel(Operator operator, ParameterType type, JLabel iconLabel) throws IOException {
		super(operator, type, iconLabel);
	}

	@Override
	protected void fillPanel() throws JsonParseException, JsonMappingException, IOException {
		containerPanel.setLayout(new BorderLayout());
		List<BinWithFrequency> binFrequencies = getOrderedBinFrequencies();
		// Keeps the first bin with the strictly highest frequency, so on a tie the lower bin wins.
		// The bin list must be non-empty, or maximalBin stays null.
		double maximumFrequency = Double.NEGATIVE_INFINITY;
		BinWithFrequency maximalBin = null;

		for (BinWithFrequency bin : binFrequencies) {
			if (bin.getFrequency() > maximumFrequency) {
				maximumFrequency = bin.getFrequency();
				maximalBin = bin;
			}
		}

		double defaultValue = Double.parseDouble(type.getDefaultValueAsString());
		double threshold = Double.parseDouble(ParameterService.getParameterValue("solrevex.recommender.highlight.threshold"));
		// default value is in the most frequent bin and there's enough
		// agreement on it
		if (maximalBin.contains(defaultValue) && maximumFrequency > (1 - threshold)) {
			grayMode = true;
		}
		containerPanel.add(makeHeadlinePanel(maximalBin), BorderLayout.NORTH);

		// there are no statistics when the default value and only the default
		// value was used
		if (!(maximalBin.contains(defaultValue) && maximumFrequency == 1)) {
			NumericalStatisticsPanel paintPanel = new NumericalStatisticsPanel(binFrequencies, type, maximumFrequency);
			paintPanel.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					// Only the primary button selects a value.
					if (e.getButton() != MouseEvent.BUTTON1) {
						return;
					}
					Double value = paintPanel.getSelectedValue(e.getPoint());
					if (value != null) {
						// Int and long values are already whole for these types and are printed
						// without a fraction. Any other type uses Double.toString, for example
						// "2.5".
						if (type instanceof ParameterTypeInt) {
							selectedValue = "" + value.intValue();
						} else if (type instanceof ParameterTypeLong) {
							selectedValue = "" + value.longValue();
						} else {
							selectedValue = value.toString();
						}
						closePanel();
					}
				}

			});
			containerPanel.add(paintPanel, BorderLayout.CENTER);
		}
	}

	private List<BinWithFrequency> getOrderedBinFrequencies()
			throws JsonParseException, JsonMappingException, IOException {
		OperatorParameter currentParameter = new OperatorParameter(operator.getOperatorDescription().getKey(),
				type.getKey());

		// Keys are JSON bound strings, and a map must exist for this parameter.
		Map<String, Double> valueFrequencies = PluginInitRecommender.parameterValueFrequencies.get(currentParameter);

		ObjectMapper mapper = new ObjectMapper();
		List<BinWithFrequency> binFrequencies = new ArrayList<>(valueFrequencies.size());
		for (Map.Entry<String, Double> entry : valueFrequencies.entrySet()) {
			binFrequencies.add(parseToBin(mapper, entry.getKey(), entry.getValue()));
		}
		// ascending ordering by lower bound, break ties with upper bounds
		Collections.sort(binFrequencies, new Comparator<BinWithFrequency>() {

			@Override
			public int compare(BinWithFrequency bin0, BinWithFrequency bin1) {
				// When lower bounds differ, Double.compare orders them; otherwise upper bounds
				// decide.
				if (bin0.getLowerBound() != bin1.getLowerBound()) {
					return Double.compare(bin0.getLowerBound(), bin1.getLowerBound());
				} else {
					return Double.compare(bin0.getUpperBound(), bin1.getUpperBound());
				}
			}
		});
		return binFrequencies;
	}

	/**
	 * Reads a key shaped like {"lowerBound":1,"upperBound":5}. The infinite defaults leave a side
	 * open when its bound cannot be read as a number.
	 */
	public static BinWithFrequency parseToBin(ObjectMapper mapper, String boundsString, double frequency)
			throws IOException, JsonParseException, JsonMappingException {
		JsonNode node = mapper.readValue(boundsString, JsonNode.class);
		double lowerBound = node.get("lowerBound").asDouble(Double.NEGATIVE_INFINITY);
		double upperBound = node.get("upperBound").asDouble(Double.POSITIVE_INFINITY);
		return new BinWithFrequency(lowerBound, upperBound, frequency);
	}

	private JPanel makeHeadlinePanel(BinWithFrequency maximalBin) {
		String headlineString;
		// A single-value bin names one value, and any other bin names its range; both show the
		// frequency as a rounded percentage.
		if (maximalBin.isSingleElementBin()) {
			headlineString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.parameter.most.label",
					new Object[] { Math.round(100 * maximalBin.getFrequency()),
							BOUND_FORMATTER.get().format(maximalBin.getLowerBound()) });
		} else {
			DecimalFormat formatter = BOUND_FORMATTER.get();

			headlineString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.parameter.between.label",
					new Object[] { Math.round(100 * maximalBin.getFrequency()), formatter.format(maximalBin.getLowerBound()),
							formatter.format(maximalBin.getUpperBound()) });

		}
		return makeHeadlinePanel(headlineString);
	}

}
