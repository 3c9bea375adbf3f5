/*
 * Draws each entry of a data sets list as a card. The card shows the data path's name, its source,
 * its row and column counts and the annotation of its last transformation, with a left colour
 * stripe marking selected, hovered or plain entries. The one panel built in initGUI is reused:
 * getListCellRendererComponent overwrites every label and border for each row and returns itself.
 * getPreferredSize adds estimated wrapped rows while the text areas still have no width. Hover
 * state is read from the owning DataSetsPanel.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Renders a data path entry of the data sets list.
 */
public class DataSetsListRenderer extends JPanel implements ListCellRenderer<DataPath> {

    private static final long serialVersionUID = -413433461647401846L;


    /**
     * The three borders differ only in colour: each has a 6 px stripe on the left edge plus 3 px
     * padding, so switching between them never shifts the content.
     */
    private static final Border SELECTION_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 6, 0, 0, ChartTools.HIGHLIGHT_COLOR),
            BorderFactory.createEmptyBorder(0, 3, 0, 0));

    private static final Border NORMAL_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 6, 0, 0, ChartTools.TABLE_ALTERNATIVE1_COLOR),
            BorderFactory.createEmptyBorder(0, 3, 0, 0));

    private static final Border HOVERED_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 6, 0, 0, ChartTools.NORMAL_COLOR),
            BorderFactory.createEmptyBorder(0, 3, 0, 0));

    /**
     * These components belong to the one shared renderer panel and hold whatever the most recently
     * rendered row wrote into them.
     */
    private JPanel contentPanel;
    private JTextArea nameLabel;
    private JTextArea locationLabel;
    private JLabel rowsLabel;
    private JLabel columnsLabel;
    private JLabel lastStepInHistory;

    /**
     * Read on every render to find out which row the mouse is over.
     */
    private DataSetsPanel dataSetsPanel;

    /**
     * Constructor getting a reference to the parent data set panel
     *
     * @param dataSetsPanel
     */
    DataSetsListRenderer(DataSetsPanel dataSetsPanel) {
        this.dataSetsPanel = dataSetsPanel;
        initGUI();
    }

    /**
     * Initializes the layout and components
     */
    private void initGUI() {
        // The 12 px empty top and bottom border leaves a gap between neighbouring entries.
        setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
        setLayout(new BorderLayout());
        contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(NORMAL_BORDER);

        add(contentPanel, BorderLayout.CENTER);

        // Name and location use text areas rather than labels so long values wrap onto several
        // lines.
        nameLabel = createWrappableLabel();
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 18f));
        locationLabel = createWrappableLabel();

        locationLabel.setFont(locationLabel.getFont().deriveFont(Font.PLAIN, 11f));

        rowsLabel = createLabel();
        columnsLabel = createLabel();

        lastStepInHistory = new JLabel();
        lastStepInHistory.setFont(lastStepInHistory.getFont().deriveFont(Font.PLAIN, 11f));
        lastStepInHistory.setForeground(ChartTools.NEUTRAL3_COLOR);
        lastStepInHistory.setBackground(getBackground());
        lastStepInHistory.setBorder(null);
        lastStepInHistory.setOpaque(false);

        // One constraint object serves every row: REMAINDER puts each component on its own line,
        // and weighty 0 keeps the rows stacked at the top.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(5, 3, 0, 5);

        contentPanel.add(nameLabel, c);
        contentPanel.add(locationLabel, c);
        contentPanel.add(rowsLabel, c);
        contentPanel.add(columnsLabel, c);
        contentPanel.add(lastStepInHistory, c);
        // Adds a small gap below the last text line, inside the coloured stripe.
        contentPanel.add(Box.createVerticalStrut(5), c);

    }

    /**
     * @return a rendering label
     */
    private JLabel createLabel() {
        JLabel label = new JLabel();
        label.setFont(label.getFont().deriveFont(Font.PLAIN, 11f));
        label.setForeground(ChartTools.NEUTRAL3_COLOR);
        label.setBackground(getBackground());
        label.setBorder(null);
        label.setOpaque(false);
        return label;
    }

    /**
     * @return a label-like text area that can deal with line breaks.
     */
    private JTextArea createWrappableLabel() {
        JTextArea wrappableLabel = new JTextArea();
        wrappableLabel.setLineWrap(true);
        wrappableLabel.setWrapStyleWord(true);

        wrappableLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        wrappableLabel.setBackground(getBackground());
        wrappableLabel.setBorder(null);
        // Not editable and not opaque, so the text area looks like a label and shows the panel
        // background.
        wrappableLabel.setEditable(false);
        wrappableLabel.setOpaque(false);
        return wrappableLabel;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension superSize = super.getPreferredSize();

        int addNameRows = 0;
        int addLocRows = 0;
        // Until the renderer has been laid out, its text areas have no width to wrap at, so wrapped
        // rows are estimated from text length for every entry, e.g. a 60-character name adds
        // 60 / 25 = 2 rows of 28 px. Once laid out, the plain preferred size holds the wrapped rows.
        if (nameLabel.getWidth() == 0) {
            addNameRows = nameLabel.getText().length() / 25;
            addLocRows = locationLabel.getText().length() / 45;
        }

        return new Dimension(superSize.width, superSize.height + addNameRows * 28 + addLocRows * 16);
    }

    /**
     * Gets called by list. Fills content to render using an DataPath object
     *
     * @param list
     * @param value
     * @param index
     * @param isSelected
     * @param cellHasFocus
     * @return
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends DataPath> list, DataPath value, int index,
            boolean isSelected, boolean cellHasFocus) {

        nameLabel.setText(value.getDataName());

        // The source text is chosen in order of preference: repository location first, then the
        // operator name of the last port identifier, then the owner operator of the live last
        // port, and otherwise "Unknown source".
        if (value.getRepositoryLocation() != null) {
            locationLabel.setText(value.getRepositoryLocation().getAbsoluteLocation());
        } else if (value.getLastPortIdentifier() != null) {
            locationLabel.setText("Created by " + value.getLastPortIdentifier().getOperatorName());
        } else if (value.getLastPort() != null) {
            locationLabel.setText("Created by " + value.getLastPort().getPorts().getOwner().getOperator().getName());
        } else {
            locationLabel.setText("Unknown source");
        }

        // Without a current example set the counts are not known, so "?" is shown instead.
        if (value.getCurrentExampleSet() != null) {
            rowsLabel.setText("Rows: " + FormatTools.formatInt(value.getCurrentExampleSet().size()));
            columnsLabel.setText("Columns: " + FormatTools.formatInt(value.getCurrentExampleSet().getAttributes().allSize()));
        } else {
            rowsLabel.setText("Rows: ?");
            columnsLabel.setText("Columns: ?");
        }
        // The last element of getAllTransformations is the most recent step; an empty list shows
        // "None".
        DataPathOperator lastTransformation = null;
        if (value.getAllTransformations().size() > 0) {
            lastTransformation = value.getAllTransformations().get(value.getAllTransformations().size() - 1);
        }
        if (lastTransformation != null) {
            lastStepInHistory.setText("Last Change: " + lastTransformation.getAnnotation());
        } else {
            lastStepInHistory.setText("Last Change: None");
        }


        // Selection takes precedence over hover; a row gets the hover stripe only when it is not
        // selected and its index equals the panel's hovered index.
        if (isSelected) {
            nameLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
            contentPanel.setBorder(SELECTION_BORDER);
        } else {
            nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            if (dataSetsPanel.getHoveredIndex() == index) {
                contentPanel.setBorder(HOVERED_BORDER);
            } else {
                contentPanel.setBorder(NORMAL_BORDER);
            }
        }

        // The same instance is returned for every row, which is why each branch above sets every
        // label text, the name colour and the border. A field left unset would keep the previous
        // row's value.
        return this;
    }

}
