/*
 * For a text processing model with at least one text attribute, builds a panel where the user
 * picks an attribute from a list on the left and views its used tokens and document counts in a
 * card area that toggle buttons on the right switch between. A model without attributes gets only
 * a message. The table and word cloud cards are always added. The document browser card is added
 * only when the processor stores training or scoring documents, and the type chart card only when
 * it has classes, language or sentiment. Changing the selection rebuilds the table model and
 * pushes the new tokens and counts into each view. The word cloud is rendered by a background
 * worker sized to the card area, is redrawn after resizing settles, and has a class colour legend
 * below it when there are several classes.
 */
package com.solrevex.extension.modelsimulator.operator.text.gui;

import com.kennycason.kumo.CollisionMode;
import com.kennycason.kumo.LayeredWordCloud;
import com.kennycason.kumo.WordCloud;
import com.kennycason.kumo.WordFrequency;
import com.kennycason.kumo.bg.RectangleBackground;
import com.kennycason.kumo.font.KumoFont;
import com.kennycason.kumo.font.scale.LinearFontScalar;
import com.kennycason.kumo.palette.ColorPalette;
import com.solrevex.extension.modelsimulator.operator.text.TextVectorizationModel;
import com.solrevex.extension.modelsimulator.operator.text.WordCounts;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.LegendColorIcon;
import com.solrevex.extension.modelsimulator.ui.WebIconToggleButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.MultiSwingWorker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/**
 * Panel showing the used tokens and their document counts per text attribute as a table, a word cloud,
 * a document browser and type charts.
 */
class TextVectorizationVisualization extends JPanel {

	private static final long serialVersionUID = -6144360133900834312L;

	/**
	 * Card names under which the views are registered in the main panel's CardLayout; each toggle
	 * button's action shows the card with the matching name.
	 */
	private static final String TABLE_VIEW = "table_view";
	private static final String DOCUMENTS_VIEW = "documents_view";
	private static final String CLOUD_VIEW = "cloud_view";

	private static final String TYPE_CHARTS_VIEW = "type_charts_view";

	/**
	 * Upper bound on the words drawn in one cloud; with several classes each layer gets floor(400
	 * / number of classes) words, e.g. 133 for three classes.
	 */
	private static final int MAX_WORDS_FOR_CLOUD = 400;

	/**
	 * Lower bound, in pixels, for the preferred width of the attribute list's scroll pane.
	 */
	protected static final int MIN_SELECTOR_WIDTH = 150;

	/**
	 * Shows either the wait message or the rendered cloud image; created once in initGUI and
	 * reused by every cloud update.
	 */
	private JLabel wordCloudLabel;

	/**
	 * Holds one coloured entry per document class beneath the cloud; hidden when the cloud has a
	 * single class.
	 */
	private JPanel wordCloudLegend;
	/**
	 * Both are null unless their card was created in initGUI (stored documents for the browser;
	 * classes, language or sentiment for the visualizer), and the update methods return early when
	 * they are null.
	 */
	private DocumentBrowser documentBrowser;
	private TextTypeVisualizer textTypeVisualizer;

	/**
	 * Turns a burst of resize events into one callback: each resize restarts a one-shot timer, so
	 * resizeTimedOut runs only after no resize has arrived for the whole delay, e.g. a two-second
	 * drag with the 500 ms default triggers one call about 500 ms after it ends.
	 */
	abstract class ComponentResizeEndListener extends ComponentAdapter implements ActionListener {
		private final Timer timer;

		ComponentResizeEndListener() {
			this(500); // default resizing end delay
		}

		ComponentResizeEndListener(int delayMS) {
			timer = new Timer(delayMS, this);
			// One-shot, so the callback does not repeat while the size stays unchanged.
			timer.setRepeats(false);
			timer.setCoalesce(false);
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// restart also starts a stopped timer, pushing the deadline back by the full delay on
			// every event.
			timer.restart();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			resizeTimedOut();
		}

		public abstract void resizeTimedOut();
	}


	TextVectorizationVisualization(TextVectorizationModel textVectorizationModel) {
		initGUI(textVectorizationModel);
	}

	/**
	 * Builds either the empty-model message or the full layout of attribute list, card panel and
	 * view buttons, then wires the selection and resize listeners that keep the cards in sync with
	 * the selected attribute.
	 */
	private void initGUI(TextVectorizationModel textVectorizationModel) {
		// the main panel contents
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		// With no text attributes there is nothing to select, so only a centred message is added
		// and no listeners are registered.
		if (textVectorizationModel.getProcessor().getAttributeNames().size() == 0) {
			// if the model is empty there is nothing to show
			JPanel emptyModelPanel = new JPanel(new GridBagLayout());
			emptyModelPanel.setBackground(Color.WHITE);
			JLabel emptyModelLabel = new JLabel("This text processing model is empty.");
			emptyModelPanel.add(emptyModelLabel);
			add(emptyModelPanel, BorderLayout.CENTER);
		} else {
			JList<String> attributeSelector = new JList<>();
			attributeSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			DefaultListModel<String> attributeSelectorModel = new DefaultListModel<>();
			for (String token : textVectorizationModel.getProcessor().getAttributeNames()) {
				attributeSelectorModel.addElement(token);
			}
			attributeSelector.setModel(attributeSelectorModel);
			// Selecting the first entry up front makes getSelectedValue non-null for the initial
			// table, browser, cloud and chart set-up below.
			attributeSelector.setSelectedIndex(0);
			JScrollPane attributeSelectorPane = new ExtendedJScrollPane(attributeSelector) {
				private static final long serialVersionUID = 7716398499474782676L;

				@Override
				public Dimension getPreferredSize() {
					// Widens the pane to at least MIN_SELECTOR_WIDTH while keeping the height the
					// scroll pane asks for.
					return new Dimension(Math.max(super.getPreferredSize().width, MIN_SELECTOR_WIDTH), super.getPreferredSize().height);
				}
			};
			attributeSelectorPane.setBackground(Color.WHITE);
			attributeSelectorPane.getViewport().setBackground(Color.WHITE);
			attributeSelectorPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16),
					BorderFactory.createTitledBorder("Text Attributes")));
			add(attributeSelectorPane, BorderLayout.WEST);
			JPanel mainPanel = new JPanel();
			mainPanel.setBackground(Color.WHITE);
			CardLayout mainLayout = new CardLayout();
			mainPanel.setLayout(mainLayout);
			ExtendedJTable wordCountsTable = new ExtendedJTable(true, false, true);
			// The table starts with the counts of the first attribute; the selection listener
			// swaps in a new model rather than changing this one.
			wordCountsTable.setModel(new WordCountsTableModel(textVectorizationModel.getProcessor().getUsedTokens(attributeSelector.getSelectedValue()),
					textVectorizationModel.getProcessor().getWordCounts(attributeSelector.getSelectedValue())));
			wordCountsTable.setBackground(Color.WHITE);
			wordCountsTable.setRowHighlighting(true);
			wordCountsTable.setRowHeight(32);
			ExtendedJScrollPane weightsTablePane = new ExtendedJScrollPane(wordCountsTable);
			weightsTablePane.setBackground(Color.WHITE);
			weightsTablePane.setBorder(BorderFactory.createEmptyBorder(23, 0, 16, 0));
			for (Component c : wordCountsTable.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			for (Component c : weightsTablePane.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			mainPanel.add(weightsTablePane, TABLE_VIEW);

			// set up browser for documents if they have been stored
			if (textVectorizationModel.getProcessor().isStoreTrainingDocuments()
					|| textVectorizationModel.getProcessor().isStoreScoringDocuments()) {
				documentBrowser = new DocumentBrowser();
				updateDocumentBrowser(attributeSelector.getSelectedValue(), textVectorizationModel);
				mainPanel.add(documentBrowser, DOCUMENTS_VIEW);
			}

			// set up the word cloud
			JPanel wordCloudPanel = new JPanel(new BorderLayout());
			wordCloudPanel.setBackground(Color.WHITE);
			wordCloudLabel = new JLabel();
			// Called before mainPanel has been laid out, so its size is still zero and this
			// returns at once; the cloud is first drawn by the resize listener once the panel gets
			// a size.
			updateWordCloud(mainPanel, attributeSelector.getSelectedValue(), textVectorizationModel);
			JScrollPane wordCloudPane = new ExtendedJScrollPane(wordCloudLabel);
			wordCloudPane.setBackground(Color.WHITE);
			wordCloudPane.getViewport().setBackground(Color.WHITE);
			wordCloudPane.setBorder(BorderFactory.createEmptyBorder(23, 0, 16, 0));
			wordCloudPanel.add(wordCloudPane, BorderLayout.CENTER);
			wordCloudLegend = new JPanel(new FlowLayout(FlowLayout.CENTER));
			wordCloudLegend.setBackground(Color.WHITE);
			wordCloudLegend.setBorder(BorderFactory.createEmptyBorder(0, 16, 16, 16));
			wordCloudPanel.add(wordCloudLegend, BorderLayout.SOUTH);
			mainPanel.add(wordCloudPanel, CLOUD_VIEW);

			// set up the type visualizations
			if (textVectorizationModel.getProcessor().isHasClasses() || textVectorizationModel.getProcessor().isAddLanguage()
					|| textVectorizationModel.getProcessor().isAddSentiment()) {
				textTypeVisualizer = new TextTypeVisualizer(textVectorizationModel);
				updateTypeChartVisualizer(attributeSelector.getSelectedValue(), textVectorizationModel);
				mainPanel.add(textTypeVisualizer, TYPE_CHARTS_VIEW);
			}
			add(mainPanel, BorderLayout.CENTER);

			// the result type selector
			ButtonGroup resultTypeGroup = new ButtonGroup();
			Box resultTypeBox = new Box(BoxLayout.Y_AXIS);
			resultTypeBox.setBackground(Color.WHITE);
			resultTypeBox.setBorder(BorderFactory.createEmptyBorder(21, 16, 16, 16));
			// Each local action class captures mainLayout and mainPanel and shows its own card by
			// name when its button is pressed.
			class TableAction extends IconAction {

				private static final long serialVersionUID = 5883884018470955020L;

				TableAction() {
					super(null, "table_chart_24_normal.png", "table_chart_24_highlight.png", "table_chart_24_disabled.png",
							"table_chart_24_white.png");
					putValue(SHORT_DESCRIPTION, "Shows the selected tokens and counts for this attribute as a table.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					mainLayout.show(mainPanel, TABLE_VIEW);
				}

			}
			// Each button is added both to the vertical box for layout and to resultTypeGroup,
			// which keeps only one of them selected at a time.
			WebIconToggleButton tableButton = new WebIconToggleButton(new TableAction());
			resultTypeBox.add(tableButton);
			resultTypeGroup.add(tableButton);
			// Repeats the condition used when adding the documents card, so this button exists
			// exactly when its card does.
			if (textVectorizationModel.getProcessor().isStoreTrainingDocuments()
					|| textVectorizationModel.getProcessor().isStoreScoringDocuments()) {
				class DocumentsAction extends IconAction {

					private static final long serialVersionUID = -4629561701498956999L;

					DocumentsAction() {
						super(null, "text_24_normal.png", "text_24_highlight.png", "text_24_disabled.png",
								"text_24_white.png");
						putValue(SHORT_DESCRIPTION,
								"Shows the known documents for each attribute with used tokens being highlighted in the text.");
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						mainLayout.show(mainPanel, DOCUMENTS_VIEW);
					}

				}
				WebIconToggleButton documentsButton = new WebIconToggleButton(new DocumentsAction());
				resultTypeBox.add(documentsButton);
				resultTypeGroup.add(documentsButton);
			}
			class WordCloudAction extends IconAction {

				private static final long serialVersionUID = -4629561701498956999L;

				WordCloudAction() {
					super(null, "cloud_24_normal.png", "cloud_24_highlight.png", "cloud_24_disabled.png", "cloud_24_white.png");
					putValue(SHORT_DESCRIPTION, "Shows the selected tokens and counts for this attribute as a word cloud.");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					mainLayout.show(mainPanel, CLOUD_VIEW);
				}

			}
			WebIconToggleButton wordCloudButton = new WebIconToggleButton(new WordCloudAction());
			resultTypeBox.add(wordCloudButton);
			resultTypeGroup.add(wordCloudButton);
			// Same condition as for the type chart card, so the button and its card are created
			// together.
			if (textVectorizationModel.getProcessor().isHasClasses()
					|| textVectorizationModel.getProcessor().isAddLanguage()
					|| textVectorizationModel.getProcessor().isAddSentiment()) {
				class TypeVisualizerAction extends IconAction {

					private static final long serialVersionUID = 5883884018470955020L;

					TypeVisualizerAction() {
						super(null, "pie_chart_24_normal.png", "pie_chart_24_highlight.png", "pie_chart_24_disabled.png",
								"pie_chart_24_white.png");
						putValue(SHORT_DESCRIPTION,
								"Shows the class, sentiment, or language distribution as chart.");
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						mainLayout.show(mainPanel, TYPE_CHARTS_VIEW);
					}

				}
				WebIconToggleButton typeVisualizerButton = new WebIconToggleButton(new TypeVisualizerAction());
				resultTypeBox.add(typeVisualizerButton);
				resultTypeGroup.add(typeVisualizerButton);
			}
			// Glue takes up the remaining height so the buttons stay packed at the top.
			resultTypeBox.add(Box.createVerticalGlue());
			// Matches the table card, which CardLayout shows first because it was added to
			// mainPanel first.
			tableButton.setSelected(true);
			add(resultTypeBox, BorderLayout.EAST);

			// On each selection change the table gets a fresh model and every other view is
			// refreshed for the new attribute; the browser and chart updates return early when
			// their card was not created.
			attributeSelector.addListSelectionListener(e -> {
				String selectedAttribute = attributeSelector.getSelectedValue();
				wordCountsTable.setModel(new WordCountsTableModel(textVectorizationModel.getProcessor().getUsedTokens(selectedAttribute),
						textVectorizationModel.getProcessor().getWordCounts(selectedAttribute)));
				updateDocumentBrowser(selectedAttribute, textVectorizationModel);
				updateWordCloud(mainPanel, selectedAttribute, textVectorizationModel);
				updateTypeChartVisualizer(selectedAttribute, textVectorizationModel);
			});

			// update the word cloud when the main pane is resized
			mainPanel.addComponentListener(new ComponentResizeEndListener() {

				@Override
				public void resizeTimedOut() {
					updateWordCloud(mainPanel, attributeSelector.getSelectedValue(), textVectorizationModel);
				}

			});
		}
	}

	/**
	 * Pushes the tokens and counts of the given attribute into the browser and rebuilds its class
	 * legend.
	 */
	private void updateDocumentBrowser(String selectedAttribute, TextVectorizationModel textVectorizationModel) {
		// no browser exists if no documents have been stored
		if (documentBrowser == null) {
			return;
		}
		List<String> usedTokens = textVectorizationModel.getProcessor().getUsedTokens(selectedAttribute);
		WordCounts wordCounts = textVectorizationModel.getProcessor().getWordCounts(selectedAttribute);
		documentBrowser.setTokensAndCounts(usedTokens, wordCounts);

		// update class legend
		Map<String, Color> legendItems = new LinkedHashMap<>();
		List<String> documentClasses = new ArrayList<>(wordCounts.getAllDocumentClasses());
		// With one class or none the map stays empty and updateLegend hides the legend; otherwise
		// each class gets the colour for its index, e.g. three classes get getCategoryColor(0, 3),
		// (1, 3) and (2, 3), the same index-based choice the layered cloud uses.
		if (documentClasses.size() > 1) {
			int index = 0;
			for (String documentClass : documentClasses) {
				Color classColor = ChartTools.getCategoryColor(index++, documentClasses.size());
				legendItems.put(documentClass, classColor);
			}
		}
		updateLegend(documentBrowser.getClassLegend(), legendItems);
	}

	private void updateTypeChartVisualizer(String selectedAttribute, TextVectorizationModel textVectorizationModel) {
		// no visualizer exists if there are no classes, languages or sentiments
		if (textTypeVisualizer == null) {
			return;
		}
		WordCounts wordCounts = textVectorizationModel.getProcessor().getWordCounts(selectedAttribute);
		// Hands the counts of the given attribute to the chart card.
		textTypeVisualizer.setWordCounts(wordCounts);
	}

	/**
	 * Renders the cloud for the attribute in the background and replaces the label's icon and the
	 * legend when the worker finishes; each call starts a new worker.
	 */
	private void updateWordCloud(JPanel mainPanel, String selectedAttribute, TextVectorizationModel textVectorizationModel) {
		// skip update if panel has no size yet
		if (mainPanel.getWidth() == 0 || mainPanel.getHeight() == 0) {
			return;
		}

		// show wait message
		wordCloudLabel.setIcon(null);
		wordCloudLabel.setText("Update word cloud, please wait...");

		// remove old legend
		wordCloudLegend.removeAll();
		wordCloudLegend.setVisible(false);

		// create the word cloud in the background
		MultiSwingWorker<Void, Void> wordCloudUpdateWorker = new MultiSwingWorker<Void, Void>() {

			// Filled in doInBackground and read in done; if it stays null, done leaves the label
			// without an icon.
			private BufferedImage wordCloudImage;
			// Stays empty for the single-class cloud, so done hides the legend in that case.
			private Map<String, Color> legendItems = new LinkedHashMap<>();

			@Override
			protected Void doInBackground() {
				List<String> usedTokens = textVectorizationModel.getProcessor().getUsedTokens(selectedAttribute);
				WordCounts wordCounts = textVectorizationModel.getProcessor().getWordCounts(selectedAttribute);
				// is there only one class we can use the simple word cloud
				if (wordCounts.getAllDocumentClasses().size() == 1) {
					// 40 pixels are subtracted in each direction and the size is kept at least 600
					// by 400, e.g. a 900 by 500 panel gives 860 by 460 and a 500 by 300 panel
					// gives 600 by 400; a larger image scrolls inside its pane.
					Dimension dimension = new Dimension(Math.max(mainPanel.getWidth() - 40, 600),
							Math.max(mainPanel.getHeight() - 40, 400));
					WordCloud wordCloud = new WordCloud(dimension, CollisionMode.RECTANGLE);
					wordCloud.setPadding(2);
					wordCloud.setBackgroundColor(Color.WHITE);
					wordCloud.setBackground(new RectangleBackground(dimension));
					wordCloud.setColorPalette(new ColorPalette(new Color[] { ChartTools.NEUTRAL2_COLOR }));
					// Font sizes scale linearly between 6 and 36 across the range of frequencies.
					wordCloud.setFontScalar(new LinearFontScalar(6, 36));
					wordCloud.setKumoFont(new KumoFont(wordCloudLabel.getFont().deriveFont(Font.BOLD)));
					List<WordFrequency> wordFrequencies = new LinkedList<>();
					for (String token : usedTokens) {
						wordFrequencies.add(new WordFrequency(token, wordCounts.getTotalNumberOfDocumentsForToken(token)));
					}
					// Only lists longer than 400 are trimmed: they are sorted by WordFrequency's
					// natural order and their first 400 entries kept.
					if (wordFrequencies.size() > MAX_WORDS_FOR_CLOUD) {
						Collections.sort(wordFrequencies);
						wordFrequencies = wordFrequencies.subList(0, MAX_WORDS_FOR_CLOUD);
					}
					wordCloud.build(wordFrequencies);
					wordCloudImage = wordCloud.getBufferedImage();
				} else { // create a layered word cloud with one cloud per class
					List<String> documentClasses = new ArrayList<>(wordCounts.getAllDocumentClasses());
					// 90 pixels come off the height here instead of 40, leaving room for the class
					// legend shown below this cloud.
					Dimension dimension = new Dimension(Math.max(mainPanel.getWidth() - 40, 600),
							Math.max(mainPanel.getHeight() - 90, 400));
					LayeredWordCloud wordCloud = new LayeredWordCloud(documentClasses.size(), dimension, CollisionMode.RECTANGLE);
					wordCloud.setBackgroundColor(Color.WHITE);
					for (int l = 0; l < documentClasses.size(); l++) {
						String documentClass = documentClasses.get(l);
						wordCloud.setPadding(l, 2);
						// Layer l is a vertical strip of width round(width / classes) starting at
						// l times that width, e.g. width 860 with three classes gives strips 287
						// wide at x = 0, 287 and 574.
						Point position = new Point(l * (int) Math.round(dimension.getWidth() / documentClasses.size()), 0);
						wordCloud.setBackground(l, new RectangleBackground(position,
								new Dimension((int) Math.round((double) dimension.width / documentClasses.size()), dimension.height)));
						Color classColor = ChartTools.getCategoryColor(l, documentClasses.size());
						wordCloud.setColorPalette(l, new ColorPalette(new Color[] { classColor }));
						wordCloud.setFontScalar(l, new LinearFontScalar(6, 36));
						wordCloud.setKumoFont(l, new KumoFont(wordCloudLabel.getFont().deriveFont(Font.BOLD)));

						// Records the colour used for this class so done can build a matching
						// legend.
						legendItems.put(documentClass, classColor);
						List<WordFrequency> wordFrequencies = new LinkedList<>();
						for (String token : usedTokens) {
							// Each layer is weighted by the documents of its own class that
							// contain the token, so a token can appear in several strips with
							// different weights.
							wordFrequencies.add(new WordFrequency(token, wordCounts.getNumberOfDocumentsForTokenAndClass(token, documentClass)));
						}
						// Splits the 400-word budget evenly, e.g. two classes allow 200 words per
						// layer and three allow 133.
						int cutoffPoint = (int) Math.floor((double) MAX_WORDS_FOR_CLOUD / (double) documentClasses.size());
						if (wordFrequencies.size() > cutoffPoint) {
							Collections.sort(wordFrequencies);
							wordFrequencies = wordFrequencies.subList(0, cutoffPoint);
						}
						wordCloud.build(l, wordFrequencies);
					}

					wordCloudImage = wordCloud.getBufferedImage();
				}
				return null;
			}

			@Override
			public void done() {
				// Removes the wait text; the icon is replaced only when an image was built.
				wordCloudLabel.setText(null);
				if (wordCloudImage != null) {
					wordCloudLabel.setIcon(new ImageIcon(wordCloudImage));
				}

				// update legend
				updateLegend(wordCloudLegend, legendItems);
			}

		};
		wordCloudUpdateWorker.execute();
	}

	/**
	 * Rebuilds legendPanel from legendItems in map order, one label with a colour icon per entry
	 * separated by 20-pixel struts; an empty map leaves the panel hidden and a null panel is
	 * ignored.
	 */
	private void updateLegend(JPanel legendPanel, Map<String, Color> legendItems) {
		if (legendPanel != null) {
			// Hidden while children are removed and re-added, and shown again only when there is
			// at least one entry.
			legendPanel.setVisible(false);
			legendPanel.removeAll();
			if (legendItems.size() > 0) {
				legendPanel.setVisible(true);
				legendPanel.add(Box.createHorizontalStrut(20));
				for (Map.Entry<String, Color> documentClassEntry : legendItems.entrySet()) {
					legendPanel.add(new JLabel(documentClassEntry.getKey(), new LegendColorIcon(documentClassEntry.getValue()), JLabel.LEFT));
					legendPanel.add(Box.createHorizontalStrut(20));
				}
			}
		}
	}

}
