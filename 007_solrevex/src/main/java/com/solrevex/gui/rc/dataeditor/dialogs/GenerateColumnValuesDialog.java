package com.solrevex.gui.rc.dataeditor.dialogs;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.rc.dataeditor.table.generator.ColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.binominal.BinominalRandomDistributionColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.binominal.BinominalSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date.DateLinearValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date.DateRandomValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date.DateSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date_time.DateTimeLinearValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date_time.DateTimeRandomValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.date_time.DateTimeSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.filepath.FilepathRandomPathColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.integer.IntegerLinearValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.integer.IntegerRandomValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.integer.IntegerSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.numerical.DoubleLinearValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.numerical.DoubleRandomValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.numerical.DoubleSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.polynominal.PolynominalRandomCitiesColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.polynominal.PolynominalRandomNamesColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.polynominal.PolynominalRandomStringColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.time.TimeLinearValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.time.TimeRandomValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.generator.time.TimeSingleValueColumnDataGenerator;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Modal singleton dialog. getInstance stores the table model, value type and column in static
 * fields, prompt shows the dialog for that column, and Apply writes into it.
 */
public class GenerateColumnValuesDialog extends JDialog {

    /** Variable representing the panel below the comboxbox which contains generator specific input options */
    private JPanel generatorPanel;

    /** Current generator selected in the comboBox. */
    private ColumnDataGenerator currentGenerator;

    /** Shows all available generators for the current data value type */
    private JComboBox generatorComboBox;

    /** Layout constraints of this dialog */
    private GridBagConstraints gbc;

    /** Singleton instance of the dialog */
    private static GenerateColumnValuesDialog cvd;

    /** Holding the current model of the DataEditorTable */
    private static DataEditorTableModel model;

    /** Holds the data type of the current selected column */
    private static int attributeValueType;

    /** Contains the columnModelIndex of the currently selected column */
    private static int columnModelIndex;

    /**
     * Static final initalization of every generator so the application has one instance of every generator type
     */
    private static final ColumnDataGenerator[] binominalColumnGenerators = new ColumnDataGenerator[] {
        new BinominalRandomDistributionColumnDataGenerator(), new BinominalSingleValueColumnDataGenerator() };

    /**
     * Holds its own BinominalSingleValueColumnDataGenerator, separate from the instances in the
     * binominal and polynominal arrays.
     */
    private static final ColumnDataGenerator[] filepathColumnGenerators = new ColumnDataGenerator[] {
        new FilepathRandomPathColumnDataGenerator(), new BinominalSingleValueColumnDataGenerator() };

    /**
     * The same instances serve POLYNOMINAL, NOMINAL and STRING columns, so those types share one
     * object per generator.
     */
    private static final ColumnDataGenerator[] polynominalColumnGenerators = new ColumnDataGenerator[] {
        new PolynominalRandomNamesColumnDataGenerator(), new PolynominalRandomCitiesColumnDataGenerator(),
        new PolynominalRandomStringColumnDataGenerator(), new BinominalSingleValueColumnDataGenerator() };

    private static final ColumnDataGenerator[] dateColumnGenerators = new ColumnDataGenerator[] {
        new DateRandomValueColumnDataGenerator(), new DateLinearValueColumnDataGenerator(),
        new DateSingleValueColumnDataGenerator() };

    private static final ColumnDataGenerator[] timeColumnGenerators = new ColumnDataGenerator[] {
        new TimeRandomValueColumnDataGenerator(), new TimeLinearValueColumnDataGenerator(),
        new TimeSingleValueColumnDataGenerator() };

    private static final ColumnDataGenerator[] dateTimeColumnGenerators = new ColumnDataGenerator[] {
        new DateTimeRandomValueColumnDataGenerator(), new DateTimeLinearValueColumnDataGenerator(),
        new DateTimeSingleValueColumnDataGenerator() };

    private static final ColumnDataGenerator[] integerColumnGenerators = new ColumnDataGenerator[] {
        new IntegerRandomValueColumnDataGenerator(), new IntegerLinearValueColumnDataGenerator(),
        new IntegerSingleValueColumnDataGenerator() };

    private static final ColumnDataGenerator[] numericalColumnGenerators = new ColumnDataGenerator[] {
        new DoubleRandomValueColumnDataGenerator(), new DoubleLinearValueColumnDataGenerator(),
        new DoubleSingleValueColumnDataGenerator() };

    /** Mapping of every available generator referring to their appropriate valueType */
    private static final Map<Integer, ColumnDataGenerator[]> mapOfGenerators = new HashMap<Integer, ColumnDataGenerator[]>(
            11);

    private static final long serialVersionUID = -6470071417397422228L;

    /** Standard constructor */
    private GenerateColumnValuesDialog() {
        // Owned by the application frame, which the modal dialog blocks while shown.
        super(MainFrame.getApplicationFrame());
        setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.title"));

        // Every data generation type has its own generators, now the ComboBox will automatically load the appropriate
        // generators
        // for the selected Colum type
        mapOfGenerators.put(Ontology.BINOMINAL, binominalColumnGenerators);
        mapOfGenerators.put(Ontology.POLYNOMINAL, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.FILE_PATH, filepathColumnGenerators);
        mapOfGenerators.put(Ontology.NOMINAL, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.STRING, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.DATE, dateColumnGenerators);
        mapOfGenerators.put(Ontology.TIME, timeColumnGenerators);
        mapOfGenerators.put(Ontology.DATE_TIME, dateTimeColumnGenerators);
        mapOfGenerators.put(Ontology.INTEGER, integerColumnGenerators);
        mapOfGenerators.put(Ontology.REAL, numericalColumnGenerators);
        // This is the last of eleven keys, matching the map's initial capacity. The constructor
        // runs only once, so the map is never refilled.
        mapOfGenerators.put(Ontology.NUMERICAL, numericalColumnGenerators);

        setupGUI();

        // Because the dialog is modal, prompt's setVisible(true) blocks until Apply, Cancel,
        // Escape or closing hides it. Hiding rather than disposing keeps the singleton reusable.
        this.setModal(true);
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    /** Initializes the overall GUI, related to the dialog */
    private void setupGUI() {
        /** Design of this dialog */
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();

        /** Top row with generator choosing */
        // Label indicating that the upcoming combobox is used for the generator selection
        JLabel generatorSelectLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_column_generator.generator.label"));

        /** Init generator comboBox */
        generatorComboBox = new JComboBox();
        generatorComboBox.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_column_generator.generator.tip"));

        // Update panel part while generator selection is changing
        generatorComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The item is null while prompt empties the combo box model, which also fires this
                // listener, so the null branch below is needed.
                currentGenerator = (ColumnDataGenerator) generatorComboBox.getSelectedItem();

                // Remove old panel and it's components
                GenerateColumnValuesDialog.this.remove(generatorPanel);

                // Check if a generator is present and apply it to the new panel
                if (currentGenerator != null) {
                    // Runs on every selection change, before the generator's panel is fetched.
                    currentGenerator.refresh();
                    generatorPanel = currentGenerator.getPanel();
                } else {

                    // Initialize new empty panel if no generator is selected
                    generatorPanel = new JPanel();
                }

                addGeneratorPanel(generatorPanel);
                // Resizes the dialog to the new panel's preferred size.
                GenerateColumnValuesDialog.this.pack();

                // Update UI with newly added panel
                GenerateColumnValuesDialog.this.repaint();
            }
        });

        /** Inits bottom button "Apply", used for generating the data and implement it into the data table */
        JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_column_generator.apply.label"));
        applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
                "gui.dialog.enterprise_column_generator.apply.tip"));
        applyButton.setIcon(SwingTools.createIcon("24/"
                + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));

        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // If no generator is selected there is nothing to apply
                if (currentGenerator == null) {
                    // The dialog stays open and the column is left unchanged.
                    return;
                }

                // Generate a column specific list and fill the column with the new values
                List<String> list = currentGenerator.generateColumnData(model.getRowCount());
                model.fillColumn(columnModelIndex, list, true);

                // Hide the dialog
                setVisible(false);
            }
        });

        // One action serves both the Cancel button and the Escape key. It only hides the dialog,
        // leaving the column unchanged.
        Action cancelAction = new ResourceAction("cancel") {

            /** For serialization */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. The "CANCEL" key
        // must match the action map entry below.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
        getRootPane().getActionMap().put("CANCEL", cancelAction);

        JButton cancelButton = new JButton(cancelAction);

        /** Inits the part between generator selection and buttons */
        generatorPanel = new JPanel();

        /** With help of a GridBagConstraints container, we can align all panels in a constant design */
        // Top row with label "Generation type" and the jComboBox
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(generatorSelectLabel, gbc);
        gbc.gridx = 1;
        // The combo box takes the extra width of the top row, while the label keeps its preferred
        // width.
        gbc.weightx = 1.0;
        add(generatorComboBox, gbc);

        addGeneratorPanel(generatorPanel);

        /** Adds a bottom row with a separator and the cancel and apply button */
        gbc.gridx = 0;
        // Row 2 stays empty. The separator inherits gridwidth 2, fill BOTH and weights of 1.0 from
        // addGeneratorPanel, so it spans both columns. The lines after it reset those values for
        // the button row.
        gbc.gridy = 3;
        add(new JSeparator(), gbc);
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        // Buttons keep their preferred size, with Apply at the left of column 0 and Cancel at the
        // right of column 1.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        add(applyButton, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(cancelButton, gbc);

        // Packed and centered once here. Later packs in prompt resize the dialog without centering
        // it again.
        pack();

        // Center the dialog on the screen
        setLocationRelativeTo(null);
    }

    /** Rebuilds the dialog for the current value type and prompts the user afterwards */
    public void prompt() {

        // Remove all previous added ColumnGenerators
        ((DefaultComboBoxModel) generatorComboBox.getModel()).removeAllElements();

        // Get Map with all available column generators and fill them into the generatorComboBox so the user can select
        // between
        // all generators from a specific value type
        for (ColumnDataGenerator generator : mapOfGenerators.get(attributeValueType)) {
            ((DefaultComboBoxModel) generatorComboBox.getModel()).addElement(generator);
        }

        // Remove the old panel before adding the new one to prevent displacing the button row
        this.remove(generatorPanel);

        // Preselect the first generator
        currentGenerator = (ColumnDataGenerator) generatorComboBox.getItemAt(0);

        if (currentGenerator != null) {
            // Adding the first element to the emptied model already selected it, so the combo box
            // listener has refreshed this generator and added its panel. That panel was removed
            // just above and is added again here without a second refresh.
            generatorPanel = currentGenerator.getPanel();
        } else {
            generatorPanel = new JPanel();
        }

        // Panel with changed options added
        addGeneratorPanel(generatorPanel);

        // Prepares dialog so it has the right size and prompts user afterwards
        pack();
        // Returns only after the dialog has been hidden.
        super.setVisible(true);
    }

    /** Returns the singleton instance, creating it if needed, and updates it for the given column */
    public static synchronized GenerateColumnValuesDialog getInstance(DataEditorTableModel model, int columnModelIndex) {
        // The dialog is created on the first call only. The method is synchronized so concurrent
        // callers cannot build two dialogs.
        if (cvd == null) {
            cvd = new GenerateColumnValuesDialog();
        }

        // Updating the field values for each instance
        GenerateColumnValuesDialog.model = model;
        // The value type must be one of the eleven keys put into mapOfGenerators. For any other
        // type, prompt gets null from the map and its loop throws a NullPointerException.
        GenerateColumnValuesDialog.attributeValueType = model.getValueType(columnModelIndex);
        GenerateColumnValuesDialog.columnModelIndex = columnModelIndex;

        return cvd;
    }

    /** Adds a central panel to the current dialog and initalizes its position */
    private void addGeneratorPanel(JPanel panel) {
        // Only the insets are restored. Gridwidth, fill and weights stay as set here, and the
        // separator row in setupGUI depends on that.
        Insets oldInsets = gbc.insets;
        gbc.gridx = 0;
        gbc.gridy = 1;
        // Row 1 takes all extra vertical and horizontal space when the dialog grows.
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        // Every caller passes the generatorPanel field, which is what is added here.
        add(generatorPanel, gbc);
        gbc.insets = oldInsets;
    }
}
