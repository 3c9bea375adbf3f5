/*
 * Shows a modal dialog that fills one column of a data editor table model with generated values.
 * getInstance creates the single dialog on first use and stores the target model, the column index
 * and that column's value type in static fields. prompt and the apply button later read those
 * fields, so getInstance must run before prompt. prompt loads the combo box with the generator
 * array mapped to that value type, shows the first generator's panel and blocks until the dialog
 * is hidden. Choosing another generator swaps its panel into the dialog, and apply asks the
 * current generator for one value per row and writes them into the column.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.extension.dataeditor.gui.table.generator.ColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.binominal.BinominalRandomDistributionColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.binominal.BinominalSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date.DateLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date.DateRandomValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date.DateSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date_time.DateTimeLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date_time.DateTimeRandomValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.date_time.DateTimeSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.filepath.FilepathRandomPathColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.integer.IntegerLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.integer.IntegerRandomValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.integer.IntegerSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.numerical.DoubleLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.numerical.DoubleRandomValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.numerical.DoubleSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.polynominal.PolynominalRandomCitiesColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.polynominal.PolynominalRandomNamesColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.polynominal.PolynominalRandomStringColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.time.TimeLinearValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.time.TimeRandomValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.generator.time.TimeSingleValueColumnDataGenerator;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.MainFrame;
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

/**
 * Singleton dialog whose layout and generator map are built once in the private constructor; each
 * prompt only refills the combo box and swaps the generator panel.
 */
public class GenerateColumnValuesDialog extends JDialog {

    /**
     * Panel of the current generator, kept in row 1 of the layout; the old one must be removed
     * before a new one is added so only one panel occupies that cell.
     */
    private JPanel generatorPanel;

    /**
     * Generator whose panel is shown and whose data apply writes; while it is null, apply does
     * nothing.
     */
    private ColumnDataGenerator currentGenerator;

    private JComboBox<ColumnDataGenerator> generatorComboBox;

    /**
     * Constraints shared by every add call; setupGUI and addGeneratorPanel change its fields in
     * place, so values set for one add carry into later adds unless reset.
     */
    private GridBagConstraints gbc;

    /**
     * Single instance, created lazily by getInstance.
     */
    private static GenerateColumnValuesDialog cvd;

    /**
     * Target of the next apply, replaced on every getInstance call; being static, it belongs to
     * whichever caller last asked for the instance.
     */
    private static DataEditorTableModel model;

    /**
     * Value type read from the model for the target column, used as the key into mapOfGenerators.
     */
    private static int attributeValueType;

    private static int columnModelIndex;

    /**
     * Generator sets per value type, with each array's first entry shown by default in prompt; the
     * instances are static, so the same objects are reused on every prompt and by every type
     * mapped to the same array.
     */
    private static final ColumnDataGenerator[] binominalColumnGenerators =
            {new BinominalRandomDistributionColumnDataGenerator(), new BinominalSingleValueColumnDataGenerator()};
    /**
     * File path columns offer random paths plus the same single-value generator class that the
     * binominal set uses.
     */
    private static final ColumnDataGenerator[] filepathColumnGenerators =
            {new FilepathRandomPathColumnDataGenerator(), new BinominalSingleValueColumnDataGenerator()};
    /**
     * One array shared by the polynominal, nominal and string value types in the constructor.
     */
    private static final ColumnDataGenerator[] polynominalColumnGenerators = {new PolynominalRandomNamesColumnDataGenerator(),
            new PolynominalRandomCitiesColumnDataGenerator(),
            new PolynominalRandomStringColumnDataGenerator(),
            new BinominalSingleValueColumnDataGenerator()};

    private static final ColumnDataGenerator[] dateColumnGenerators = {new DateRandomValueColumnDataGenerator(),
            new DateLinearValueColumnDataGenerator(), new DateSingleValueColumnDataGenerator()};

    private static final ColumnDataGenerator[] timeColumnGenerators = {new TimeRandomValueColumnDataGenerator(),
            new TimeLinearValueColumnDataGenerator(), new TimeSingleValueColumnDataGenerator()};

    private static final ColumnDataGenerator[] date_timeColumnGenerators =
            {new DateTimeRandomValueColumnDataGenerator(), new DateTimeLinearValueColumnDataGenerator(),
                    new DateTimeSingleValueColumnDataGenerator()};

    private static final ColumnDataGenerator[] integerColumnGenerators = {new IntegerRandomValueColumnDataGenerator(),
            new IntegerLinearValueColumnDataGenerator(), new IntegerSingleValueColumnDataGenerator()};

    private static final ColumnDataGenerator[] numericalColumnGenerators = {new DoubleRandomValueColumnDataGenerator(),
            new DoubleLinearValueColumnDataGenerator(), new DoubleSingleValueColumnDataGenerator()};

    /**
     * Filled by the constructor through eleven put calls, one per value-type key listed there.
     */
    private static final Map<Integer, ColumnDataGenerator[]> mapOfGenerators = new HashMap<>(11);

    private static final long serialVersionUID = -6470071417397422228L;

    private GenerateColumnValuesDialog() {
        super(MainFrame.getApplicationFrame());
        setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.title"));
        // Filled here rather than in a static block; the constructor runs only once through
        // getInstance, so the map is filled once.
        mapOfGenerators.put(Ontology.BINOMINAL, binominalColumnGenerators);
        mapOfGenerators.put(Ontology.POLYNOMINAL, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.FILE_PATH, filepathColumnGenerators);
        mapOfGenerators.put(Ontology.NOMINAL, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.STRING, polynominalColumnGenerators);
        mapOfGenerators.put(Ontology.DATE, dateColumnGenerators);
        mapOfGenerators.put(Ontology.TIME, timeColumnGenerators);
        mapOfGenerators.put(Ontology.DATE_TIME, date_timeColumnGenerators);
        mapOfGenerators.put(Ontology.INTEGER, integerColumnGenerators);
        mapOfGenerators.put(Ontology.REAL, numericalColumnGenerators);
        mapOfGenerators.put(Ontology.NUMERICAL, numericalColumnGenerators);
        setupGUI();
        // Modal, so the setVisible(true) call in prompt blocks the caller until apply, cancel or
        // closing hides the dialog.
        setModal(true);
        // Hiding instead of disposing keeps the singleton and its components reusable for the next
        // prompt.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    private void setupGUI() {
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        JLabel generatorSelectLabel = new JLabel(
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.generator.label"));
        generatorComboBox = new JComboBox<>();
        generatorComboBox.setToolTipText(
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.generator.tip"));
        generatorComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs when the combo selection changes; a null selection gets an empty
                // placeholder panel instead of a generator panel.
                currentGenerator = (ColumnDataGenerator) generatorComboBox.getSelectedItem();
                remove(generatorPanel);
                if (currentGenerator != null) {
                    // Only this path calls refresh before taking the panel; prompt takes the first
                    // generator's panel directly.
                    currentGenerator.refresh();
                    generatorPanel = currentGenerator.getPanel();
                } else {
                    generatorPanel = new JPanel();
                }
                addGeneratorPanel(generatorPanel);
                // pack resizes the dialog to the preferred size of the newly added panel.
                pack();
                repaint();
            }
        });
        JButton applyButton = new JButton(
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.apply.label"));
        applyButton.setToolTipText(
                I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_column_generator.apply.tip"));
        applyButton.setIcon(SwingTools
                .createIcon("24/" + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no generator selected, apply returns early and the dialog stays open.
                if (currentGenerator == null) {
                    return;
                }
                // Requests one value per current model row, so a 250-row model asks the generator
                // for 250 values, then writes the list into the column stored by getInstance.
                List<String> list = currentGenerator.generateColumnData(model.getRowCount());
                model.fillColumn(columnModelIndex, list, true);
                // Hiding the modal dialog returns control to the code that called prompt.
                setVisible(false);
            }
        });
        Action cancelAction = new ResourceAction("cancel") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                GenerateColumnValuesDialog.this.setVisible(false);
            }
        };
        // Escape pressed anywhere in the focused dialog runs the same action as the cancel button,
        // which only hides the dialog and leaves the model unchanged.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
        getRootPane().getActionMap().put("CANCEL", cancelAction);
        JButton cancelButton = new JButton(cancelAction);
        // Empty placeholder so addGeneratorPanel has a component to place before any generator is
        // chosen.
        generatorPanel = new JPanel();
        // Generator Combo Box
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.weightx = 0.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(generatorSelectLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0d;
        add(generatorComboBox, gbc);
        // Generator Panel
        addGeneratorPanel(generatorPanel);
        // Separator
        gbc.gridx = 0;
        gbc.gridy = 3;
        // gridwidth is still 2, fill BOTH and weightx and weighty 1.0 from addGeneratorPanel, so
        // the separator spans both columns below the generator panel; row 2 is left empty.
        add(new JSeparator(), gbc);
        // Apply and Cancel
        gbc.gridy = 4;
        // Resets what addGeneratorPanel left behind so each button sits in its own column without
        // stretching, with apply anchored left and cancel right.
        gbc.gridwidth = 1;
        gbc.weightx = 0.5d;
        gbc.weighty = 0.0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        add(applyButton, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(cancelButton, gbc);
        pack();
    }

    /**
     * Rebuilds the combo box for the value type stored by the last getInstance call; for a date
     * column it lists the random, linear and single-value date generators and shows the random one
     * first.
     */
    public void prompt() {
        ((DefaultComboBoxModel) generatorComboBox.getModel()).removeAllElements();
        for (ColumnDataGenerator generator : mapOfGenerators.get(attributeValueType)) {
            ((DefaultComboBoxModel) generatorComboBox.getModel()).addElement(generator);
        }
        // The old panel is removed first because addGeneratorPanel adds into the same grid cell.
        remove(generatorPanel);
        // getItemAt returns null when the list is empty, which falls back to an empty panel.
        currentGenerator = generatorComboBox.getItemAt(0);
        if (currentGenerator != null) {
            generatorPanel = currentGenerator.getPanel();
        } else {
            generatorPanel = new JPanel();
        }
        addGeneratorPanel(generatorPanel);
        pack();
        // Recentred on every prompt because pack may have changed the dialog's size.
        setLocationRelativeTo(ApplicationFrame.getApplicationFrame());
        setVisible(true);
    }

    /**
     * Creates the dialog on the first call, then overwrites the static target on every call; the
     * value type is read from the model now, so the next prompt lists generators for the column's
     * current type.
     */
    public static synchronized GenerateColumnValuesDialog getInstance(DataEditorTableModel model, int columnModelIndex) {
        if (cvd == null) {
            cvd = new GenerateColumnValuesDialog();
        }
        GenerateColumnValuesDialog.model = model;
        GenerateColumnValuesDialog.attributeValueType = model.getValueType(columnModelIndex);
        GenerateColumnValuesDialog.columnModelIndex = columnModelIndex;
        return cvd;
    }

    /**
     * Places the generatorPanel field in row 1, spanning both columns and filling all spare space
     * with zero insets, then restores the caller's insets; the other constraints it sets stay
     * changed. Callers assign the field before calling, since the field and not the argument is
     * what gets added.
     */
    private void addGeneratorPanel(JPanel panel) {
        Insets oldInsets = gbc.insets;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 1.0d;
        gbc.weightx = 1.0d;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(generatorPanel, gbc);
        gbc.insets = oldInsets;
    }
}
