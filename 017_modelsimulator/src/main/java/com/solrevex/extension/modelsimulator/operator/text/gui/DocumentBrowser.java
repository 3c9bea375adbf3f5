/*
 * Shows the processed documents as a selectable list beside an HTML view of the chosen document,
 * with each used token in bold. setTokensAndCounts stores the tokens and word counts, fills the
 * list from the training and/or scoring documents chosen in the type combo box, and selects the
 * first row. That selection fires the list listener, which calls updateDocument to map the row
 * back to a document and render it. The list renderer and the token highlighting both color by
 * document class. The class colors come from the class list captured in setTokensAndCounts.
 */
package com.solrevex.extension.modelsimulator.operator.text.gui;

import com.solrevex.extension.modelsimulator.operator.text.WordCounts;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel for browsing the processed text documents and viewing certain informations for them
 *
 */
class DocumentBrowser extends JPanel {

	/**
	 * Enum for defining the type of document set to be browsed
	 *
	 */
	private enum DocumentType {
		/**
		 * The display text is what the combo box shows, through toString.
		 */
		BOTH("Training and Scoring"), TRAINING("Only Training"), SCORING("Only Scoring");

		private String name;

		DocumentType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final long serialVersionUID = -6890498354726668520L;

	/**
	 * Longer list entries are cut to MAX_ELEMENT_LENGTH - 2 characters plus "...". A 50-character
	 * name therefore becomes 38 characters plus "...", which is 41 characters.
	 */
	private static final int MAX_ELEMENT_LENGTH = 40;

	private JPanel classLegend;
	private JList<String> documentSelector;
	private DefaultListModel<String> documentSelectorModel;
	private JComboBox<DocumentType> documentTypeChooser;
	private JEditorPane docBrowser;
	private WordCounts wordCounts;
	private List<String> usedTokens;
	/**
	 * A copy of the class list taken in setTokensAndCounts; a class's position in it picks that
	 * class's color in getDocumentColor.
	 */
	private List<String> documentClasses;

	DocumentBrowser() {
		initGUI();
	}

	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());

		JPanel documentSelectorPanel = new JPanel(new BorderLayout());
		documentSelectorPanel.setBackground(Color.WHITE);
		documentSelectorPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(16, 0, 16, 16), BorderFactory.createTitledBorder("Document")));
		add(documentSelectorPanel, BorderLayout.WEST);

		documentSelectorModel = new DefaultListModel<>();
		documentSelector = new JList<>(documentSelectorModel);
		documentSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		documentSelector.setModel(documentSelectorModel);
		documentSelector.setCellRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 8046284146474368445L;

			@Override
			@SuppressWarnings("synthetic-access")
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				JLabel superComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				// Rows stay neutral unless they are training rows in BOTH or TRAINING mode.
				// Training rows come first in the list, so a row index below the training count is
				// also an index into getTrainingDocumentClasses. Scoring rows always keep the
				// neutral color.
				Color color = ChartTools.NEUTRAL3_COLOR;
				if (documentTypeChooser.getSelectedItem() != null) {
					DocumentType type = (DocumentType) documentTypeChooser.getSelectedItem();
					switch (type) {
						case BOTH:
						case TRAINING:
							if (index < wordCounts.getTrainingDocuments().size()) {
								color = getDocumentColor(wordCounts.getTrainingDocumentClasses().get(index));
							}
							break;
						case SCORING:
							break;
					}
					superComponent.setForeground(color);
				}
				return superComponent;
			}
		});
		ExtendedJScrollPane documentSelectorPane = new ExtendedJScrollPane(documentSelector) {

			private static final long serialVersionUID = -4338131614137796678L;

			@Override
			public Dimension getPreferredSize() {
				// Keeps the list at least 150 pixels wide even when every entry is short.
				return new Dimension(Math.max(super.getPreferredSize().width, 150), super.getPreferredSize().height);
			}
		};
		documentSelectorPane.setBackground(Color.WHITE);
		documentSelectorPane.getViewport().setBackground(Color.WHITE);
		documentSelectorPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
		documentSelectorPanel.add(documentSelectorPane, BorderLayout.CENTER);

		documentTypeChooser = new JComboBox<>(DocumentType.values());
		documentSelectorPanel.add(documentTypeChooser, BorderLayout.SOUTH);
		// Switching the document type rebuilds the list from the stored tokens and counts, which
		// also reselects the first row.
		documentTypeChooser.addItemListener(e -> setTokensAndCounts(usedTokens, wordCounts));

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		add(mainPanel, BorderLayout.CENTER);

		docBrowser = new JEditorPane("text/html", "<html>Please select a document on the left.</html>");
		docBrowser.setEditable(false);
		ExtendedHTMLEditorKit editorKit = new ExtendedHTMLEditorKit();
		editorKit.setStyleSheet(StylesheetProvider.updateStyleSheet(editorKit.getStyleSheet()));
		docBrowser.setEditorKit(editorKit);
		docBrowser.setBackground(getBackground());
		docBrowser.setContentType("text/html");
		ExtendedJScrollPane browserPane = new ExtendedJScrollPane(docBrowser);
		browserPane.setBackground(Color.WHITE);
		browserPane.getViewport().setBackground(Color.WHITE);
		browserPane.setBorder(BorderFactory.createEmptyBorder(23, 0, 16, 0));
		mainPanel.add(browserPane, BorderLayout.CENTER);

		classLegend = new JPanel(new FlowLayout(FlowLayout.CENTER));
		classLegend.setBackground(Color.WHITE);
		classLegend.setBorder(BorderFactory.createEmptyBorder(0, 16, 16, 16));
		mainPanel.add(classLegend, BorderLayout.SOUTH);

		// The listener ignores index -1, which occurs when the list is cleared or the selection is
		// emptied, so the browser keeps its last text.
		documentSelector.addListSelectionListener(new ListSelectionListener() {

			@Override
			@SuppressWarnings("synthetic-access")
			public void valueChanged(ListSelectionEvent e) {
				int selectedIndex = documentSelector.getSelectedIndex();
				if (selectedIndex >= 0) {
					updateDocument(selectedIndex);
				}
			}
		});
	}

	JPanel getClassLegend() {
		return classLegend;
	}

	/**
	 * Set-Method for the used tokens & word counts
	 *
	 * @param usedTokens
	 * @param wordCounts
	 */
	void setTokensAndCounts(List<String> usedTokens, WordCounts wordCounts) {
		this.wordCounts = wordCounts;
		this.usedTokens = usedTokens;

		// The list is cleared even when either argument is null, leaving an empty selector.
		documentSelectorModel.clear();
		if (this.wordCounts != null && this.usedTokens != null) {
			documentClasses = new ArrayList<>(wordCounts.getAllDocumentClasses());

			// Training documents are added unless the mode is SCORING; scoring documents are added
			// unless it is TRAINING. In BOTH mode the list is all training documents followed by
			// all scoring documents, which updateDocument relies on.
			if (!DocumentType.SCORING.equals(documentTypeChooser.getSelectedItem())) {
				List<String> trainingDocuments = wordCounts.getTrainingDocuments();
				for (String doc : trainingDocuments) {
					String elementToAdd = doc;
					if (elementToAdd.length() > MAX_ELEMENT_LENGTH) {
						elementToAdd = elementToAdd.substring(0, MAX_ELEMENT_LENGTH - 2).concat("...");
					}
					documentSelectorModel.addElement(elementToAdd);
				}
			}

			List<String> scoringDocuments = wordCounts.getScoringDocuments();
			if (!DocumentType.TRAINING.equals(documentTypeChooser.getSelectedItem())) {
				for (String doc : scoringDocuments) {
					String elementToAdd = doc;
					if (elementToAdd.length() > MAX_ELEMENT_LENGTH) {
						elementToAdd = elementToAdd.substring(0, MAX_ELEMENT_LENGTH - 2).concat("...");
					}
					documentSelectorModel.addElement(elementToAdd);
				}
			}

			// Without scoring documents the chooser is forced to TRAINING and disabled. The first
			// item listener, the one registered in initGUI, is detached during the change so that
			// setSelectedItem does not call setTokensAndCounts again while the list is being
			// filled.
			if (scoringDocuments.size() == 0) {
				ItemListener listener = documentTypeChooser.getItemListeners()[0];
				documentTypeChooser.removeItemListener(listener);
				documentTypeChooser.setSelectedItem(DocumentType.TRAINING);
				documentTypeChooser.setEnabled(false);
				documentTypeChooser.addItemListener(listener);
			} else {
				documentTypeChooser.setEnabled(true);
			}

			// Selecting row 0 fires the selection listener, which renders the first document. On
			// an empty list JList ignores this index.
			documentSelector.setSelectedIndex(0);
		}
	}

	private Color getDocumentColor(String documentClass) {
		// With one class or none, color carries no information, so every document gets the neutral
		// color.
		if (wordCounts.getAllDocumentClasses().size() <= 1) {
			return ChartTools.NEUTRAL3_COLOR;
		} else {
			return ChartTools.getCategoryColor(documentClasses.indexOf(documentClass), documentClasses.size());
		}
	}

	/**
	 * Renders one document as HTML. The list row is converted back into a training or scoring
	 * document using the current mode, the text is escaped, and every token in usedTokens is
	 * wrapped in bold.
	 */
	private void updateDocument(int documentIndex) {
		if (documentIndex < 0) {
			docBrowser.setText("<html>Please select a document on the left.</html>");
		} else {
			String document = null;
			DocumentType type = (DocumentType) documentTypeChooser.getSelectedItem();
			if (type != null) {
				switch (type) {
					case BOTH:
					case TRAINING:
						// In BOTH or TRAINING mode, rows past the training documents belong to the
						// scoring documents. For example, with 3 training documents, row 4 is
						// scoring document 1.
						if (documentIndex < wordCounts.getTrainingDocuments().size()) {
							document = wordCounts.getTrainingDocuments().get(documentIndex);
						} else {
							document = wordCounts.getScoringDocuments().get(documentIndex - wordCounts.getTrainingDocuments().size());
						}
						break;
					case SCORING:
						document = wordCounts.getScoringDocuments().get(documentIndex);
						break;
				}
			}

			// The document stays null only when the chooser has no selected mode.
			if (document == null) {
				docBrowser.setText("<html>Please select a document on the left.</html>");
			} else {
				document = Tools.escapeHTML(document);
				// Escaping comes before the tags are inserted, so only the markup added here is
				// read as HTML. "\\R+" turns each run of line breaks into a single break; for
				// example "\r\n\r\n" becomes one <br />.
				document = document.replaceAll("\\R+", "<br />");

				for (String token : usedTokens) {
					String colorTag = "";
					// Tokens are colored only when there are several classes. Otherwise the bold
					// tag has no color and inherits the paragraph's neutral color.
					if (wordCounts.getAllDocumentClasses().size() > 1) {
						String mostFrequentClass = wordCounts.getMajorDocumentClass(token);
						if (mostFrequentClass != null) {
							// Find index of mostFrequentClass
							int index = 0;
							// The position is counted in getAllDocumentClasses order, matching the
							// palette index that getCategoryColor expects.
							for (String currentClass : wordCounts.getAllDocumentClasses()) {
								if (currentClass.equals(mostFrequentClass)) {
									break;
								}
								index++;
							}

							Color classColor = ChartTools.getCategoryColor(index, wordCounts.getAllDocumentClasses()
									.size());
							// Default value for all token colors
							Color neutralColor = ChartTools.NEUTRAL_LIGHTEST2_COLOR;

							// Calculate amount of bias
							float ratio = (float) wordCounts.getNumberOfDocumentsForTokenAndClass(token, mostFrequentClass)
									/ (float) wordCounts.getTotalNumberOfDocumentsForToken(token);
							// Calculate colors
							int red = (int) (classColor.getRed() * ratio + neutralColor.getRed() * (1 - ratio));
							// The token color is a blend weighted by the share of the token's
							// documents that fall in its major class. For example, 3 of 4
							// documents gives a ratio of 0.75: 75% class color and 25% light
							// neutral. A token used evenly across classes therefore stays pale.
							int green = (int) (classColor.getGreen() * ratio + neutralColor.getGreen() * (1 - ratio));
							int blue = (int) (classColor.getBlue() * ratio + neutralColor.getBlue() * (1 - ratio));
							Color tagColor = new Color(red, green, blue);

							colorTag = " color=\"" + ChartTools.toHex(tagColor) + "\"";
						}
					}
					// The split pattern on both sides limits matches to whole tokens. The matched
					// separators are replaced by the spaces inside the bold tag. The token is
					// quoted for the pattern and for the replacement, so regex characters in it
					// are taken literally.
					document = document
							.replaceAll(wordCounts.getSplitRegExp() + Pattern.quote(token) + wordCounts.getSplitRegExp(),
									"<b" + colorTag + "> " + Matcher.quoteReplacement(token) + " </b>");
				}
				docBrowser.setText(
						"<html><p  color=\"" + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "\">" + document + "</p></html>");
			}
			// Moves the caret to the start so the view scrolls to the top of the newly loaded
			// text.
			docBrowser.setCaretPosition(0);
		}
	}

}
