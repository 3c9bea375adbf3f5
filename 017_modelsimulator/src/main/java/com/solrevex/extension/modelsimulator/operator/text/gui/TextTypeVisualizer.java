/*
 * Draws a pie chart of how often each class label, language or sentiment occurs in the corpus. The
 * combo box offers only the kinds that the model's processor produced. setWordCounts stores the
 * counts and redraws, and any change in the combo box redraws as well. updateChart sets totalSum
 * before the chart is repainted, and the label generator uses it as the denominator for each
 * slice's percentage. A card layout holds a waiting view and the chart view, and initGUI shows the
 * chart view straight away.
 */
package com.solrevex.extension.modelsimulator.operator.text.gui;

import com.solrevex.extension.modelsimulator.operator.text.TextVectorizationModel;
import com.solrevex.extension.modelsimulator.operator.text.WordCounts;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * A visualizer showing the type frequencies in the corpus
 *
 */
class TextTypeVisualizer extends JPanel {

	private enum Types {
		CLASSES("Classes"), LANGUAGES("Languages"), SENTIMENT("Sentiments");

		private String name;

		Types(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final long serialVersionUID = -557527731453716971L;
	private static final String WAIT_VIEW = "wait";
	private static final String CHART_VIEW = "chart";
	private WordCounts wordCounts;
	private JPanel mainPanel;
	private CardLayout mainLayout;
	private PiePlot piePlot;
	private JComboBox<Types> typeSelector;
	/**
	 * Number of values counted in the last updateChart. For example, 30 of 120 values gives a
	 * label share of 0.25.
	 */
	private double totalSum;

	TextTypeVisualizer(TextVectorizationModel textVectorizationModel) {
		initGUI(textVectorizationModel);
	}

	private void initGUI(TextVectorizationModel textVectorizationModel) {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(24,0,16,0));

		Vector<Types> validTypes = new Vector<>();
		if(textVectorizationModel.getProcessor().isHasClasses()) {
			validTypes.add(Types.CLASSES);
		}
		if(textVectorizationModel.getProcessor().isAddLanguage()) {
			validTypes.add(Types.LANGUAGES);
		}
		if(textVectorizationModel.getProcessor().isAddSentiment()) {
			validTypes.add(Types.SENTIMENT);
		}

		typeSelector = new JComboBox<>(validTypes);
		// Needs at least one enabled type; on an empty model, selecting index 0 makes JComboBox
		// throw an IllegalArgumentException.
		typeSelector.setSelectedIndex(0);
		typeSelector.addItemListener(e -> updateChart());
		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		typePanel.setBackground(Color.WHITE);
		typePanel.setBorder(BorderFactory.createEmptyBorder(0,0,16,0));
		typePanel.add(typeSelector);
		add(typePanel, BorderLayout.NORTH);

		mainLayout = new CardLayout();
		mainPanel = new JPanel(mainLayout);
		mainPanel.setBackground(Color.WHITE);
		add(mainPanel, BorderLayout.CENTER);

		// Hint view before data is loaded
		JPanel waitPanel = new JPanel(new GridBagLayout());
		waitPanel.setBackground(Color.WHITE);
		JLabel waitLabel = new JLabel("Analyzing data - please wait...");
		waitPanel.add(waitLabel);
		mainPanel.add(waitPanel, WAIT_VIEW);

		/* Generate pie plot */
		JFreeChart pieChart = ChartFactory.createPieChart(null,	// title
				new DefaultPieDataset(), false,	// legend
				false,// tooltips
				false);
		ChartTools.setDefaultChartFonts(pieChart);

		pieChart.setBackgroundPaint(null);
		pieChart.setBackgroundImageAlpha(0.0f);
		pieChart.setBorderVisible(false);
		piePlot = (PiePlot) pieChart.getPlot();
		piePlot.setOutlineVisible(true);
		piePlot.setBackgroundPaint(Color.WHITE);
		piePlot.setShadowPaint(null);
		piePlot.setNoDataMessage("No data available");
		piePlot.setCircular(true);
		piePlot.setLabelGap(0.02);
		piePlot.setOutlinePaint(Color.WHITE);

		// Add labels showing the key and percentage
		piePlot.setLabelGenerator(new StandardPieSectionLabelGenerator() {

			private static final long serialVersionUID = -7449129240506195166L;

			@SuppressWarnings("synthetic-access")
			@Override
			public String generateSectionLabel(PieDataset dataset, Comparable key) {
				double count = dataset.getValue(key).doubleValue();
				// Each label divides the slice's count by totalSum, so shares are relative to
				// every counted value.
				return key + ": " + Tools.formatPercent(count / totalSum);
			}
		});

		ChartPanel pieChartPanel = ChartTools.createChartPanel(pieChart, Color.WHITE, true, true);
		mainPanel.add(pieChartPanel, CHART_VIEW);

		mainLayout.show(mainPanel, CHART_VIEW);
	}

	/**
	 * Set-Method for the word counts model
	 *
	 * @param wordCounts
	 */
	void setWordCounts(WordCounts wordCounts) {
		this.wordCounts = wordCounts;
		updateChart();
	}

	private void updateChart() {
		DefaultPieDataset data = new DefaultPieDataset();
		if (wordCounts != null) {
			List<String> values = null;

			Object currentType = typeSelector.getSelectedItem();
			if(currentType != null) {
				switch((Types) currentType) {
					case CLASSES:
						// Class labels come from training documents only. Languages and sentiments
						// combine the training and scoring values.
						values = wordCounts.getTrainingDocumentClasses();
						break;
					case LANGUAGES:
						values = wordCounts.getTrainingLanguages();
						values.addAll(wordCounts.getScoringLanguages());
						break;
					case SENTIMENT:
						values = wordCounts.getTrainingSentiments();
						values.addAll(wordCounts.getScoringSentiments());
						break;
				}
			}
			if (values != null) {
				totalSum = values.size();

				// Counts how often each distinct value occurs. For example, ["en", "de", "en"]
				// gives en=2, de=1 and totalSum=3.
				Map<String, AtomicInteger> counts = new HashMap<>();
				for (String value : values) {
					AtomicInteger count = counts.get(value);
					if (count == null) {
						count = new AtomicInteger(1);
						counts.put(value, count);
					} else {
						count.incrementAndGet();
					}
				}
				// Sentiment charts always have the three keys Positive, Neutral and Negative in
				// that order, with 0.0 when a sentiment is absent, so the fixed section colors
				// below always have a key. Values other than those three still count toward
				// totalSum but get no slice.
				if (!currentType.equals(Types.SENTIMENT)) {
					for (Map.Entry<String, AtomicInteger> entry : counts.entrySet()) {
						data.setValue(entry.getKey(), entry.getValue().intValue());
					}
				} else {
					AtomicInteger posCount = counts.get("Positive");
					if (posCount == null) {
						data.setValue("Positive", 0.0);
					} else {
						data.setValue("Positive", posCount.intValue());
					}

					AtomicInteger neuCount = counts.get("Neutral");
					if (neuCount == null) {
						data.setValue("Neutral", 0.0);
					} else {
						data.setValue("Neutral", neuCount.intValue());
					}

					AtomicInteger negCount = counts.get("Negative");
					if (negCount == null) {
						data.setValue("Negative", 0.0);
					} else {
						data.setValue("Negative", negCount.intValue());
					}
				}
			}
		}

		// A new dataset replaces the old one each time. With no counts or no selection it is
		// empty, and the plot shows its no-data message.
		piePlot.setDataset(data);

		// Set pie section colors
		Object currentType = typeSelector.getSelectedItem();
		if(currentType != null && currentType.equals(Types.SENTIMENT)) {
			piePlot.setSectionPaint("Positive", ChartTools.getCategoryColor(0, 2));
			piePlot.setSectionPaint("Negative", ChartTools.getCategoryColor(1, 2));
			piePlot.setSectionPaint("Neutral", ChartTools.NEUTRAL2_COLOR);
		} else {
			// Non-sentiment slices are colored by their position in the dataset. That position
			// follows the HashMap iteration order in which the keys were added.
			int size = data.getKeys().size();
			for (int i = 0; i < size; i++) {
				Comparable<?> key = data.getKey(i);
				piePlot.setSectionPaint(key, ChartTools.getCategoryColor(i, size));
			}
		}
	}

}
