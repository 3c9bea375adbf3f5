/*
 * Builds the input panel for a single-column row filter: a combo box of the filter labels allowed
 * for the attribute's value type, with a value field below it. Each text edit or filter-type
 * change tells the listener whether applying is possible, and Enter in a non-empty field asks it
 * to apply. For nominal attributes, a button (also bound to menu-shortcut+Space) opens a popup of
 * the values known from the preparation statistics. The popup shows radio buttons for single-value
 * filters and checkboxes for the is-in and is-not-in filters. Several values are kept in the field
 * as one ';'-joined string, escaped on write and unescaped on read.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.CustomFilter;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ScrollableJPopupMenu;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.prompt.PromptSupport;

public class FilterTransformationParameters extends JPanel {

	
	private static final long serialVersionUID = -7409962552092049634L;

	/**
	 * Content assist is offered only while an attribute has fewer distinct values than this; at
	 * 1000 or more the button is disabled.
	 */
	private static final int MAX_NOMINAL_VALUES_FOR_CONTENT_ASSIST = 1000;

	private JComboBox<String> filterTypes;
	private JFormattedTextField field;
	
	public FilterTransformationParameters(String attributeName, ExampleSet currentExampleSet, PreparationStatistics statistics, FilterTransformationListener listener) {
		initGUI(attributeName, currentExampleSet, statistics, listener);
	}

	private void initGUI(String attributeName, ExampleSet currentExampleSet, PreparationStatistics statistics, FilterTransformationListener listener) {
		super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The attribute must exist in the example set under this name; only the filters for its
		// value type are listed, by label.
		final Attribute attribute = currentExampleSet.getAttributes().get(attributeName);
		final List<CustomFilter.CustomFilters> filters = CustomFilter.CustomFilters.getFiltersForValueType(attribute.getValueType());
		filterTypes = new JComboBox<String>() {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		for (final CustomFilter.CustomFilters customFilter : filters) {
			filterTypes.addItem(customFilter.getLabel());
		}
		super.add(filterTypes);	
		final JPanel fieldPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints fieldC = new GridBagConstraints();
		fieldC.fill = GridBagConstraints.BOTH;
		fieldC.weightx = 1.0;
		fieldC.weighty = 0;
		fieldC.anchor = GridBagConstraints.NORTHWEST;	
		fieldC.insets = new Insets(0, 0, 0, 0);  
		field = new JFormattedTextField() {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		// Enter triggers apply only when text is present, matching the readiness rule below.
		field.addActionListener(e -> {
			if (!field.getText().isEmpty()) {
				listener.performApply();
			}
		});
		// All three document events report the same rule: ready exactly when the field holds text.
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				 listener.readyForFilterTransformation(!field.getText().isEmpty());							
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				listener.readyForFilterTransformation(!field.getText().isEmpty());							
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				listener.readyForFilterTransformation(!field.getText().isEmpty());				
			}		
		});
		// The field starts empty, so the caller starts with apply disabled.
		listener.readyForFilterTransformation(false);
		fieldPanel.add(field, fieldC);
		// Supplies only the icons and tooltip; clicks are handled by the listener that
		// addContentAssist attaches to the button.
		class ContentAssistAction extends IconAction {
			private static final long serialVersionUID = -8382280265010464526L;

			ContentAssistAction() {
				super(null, "magic_wand_icon_16.png", "magic_wand_highlight_icon_16.png", "magic_wand_disabled_icon_16.png", "magic_wand_white_icon_16.png");
				putValue(SHORT_DESCRIPTION, "Shows possible filter values.");
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
			
			}		
		 }
		final WebButton contentAssistButton = new WebButton(new ContentAssistAction()) {
			private static final long serialVersionUID = 3303490265145082796L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width + 8, super.getPreferredSize().height);
			}
		};
		// Only nominal attributes get the assist button, placed after a 4-pixel gap with zero
		// weight, so the text field takes the extra width.
		if (attribute.isNominal()) {
			fieldC.weightx = 0;
			fieldPanel.add(Box.createHorizontalStrut(4), fieldC);
			fieldPanel.add(contentAssistButton, fieldC);
			updateValueField(attribute, contentAssistButton, statistics);
		}
		// Missing and not-missing need no value, so the field is hidden and apply is allowed at
		// once. Other types show the field and recheck its text, and for nominal attributes they
		// rebuild the prompt and the assist for the new type.
		filterTypes.addActionListener(e -> {
			String selectedFilterType = (String) filterTypes.getSelectedItem();
			if (selectedFilterType != null) {
				final CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(selectedFilterType);
				if (filter == CustomFilter.CustomFilters.MISSING || filter == CustomFilter.CustomFilters.NOT_MISSING) {
					fieldPanel.setVisible(false);
					listener.readyForFilterTransformation(true);
				} else {
					fieldPanel.setVisible(true);
					listener.readyForFilterTransformation(!field.getText().isEmpty());
					if (attribute.isNominal()) {
						updateValueField(attribute, contentAssistButton, statistics);
					}
				}
		    }						    									
        });
		super.add(Box.createVerticalStrut(8));
		super.add(fieldPanel);
	}
	
	
	/**
	 * Read by FilterTransformation when it builds the operator; for multi-value filters this is
	 * the encoded ';'-joined string.
	 */
	public String getFilterText() {
		return field.getText();
	}
	
	
	/**
	 * Returns the selected label, which callers map back to a filter with
	 * CustomFilters.getByLabel.
	 */
	public String getFilterType() {
		return (String) filterTypes.getSelectedItem();
	}
	
	
	/**
	 * Sets the prompt to fit the selected filter and rewires the assist button for single or
	 * multiple selection.
	 */
	private void updateValueField(Attribute attribute, final JButton contentAssistButton, PreparationStatistics statistics) {
		String syntaxHelp = "Enter value";
		boolean multipleValuesAllowed = false;
		String selectedFilterType = (String) filterTypes.getSelectedItem();
		if (selectedFilterType != null) {
			final CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(selectedFilterType);
			if (filter == CustomFilter.CustomFilters.IS_IN_NOMINAL || filter == CustomFilter.CustomFilters.IS_NOT_IN_NOMINAL) {
				multipleValuesAllowed = true;
				syntaxHelp = "Enter values (separate with ;)";
			}
		}
		PromptSupport.setForeground(Color.LIGHT_GRAY, field);
		SwingTools.setPrompt(syntaxHelp, field);
		PromptSupport.setFontStyle(Font.ITALIC, field);
		PromptSupport.setFocusBehavior(PromptSupport.FocusBehavior.SHOW_PROMPT, field);	
		// Old listeners are removed first because this runs on every filter-type change; without
		// that, each change would add another listener and one click would open several popups.
		for (ActionListener listener : contentAssistButton.getActionListeners()) {
			contentAssistButton.removeActionListener(listener);
		}
		final Map<String, Integer> valueCounts = statistics.getNominalValueCountHandler().getValueCounts(attribute);
		// Only the distinct values count, not their frequencies: 999 values enable the button,
		// 1000 disable it. The keys are copied into a new ArrayList, so the sorting done later
		// does not touch the statistics map.
		if (valueCounts.keySet().size() < MAX_NOMINAL_VALUES_FOR_CONTENT_ASSIST) {
			contentAssistButton.setEnabled(true);
			addContentAssist(new ArrayList<>(valueCounts.keySet()), multipleValuesAllowed, field, contentAssistButton);
		} else {
			contentAssistButton.setEnabled(false);
		}		
	}

	/**
	 * Binds menu-shortcut+Space in the field to clicking the button and sorts the values in place
	 * in natural String order. It then adds a listener that builds a fresh popup on every click,
	 * so the popup's selection reflects the field's current text.
	 */
	private static void addContentAssist(final List<String> valuesList, final boolean multipleValuesAllowed, final JFormattedTextField field, final JButton button) {		
			final List<String> possibleValues = valuesList;
			field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "contentAssistAction");
			field.getActionMap().put("contentAssistAction", new AbstractAction() {
				private static final long serialVersionUID = 7930480602861798587L;

				@Override
				public void actionPerformed(ActionEvent e) {
					button.doClick();
				}
			});
			Collections.sort(possibleValues); // List is not sorted by default!
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showContentAssistPopup();
				}

				private void showContentAssistPopup() {
					final ScrollableJPopupMenu popupMenu = createContentAssistPopup(field, possibleValues, multipleValuesAllowed);
					// The popup opens below the field, offset by the field's height, and takes
					// focus so it can be used from the keyboard.
					popupMenu.show(field, field.getX(), field.getY() + field.getHeight());
					popupMenu.requestFocusInWindow();
				}

				private ScrollableJPopupMenu createContentAssistPopup(final JFormattedTextField field, final List<String> possibleValues, final boolean multipleValuesAllowed) {
					ScrollableJPopupMenu popupMenu = new ScrollableJPopupMenu(200);
					popupMenu.setBackground(Color.WHITE);
					// The popup width follows the field's current width.
					popupMenu.setCustomWidth(field.getWidth());
					// A null or empty value list gives a single informational item, with text and
					// tooltip taken from the GUI bundle.
					if (possibleValues != null && possibleValues.size() > 0) {
						if (multipleValuesAllowed) {
							fillMultipleValuesSelectionPopup(field, possibleValues, popupMenu);
						} else {
							fillSingleValueSelectionPopup(field, possibleValues, popupMenu);
						}
					} else {
						JMenuItem emptyItem = new JMenuItem(I18N.getMessage(I18N.getGUIBundle(), "gui.label.table_panel.no_content_assist_items.title"));
						emptyItem.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.label.table_panel.no_content_assist_items.tip"));
						emptyItem.setOpaque(false);
						popupMenu.add(emptyItem);
					}
					return popupMenu;
				}

				private void fillSingleValueSelectionPopup(final JFormattedTextField field, final List<String> possibleValues, ScrollableJPopupMenu popupMenu) {
					// The radio buttons share a group, so only one value is chosen. The button
					// equal to the current text starts selected, and choosing any button replaces
					// the whole field text.
					ButtonGroup group = new ButtonGroup();
					String existingValue = field.getText();
					for (final String item : possibleValues) {
						JRadioButton radioButton = new JRadioButton(item);
						radioButton.setOpaque(false);
						if (item.equals(existingValue)) {
							radioButton.setSelected(true);
						}
						radioButton.addActionListener(e1 -> {
							String text = radioButton.getText();
							field.setText(text);
						});
						group.add(radioButton);
						popupMenu.add(radioButton);
					}
				}

				private void fillMultipleValuesSelectionPopup(final JFormattedTextField field, final List<String> possibleValues, ScrollableJPopupMenu popupMenu) {
					String encodedValue = field.getText();
					// The current text is decoded to pre-check the boxes; text that fails to
					// decode leaves all boxes unchecked.
					List<String> currentValuesList = convertEncodedStringValueToList(encodedValue);
					for (final String item : possibleValues) {
						JCheckBox checkbox = new JCheckBox(item);
						checkbox.setOpaque(false);
						if (currentValuesList.contains(item)) {
							checkbox.setSelected(true);
						}
						// Each toggle rebuilds the value from every checked box, in sorted popup
						// order, so checking b and then a still gives a before b. Typed values
						// that are not in the list are dropped on the first toggle.
						checkbox.addActionListener(e1 -> {
							List<String> selectedItems = new LinkedList<>();
							for (Component comp : popupMenu.getComponentsInsideScrollpane()) {
								if (comp instanceof JCheckBox) {
									JCheckBox checkbox1 = (JCheckBox) comp;
									if (checkbox1.isSelected()) {
										selectedItems.add(checkbox1.getText());
									}
								}
							}
							field.setText(encodeListOfStringsToValue(selectedItems));
						});
						popupMenu.add(checkbox);
					}
				}
				
			});
		
	}	
	
	private static List<String> convertEncodedStringValueToList(String encodedValue) {
		try {
			// Splits on ';', using backslash as the escape character.
			return Tools.unescape(encodedValue, '\\', new char[] { ';' }, ';');
		} catch (IllegalArgumentException e) {
			// Malformed input yields an empty, immutable list instead of an exception.
			return Collections.emptyList();
		}
	}
	
	/**
	 * Joins the values with ';' after passing each through Tools.escape, using backslash and ';'.
	 * A null entry adds only its separator, which leaves an empty slot between two ';'.
	 */
	private static String encodeListOfStringsToValue(List<String> listOfStrings) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < listOfStrings.size(); i++) {
			if (i > 0) {
				builder.append(';');
			}
			if (listOfStrings.get(i) != null) {
				builder.append(Tools.escape(listOfStrings.get(i), '\\', new char[] { ';' }));
			}
		}
		return builder.toString();
	}
	
	
	
}
