/*
 * Shows one non-modal, always-on-top dialog in which the user moves attribute names of a
 * data-editor table model between an available list and a selected list, then enters search and
 * replacement text and applies the replacement to the selected columns. getInstance creates the
 * single dialog lazily and sets the current table model, so it must be called before prompt.
 * prompt then rebuilds both lists from that model and shows the dialog. The add and remove
 * buttons, or a double-click, move names between the lists and re-sort the receiving list. Apply
 * converts the replacement text for each value type among the selected attributes, passes the work
 * to the model's replaceValues and reports how many values changed.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.example.Attribute;
import com.solrevex.gui.MainFrame;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.extension.dataeditor.gui.table.util.AttributeConversionHelper;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SearchReplaceDialog extends JDialog {

	private JTextField searchField;

	private JTextField replaceField;

	private JList<String> availableColumnsList;

	private JList<String> selectedColumnsList;

	private JCheckBox caseSensitiveBox;

	private JCheckBox matchEntireValueBox;

	/**
	 * Shared instance created by the first getInstance call and reused afterwards, because closing
	 * the dialog only hides it.
	 */
	private static SearchReplaceDialog srd;

	/**
	 * Static, and overwritten on every getInstance call, so prompt, add/remove and apply always
	 * act on the model passed most recently, even though the dialog object persists.
	 */
	private static DataEditorTableModel model;

	private static final long serialVersionUID = 4344215794525255700L;

	/**
	 * HIDE_ON_CLOSE keeps this instance and its list contents between openings, and prompt relies
	 * on that to carry the previous column selection over to the next showing.
	 */
	private SearchReplaceDialog() {
		super(MainFrame.getApplicationFrame());
		setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.title"));
		setupGUI();
		setModal(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	private void setupGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel searchLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.search.title"));
		JLabel replaceLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.replace.title"));
		JLabel availableColumnsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.available.title"));
		JLabel selectedColumnsLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.selected.title"));

		searchField = new JTextField();
		searchField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.search.tip"));
		replaceField = new JTextField();
		replaceField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.replace.tip"));

		availableColumnsList = new JList<>();
		availableColumnsList.setModel(new DefaultListModel<String>());
		availableColumnsList.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.available.tip"));
		availableColumnsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double-click moves the clicked selection into the selected list; single
				// clicks just change the selection.
				if (e.getClickCount() == 2) {
					handleAddSelected();
				}
			}

		});

		selectedColumnsList = new JList<>();
		selectedColumnsList.setModel(new DefaultListModel<String>());
		selectedColumnsList.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.selected.tip"));
		selectedColumnsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Double-click on a selected column sends the selected entries back to the
				// available list.
				if (e.getClickCount() == 2) {
					handleRemoveSelected();
				}
			}

		});

		caseSensitiveBox = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.case.label"));
		caseSensitiveBox.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.case.tip"));
		matchEntireValueBox = new JCheckBox(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.match_entire.label"));
		matchEntireValueBox.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.match_entire.tip"));

		JButton addSelectedColumns = new JButton();
		addSelectedColumns.setIcon(SwingTools.createIcon("16/"
				+ I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.add_column.icon")));
		addSelectedColumns.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				handleAddSelected();
			}

		});

		JButton removeSelectedColumns = new JButton();
		removeSelectedColumns.setIcon(SwingTools.createIcon("16/"
				+ I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.remove_column.icon")));
		removeSelectedColumns.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				handleRemoveSelected();
			}

		});

		JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_search_replace.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// With no column selected, Apply does nothing, so handleReplacement never runs on
				// an empty attribute list.
				if (selectedColumnsList.getModel().getSize() <= 0) {
					return;
				}
				handleReplacement();
			}

		});

		Action closeAction = new ResourceAction("close") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};

		// Bound at window level, so Escape hides the dialog from whichever component has focus,
		// using the same action as the close button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CLOSE");
		getRootPane().getActionMap().put("CLOSE", closeAction);

		JButton closeButton = new JButton(closeAction);

		JPanel searchFieldPanel = new JPanel();
		searchFieldPanel.setLayout(new GridBagLayout());
		TitledBorder titleSearchPanel = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace_searchpanel.title"));
		titleSearchPanel.setTitleJustification(TitledBorder.LEFT);
		searchFieldPanel.setBorder(titleSearchPanel);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 5, 5, 10);
		searchFieldPanel.add(searchLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1.0;
		searchFieldPanel.add(searchField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		searchFieldPanel.add(replaceLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		searchFieldPanel.add(replaceField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		searchFieldPanel.add(caseSensitiveBox, gbc);

		gbc.gridx++;
		searchFieldPanel.add(matchEntireValueBox, gbc);

		// The same constraints object is reused. Available label and list take grid columns 0-1,
		// the move buttons column 2, the selected label and list columns 3-4, the search panel row
		// 3 across all five columns, and Apply/Close row 4.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 5, 5, 10);
		add(availableColumnsLabel, gbc);

		gbc.gridx = 3;
		add(selectedColumnsLabel, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.BOTH;
		add(new ExtendedJScrollPane(availableColumnsList), gbc);

		gbc.gridx = 3;
		add(new ExtendedJScrollPane(selectedColumnsList), gbc);

		// Add is anchored to the bottom of row 1 and remove to the top of row 2, so the two
		// buttons meet at the vertical middle between the lists.
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTH;
		add(addSelectedColumns, gbc);

		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTH;
		add(removeSelectedColumns, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(10, 5, 5, 10);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 5;
		add(searchFieldPanel, gbc);

		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(applyButton, gbc);

		gbc.gridx = 4;
		gbc.anchor = GridBagConstraints.EAST;
		add(closeButton, gbc);

		setSize(400, 500);
		// A null component centers the dialog on the screen rather than over the main frame.
		setLocationRelativeTo(null);
	}

	/**
	 * Syncs both lists with the current model, then shows the dialog; setVisible returns at once
	 * because the dialog is not modal.
	 */
	public void prompt() {

		DefaultListModel<String> availableListModel = (DefaultListModel<String>) availableColumnsList.getModel();
		DefaultListModel<String> selectedListModel = (DefaultListModel<String>) selectedColumnsList.getModel();
		// Walks backwards so removing index i does not shift entries still to be checked, dropping
		// previously selected names that the current model no longer knows (getAttribute returns
		// null).
		for (int i = selectedListModel.getSize() - 1; i >= 0; i--) {
			if (model.getAttribute(String.valueOf(selectedListModel.get(i))) == null) {
				selectedListModel.remove(i);
			}
		}
		// The available list is rebuilt as all attribute names minus those already selected, so a
		// name never appears in both lists.
		availableListModel.clear();
		for (String attName : model.getAllAttributeNames()) {
			availableListModel.addElement(attName);
		}
		for (int i = 0; i < selectedColumnsList.getModel().getSize(); i++) {
			availableListModel.removeElement(selectedColumnsList.getModel().getElementAt(i));
		}

		// Sorts with natural String order, which is case-sensitive: "Zeta" comes before "alpha".
		List<String> toSort = new ArrayList<>(availableListModel.size());
		for (int i = 0; i < availableListModel.size(); i++) {
			toSort.add(String.valueOf(availableListModel.get(i)));
		}
		Collections.sort(toSort);

		availableListModel.clear();
		for (String attName : toSort) {
			availableListModel.addElement(attName);
		}

		setVisible(true);
	}

	/**
	 * Synchronized so concurrent first calls cannot create two dialogs; each call also swaps the
	 * shared model.
	 */
	public synchronized static SearchReplaceDialog getInstance(DataEditorTableModel model) {
		if (srd == null) {
			srd = new SearchReplaceDialog();
		}
		SearchReplaceDialog.model = model;
		return srd;
	}

	/**
	 * Collects the selected attributes in list order together with their distinct value types,
	 * validates the replacement text against every type, then asks the model to replace and
	 * reports the result.
	 */
	private void handleReplacement() {
		List<Integer> listOfValueTypes = new ArrayList<>();
		List<Attribute> listOfAttributes = new ArrayList<>();
		for (int i = 0; i < selectedColumnsList.getModel().getSize(); i++) {
			// For example, three selected columns with two value types between them produce three
			// attributes but only two entries in listOfValueTypes.
			Attribute att = model.getAttribute(String.valueOf(selectedColumnsList.getModel().getElementAt(i)));
			listOfAttributes.add(att);
			int valueType = att.getValueType();
			if (!listOfValueTypes.contains(valueType)) {
				listOfValueTypes.add(valueType);
			}
		}
		String repVal = null;
		String repText = replaceField.getText();
		// An empty replacement text skips conversion and leaves repVal null. Otherwise the text is
		// converted once per distinct value type, and the first failure shows an error and returns
		// before any value is changed. repVal keeps the result for the last type in the list, so
		// for types [A, B] it is the B conversion.
		if (!"".equals(repText)) {
			for (int valueType : listOfValueTypes) {
				try {
					repVal = AttributeConversionHelper.getConvertedString(repText, valueType);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(
							this,
							I18N.getMessage(I18N.getGUIBundle(),
									"gui.dialog.enterprise_search_replace.replace.error"),
							I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.error"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		// An empty search field is passed as null; what null means is decided by replaceValues.
		String searchText = "".equals(searchField.getText()) ? null : searchField.getText();
		int numberOfReplacements = model.replaceValues(listOfAttributes, searchText, repVal,
				caseSensitiveBox.isSelected(), matchEntireValueBox.isSelected(), true);
		// -1 is the model's error signal, and in that case no success message is shown.
		if (numberOfReplacements == -1) { // errors
			return;
		}
		JOptionPane.showMessageDialog(
				this,
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.replace.done",
						numberOfReplacements),
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_search_replace.done"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Does nothing without a selection in the available list. Otherwise it appends the selected
	 * names to the selected list, removes them from the available list and re-sorts the selected
	 * list.
	 */
	private void handleAddSelected() {
		if (availableColumnsList.getSelectedIndices().length <= 0) {
			return;
		}
		DefaultListModel<String> selectedListModel = (DefaultListModel<String>) selectedColumnsList.getModel();
		DefaultListModel<String> availableListModel = (DefaultListModel<String>) availableColumnsList.getModel();

		// Names are appended first and removed in a second pass from the collected copy, so the
		// available list's selection is not changed while it is still being read.
		List<String> toRemove = new ArrayList<>(availableColumnsList.getSelectedValuesList().size());
		for (String attName : availableColumnsList.getSelectedValuesList()) {
			selectedListModel.addElement(attName);
			toRemove.add(attName);
		}

		for (Object attName : toRemove) {
			availableListModel.removeElement(attName);
		}

		// Appending puts new names at the end, so the whole selected list is copied, sorted and
		// written back to restore alphabetical order.
		List<String> toSort = new ArrayList<>(selectedListModel.size());
		for (int i = 0; i < selectedListModel.size(); i++) {
			toSort.add(String.valueOf(selectedListModel.get(i)));
		}
		Collections.sort(toSort);

		selectedListModel.clear();
		for (String attName : toSort) {
			selectedListModel.addElement(attName);
		}
	}

	/**
	 * Mirror of handleAddSelected: moves the selected list's chosen names back to the available
	 * list and re-sorts only the available list.
	 */
	private void handleRemoveSelected() {
		if (selectedColumnsList.getSelectedIndices().length <= 0) {
			return;
		}
		DefaultListModel<String> selectedListModel = (DefaultListModel<String>) selectedColumnsList.getModel();
		DefaultListModel<String> availableListModel = (DefaultListModel<String>) availableColumnsList.getModel();

		List<String> toRemove = new ArrayList<>(availableColumnsList.getSelectedValuesList().size());
		for (String attName : selectedColumnsList.getSelectedValuesList()) {
			availableListModel.addElement(attName);
			toRemove.add(attName);
		}

		for (Object attName : toRemove) {
			selectedListModel.removeElement(attName);
		}

		// Only the available list needs re-sorting here, because the selected list only loses
		// entries and so stays in order.
		List<String> toSort = new ArrayList<>(availableListModel.size());
		for (int i = 0; i < availableListModel.size(); i++) {
			toSort.add(String.valueOf(availableListModel.get(i)));
		}
		Collections.sort(toSort);

		availableListModel.clear();
		for (String attName : toSort) {
			availableListModel.addElement(attName);
		}
	}
}
