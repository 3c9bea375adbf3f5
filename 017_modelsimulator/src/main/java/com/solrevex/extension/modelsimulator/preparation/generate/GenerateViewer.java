/*
 * Lets the user define one new column as a formula over an example set, check it as they type and
 * preview the result before it is committed. Name and formula edits run through listeners that
 * validate the name against existing attributes and check the formula's syntax with a parser built
 * for the current example set. Either edit also enables or disables the update button. Each
 * formula check discards the stored preview. When the preview is updated, a background worker
 * builds a generate operator from the name and formula and applies it to the original example set.
 * On the event thread it then shows either the reordered result table or an error card. The last
 * successful operator and result are kept in two fields that the owning panel reads through
 * getters, and setOriginalExampleSet must run before a formula can be checked, because it creates
 * the parser.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ExpressionColumnNameDropTarget;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.features.construction.AttributeConstruction;
import com.solrevex.tools.FontTools;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.expression.Constant;
import com.solrevex.tools.expression.ExampleResolver;
import com.solrevex.tools.expression.ExpressionException;
import com.solrevex.tools.expression.ExpressionParser;
import com.solrevex.tools.expression.ExpressionParserBuilder;
import com.solrevex.tools.expression.ExpressionParserModule;
import com.solrevex.tools.expression.ExpressionRegistry;
import com.solrevex.tools.expression.Function;
import com.solrevex.tools.expression.FunctionDescription;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionLexer;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionParser;
import com.solrevex.tools.expression.internal.antlr.FunctionExpressionParserBaseListener;
import com.solrevex.tools.expression.internal.function.statistical.Random;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Holds the editor on the left and the function and constant pickers on the right, and owns the
 * preview state that the owning panel reads after each run.
 */
class GenerateViewer extends JPanel {

    private static final long serialVersionUID = -5752449376808845457L;

    /**
     * Folder prefix that the static block uses to look up both plus icons.
     */
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

    /**
     * Card name for the preview table in the preview card layout; the error card uses the name
     * below.
     */
    private static final String TABLE_VIEW = "table";

    private static final String ERROR_VIEW = "error";

    private static final String EMPTY_NAME_WARNING = "Please enter a name for the new column.";

    private static final String DUPLICATE_NAME_WARNING = "Name is already in use.";

    private static final String EMPTY_FORMULA_WARNING = "Please build a formula.";

    /**
     * Stays in the label at all times; only its colour changes, white to hide it and warning
     * colour to show it.
     */
    private static final String UPDATE_WARNING = "-  Update the preview to make sure that all calculations can be performed.";

    private static Icon PLUS_ICON = null;

    private static Icon PLUS_HIGHLIGHT_ICON = null;

    static {
        // Loaded once per class through the class loader of IconAction; both icons are handed to
        // the formula drop target as its normal and highlighted plus markers.
        URL groupingURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
                "add_data_pivot_icon_16.png");
        PLUS_ICON = new ImageIcon(groupingURL);
        URL groupingHighlightURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
                "add_data_highlight_icon_16.png");
        PLUS_HIGHLIGHT_ICON = new ImageIcon(groupingHighlightURL);
    }

    private JLabel nameWarningLabel;

    private JTextField nameField;

    private ExpressionColumnNameDropTarget formulaArea;

    private JTextArea formulaWarningArea;

    private GenerateFunctionPanel generateFunctionPanel;

    private GenerateConstantsPanel generateConstantsPanel;

    /**
     * Built in setOriginalExampleSet for that example set; it is null until then, and the formula
     * syntax check depends on it.
     */
    private ExpressionParser parser;

    private JPanel dataTablePanel;

    private CardLayout dataTableLayout;

    private GenerateTable dataTable;

    private DataInfoLine dataInfoLine;

    /**
     * Unmodified input data; every preview run starts from it, and it is shown again whenever the
     * inputs are not ready.
     */
    private ExampleSet originalExampleSet;

    private GeneratePanel generatePanel;

    /**
     * Operator behind the last successful preview; it is set only in the worker's done method and
     * cleared by any formula check, preview start or data change.
     */
    private SimpleDataPathOperator lastDataPathOperator;

    /**
     * Result of the last successful preview, kept and cleared in step with the operator above.
     */
    private ExampleSet lastExampleSet;

    private WebButton updateButton;

    private JLabel updateWarningLabel;

    /**
     * Builds the whole GUI immediately; the example set and parser remain null until
     * setOriginalExampleSet is called.
     */
    GenerateViewer(GeneratePanel generatePanel, ColumnNameTransferHandler transferHandler) {
        this.generatePanel = generatePanel;
        initGUI(transferHandler);
    }

    private void initGUI(ColumnNameTransferHandler transferHandler) {
        this.setBackground(Color.WHITE);
        this.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        // Must run first because it creates the update button and labels that
        // checkUpdateButtonState at the end of this method uses.
        JPanel nameAndExpressionPanel = getNameAndExpressionPanel(transferHandler);

        // ============================================================================================================
        // ||  ADD THE SUB-VIEWER PANELS
        // ============================================================================================================

        this.generateFunctionPanel = new GenerateFunctionPanel(this, transferHandler);
        this.generateConstantsPanel = new GenerateConstantsPanel(this, transferHandler);

        // ============================================================================================================
        // ||  ADD ALL PANELS TOGETHER
        // ============================================================================================================

        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // FILL NAME AND EXPRESSION PANELS
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The 40 pixel right inset keeps a gap between the editor column and the picker column.
        c.insets = new Insets(0, 0, 0, 40);
        c.weightx = .8;
        c.weighty = 1.0d;
        c.gridx = 0;
        c.gridy = 0;
        // The editor spans both rows, so the function panel (weight 0.65) and constants panel
        // (weight 0.35) share the right-hand column height.
        c.gridheight = 2;
        this.add(nameAndExpressionPanel, c);

        // FILL FUNCTION AND CONSTANT PANELS
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = .2;
        c.weighty = 0.65d;
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 1;
        this.add(generateFunctionPanel, c);

        c.insets = new Insets(0, 0, 20, 0);
        c.weightx = .2;
        c.weighty = 0.35d;
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        this.add(generateConstantsPanel, c);

        // With an empty name this disables the button; the expression check is short-circuited and
        // the parser is never touched.
        checkUpdateButtonState();
    }

    private JPanel getNameAndExpressionPanel(ColumnNameTransferHandler transferHandler) {
        // ============================================================================================================
        // ||  INIT NAME AND EXPRESSION PANEL
        // ============================================================================================================

        JPanel nameAndExpressionPanel = new JPanel(new GridBagLayout());
        nameAndExpressionPanel.setBackground(Color.WHITE);

        // Rows are built as label cells with RELATIVE width followed by a REMAINDER cell that ends
        // the row, so each label lines up with its field.
        GridBagConstraints nameC = new GridBagConstraints();
        nameC.fill = GridBagConstraints.BOTH;
        nameC.weighty = 0.0d;
        nameC.anchor = GridBagConstraints.NORTHWEST;
        nameC.insets = new Insets(0, 0, 0, 0);

        // NAME
        JLabel nameLabel = new JLabel("Name:  ");
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 14f));
        nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        nameC.gridwidth = GridBagConstraints.RELATIVE;
        nameC.weightx = 0.0d;
        nameAndExpressionPanel.add(nameLabel, nameC);

        // NAME TEXT FIELD
        nameField = new FilterTextField(50);
        nameField.setText("");
        nameField.setToolTipText("Enter a new column name here.");
        SwingTools.setPrompt("New column name", nameField);
        nameField.setTransferHandler(transferHandler);
        // Every name edit refreshes the name warning and the button. When the name is valid, the
        // readiness check also runs the formula check, which discards the stored preview.
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIfNameIsValid();
                checkUpdateButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIfNameIsValid();
                checkUpdateButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkIfNameIsValid();
                checkUpdateButtonState();
            }
        });
        nameField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                // do nothing here
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Modifiers must equal exactly the Ctrl mask, so Ctrl+Enter triggers a preview but
                // Ctrl+Shift+Enter does not; the readiness check keeps the shortcut in line with
                // the button's enabled state.
                if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK && e.getExtendedKeyCode() == KeyEvent.VK_ENTER) {
                    if (checkIfReadyForGeneration()) {
                        updateTable();
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // do nothing here
            }
        });

        // The clear callback resets the warning to the empty-name text, in the same way the
        // document listener does for an empty field.
        TextFieldWithAction nameActionField = ClearFieldAction.generateClearActionField(nameField, () -> {
            nameWarningLabel.setText(EMPTY_NAME_WARNING);
            nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
        });
        nameC.gridwidth = GridBagConstraints.REMAINDER;
        nameC.weightx = 1.0d;
        nameAndExpressionPanel.add(nameActionField, nameC);

        // NAME WARNING LABEL
        nameC.gridwidth = GridBagConstraints.RELATIVE;
        nameC.weightx = 0.0d;
        nameC.insets = new Insets(1, 0, 0, 0);
        // Glue fills the label column so the warning appears under the text field rather than
        // under the "Name:" label.
        nameAndExpressionPanel.add(Box.createHorizontalGlue(), nameC);
        nameWarningLabel = new JLabel(EMPTY_NAME_WARNING);
        nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
        nameWarningLabel.setFont(FontTools.getFont("Monospaced", Font.PLAIN, 12));
        nameC.gridwidth = GridBagConstraints.REMAINDER;
        nameC.weightx = 1.0d;
        nameAndExpressionPanel.add(nameWarningLabel, nameC);

        // FORMULA
        JLabel formulaLabel = new JLabel("Formula:  ");
        formulaLabel.setFont(formulaLabel.getFont().deriveFont(Font.BOLD, 14f));
        formulaLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        nameC.insets = new Insets(16, 0, 0, 0);
        nameC.gridwidth = GridBagConstraints.RELATIVE;
        nameC.weightx = 0.0d;
        nameC.weighty = 0.4d;
        nameAndExpressionPanel.add(formulaLabel, nameC);

        // FORMULA TEXT AREA
        formulaArea = new ExpressionColumnNameDropTarget(5, 100, ChartTools.TABLE_ALTERNATIVE3_COLOR, PLUS_ICON,
                PLUS_HIGHLIGHT_ICON);
        formulaArea.setToolTipText(
                "Create a formula here which consists of the functions on the right and the column names on the left.");
        formulaArea.setTransferHandler(transferHandler);
        transferHandler.addDropTarget(formulaArea);
        // A dropped column is wrapped in square brackets and inserted at the drop index, then the
        // caret is moved past it; dropping "age" at index 4 inserts "[age]" and leaves the caret
        // at 9. Drop locations that are not text locations are ignored.
        formulaArea.addColumnDropListener((selectedColumn, dropLocation) -> {
            if (dropLocation instanceof JTextComponent.DropLocation) {
                JTextComponent.DropLocation textDropLocation = (JTextComponent.DropLocation) dropLocation;
                int index = textDropLocation.getIndex();
                String insertString = "[" + selectedColumn.getAttributeName() + "]";
                formulaArea.requestFocusInWindow();
                formulaArea.insert(insertString, index);
                formulaArea.setCaretPosition(index + insertString.length());
            }
        });
        // Each formula edit re-runs the syntax check, which also discards any stored preview, and
        // then recomputes the button state.
        formulaArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIfExpressionIsValid();
                checkUpdateButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIfExpressionIsValid();
                checkUpdateButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkIfExpressionIsValid();
                checkUpdateButtonState();
            }
        });
        formulaArea.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                // do nothing here
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK && e.getExtendedKeyCode() == KeyEvent.VK_ENTER) {
                    if (checkIfReadyForGeneration()) {
                        updateTable();
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // do nothing here
            }
        });
        nameC.gridwidth = GridBagConstraints.REMAINDER;
        nameC.weightx = 1.0d;
        nameC.weighty = 0.4d;
        nameAndExpressionPanel.add(formulaArea, nameC);

        // FORMULA WARNING LABEL
        nameC.gridwidth = GridBagConstraints.RELATIVE;
        nameC.weightx = 0.0d;
        nameC.weighty = 0.0d;
        nameC.insets = new Insets(1, 0, 10, 0);
        nameAndExpressionPanel.add(Box.createHorizontalGlue(), nameC);
        // Overriding both sizes fixes the area at 400 by 45 pixels whatever the length of the
        // message it shows.
        formulaWarningArea = new JTextArea(3, 100) {

            private static final long serialVersionUID = -4024297737638145306L;

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(400, 45);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(400, 45);
            }
        };
        formulaWarningArea.setFont(FontTools.getFont("Monospaced", Font.PLAIN, 12));
        formulaWarningArea.setAlignmentX(0.0f);
        // Read-only, transparent and borderless, so the area reads like a label but can hold
        // multi-line messages.
        formulaWarningArea.setEditable(false);
        formulaWarningArea.setOpaque(false);
        formulaWarningArea.setBorder(BorderFactory.createEmptyBorder());
        formulaWarningArea.setForeground(ChartTools.WARNING_COLOR);
        formulaWarningArea.setText(EMPTY_FORMULA_WARNING);
        nameC.gridwidth = GridBagConstraints.REMAINDER;
        nameC.weightx = 1.0d;
        nameC.insets = new Insets(2, 0, 10, 0);
        nameAndExpressionPanel.add(formulaWarningArea, nameC);

        // PREVIEW
        JLabel previewLabel = new JLabel("Preview:  ");
        previewLabel.setFont(previewLabel.getFont().deriveFont(Font.BOLD, 14f));
        previewLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        nameC.gridwidth = GridBagConstraints.RELATIVE;
        nameC.weightx = 0.0d;
        nameC.weighty = 0.6d;
        nameAndExpressionPanel.add(previewLabel, nameC);

        JPanel previewPanel = new JPanel(new BorderLayout());

        // Button action for the preview refresh; each click is logged to usage statistics before
        // the table update runs.
        class UpdatePreviewAction extends IconAction {

            private static final long serialVersionUID = -2441033910940853084L;

            UpdatePreviewAction() {
                super("Update Preview", "refresh_icon_16.png", "refresh_highlight_icon_16.png",
                        "refresh_disabled_icon_16.png", "refresh_white_icon_16.png");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                UsageStatistics.logTurboPrepAction(UsageStatistics.TP_GENERATE_UPDATE_PREVIEW);
                updateTable();
            }
        }

        // BUTTON TO UPDATE PREVIEW TABLE
        this.updateButton = new WebButton(new UpdatePreviewAction());
        updateButton.setToolTipText("This will update the preview of the result.  "
                + "After you made sure that the correct and desired result has been created, you can commit the "
                + "merge above.");
        JPanel updateButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        updateButtonPanel.setBackground(Color.WHITE);
        updateButtonPanel.add(updateButton);

        // INFO LABEL
        updateWarningLabel = new JLabel(UPDATE_WARNING);
        // White text on the white button panel hides the hint until a successful syntax check
        // shows it in the warning colour.
        updateWarningLabel.setForeground(Color.WHITE);
        updateWarningLabel.setFont(FontTools.getFont("Monospaced", Font.PLAIN, 12));
        updateButtonPanel.add(updateWarningLabel);
        previewPanel.add(updateButtonPanel, BorderLayout.NORTH);

        // ============================================================================================================
        // ||  ADD RESULT TABLE
        // ============================================================================================================

        this.dataTablePanel = new JPanel();
        this.dataTableLayout = new CardLayout();
        dataTablePanel.setLayout(dataTableLayout);

        // TABLE PANEL WITH INFO LINE
        JPanel dataTableInfoPanel = new JPanel(new BorderLayout());
        dataTableInfoPanel.setBackground(Color.WHITE);
        dataTable = new GenerateTable();
        dataTable.setBackground(Color.WHITE);
        dataTable.getTableHeader().setBackground(Color.WHITE);
        ExtendedJScrollPane dataTablePane = new ExtendedJScrollPane(dataTable);
        dataTablePane.setBorder(null);
        dataTablePane.setBackground(Color.WHITE);
        dataTablePane.getViewport().setBackground(Color.WHITE);
        dataTableInfoPanel.add(dataTablePane, BorderLayout.CENTER);
        dataInfoLine = new DataInfoLine();
        dataTableInfoPanel.add(dataInfoLine, BorderLayout.SOUTH);
        dataTablePanel.add(dataTableInfoPanel, TABLE_VIEW);

        // ERROR PANEL
        JPanel errorPanel = new JPanel(new GridBagLayout());
        errorPanel.setBackground(Color.WHITE);
        // The placeholder text only points upward, because the failure text itself is written into
        // the formula warning area.
        JLabel errorMessageLabel = new JLabel("No results - see error message above.", SwingConstants.CENTER);
        errorMessageLabel.setForeground(ChartTools.NEUTRAL_LIGHT_COLOR);
        errorMessageLabel.setFont(errorMessageLabel.getFont().deriveFont(Font.BOLD, 20f));
        errorPanel.add(errorMessageLabel);
        dataTablePanel.add(errorPanel, ERROR_VIEW);

        dataTableLayout.show(dataTablePanel, TABLE_VIEW);
        previewPanel.add(dataTablePanel, BorderLayout.CENTER);

        // ADD PREVIEW PANEL
        nameC.gridwidth = GridBagConstraints.REMAINDER;
        nameC.weightx = 1.0d;
        nameC.weighty = 0.6d;
        nameAndExpressionPanel.add(previewPanel, nameC);

        return nameAndExpressionPanel;
    }

    /**
     * Resets both inputs and their warnings, then lets updateTable see an empty name and fall back
     * to showing the unmodified data.
     */
    void clearAll() {
        // CLEAR NAME AND EXPRESSION
        nameWarningLabel.setText(EMPTY_NAME_WARNING);
        nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
        // Setting the text to null fires the document listener, which re-validates the now empty
        // name.
        nameField.setText(null);
        // Focus is requested through invokeLater so it happens after the current event has
        // finished.
        SwingUtilities.invokeLater(() -> nameField.requestFocusInWindow());
        formulaArea.setText(null);
        formulaWarningArea.setText(EMPTY_FORMULA_WARNING);
        formulaWarningArea.setForeground(ChartTools.WARNING_COLOR);
        updateWarningLabel.setText(UPDATE_WARNING);
        updateWarningLabel.setForeground(Color.WHITE);

        // CLEAR TABLE
        updateTable();
    }

    /**
     * Switches the viewer to a new input: it drops the stored preview, then builds a parser bound
     * to this example set. The parser is shared with the formula area and both picker panels so
     * that column names and functions resolve against the same data.
     */
    void setOriginalExampleSet(ExampleSet originalExampleSet) {
        this.lastDataPathOperator = null;
        this.lastExampleSet = null;
        this.originalExampleSet = originalExampleSet;
        this.parser = createParser(originalExampleSet);
        this.formulaArea.setExpressionParser(parser);
        this.generateFunctionPanel.updateExpressionParser(parser);
        this.generateConstantsPanel.updateExpressionParser(parser);
        this.dataTable.setExampleSet(originalExampleSet, null, null);
        this.dataInfoLine.updateDataInfo(this.originalExampleSet);
        // Clearing the name before the formula makes the name check fail first, so the formula
        // listener's readiness check never reaches the expression check.
        this.nameField.setText(null);
        this.nameWarningLabel.setText(EMPTY_NAME_WARNING);
        this.nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
        this.formulaArea.setText(null);
        this.nameField.requestFocusInWindow();
    }

    ExpressionParser getParser() {
        return this.parser;
    }

    /**
     * When the inserted function takes no arguments, the caret is moved one character further than
     * addToExpression left it, for example from 10 to 11.
     */
    void addToExpression(String value, FunctionDescription function) {
        addToExpression(value);
        if (function.getNumberOfArguments() == 0) {
            formulaArea.setCaretPosition(formulaArea.getCaretPosition() + 1);
        }
    }

    void addToExpression(String value) {
        formulaArea.addToExpression(value);
    }

    /**
     * The parser resolves column references through an ExampleResolver on the given example set
     * and loads every registered module. It also adds a module that contributes only the Random
     * function and no constants.
     */
    private ExpressionParser createParser(ExampleSet exampleSet) {
        ExpressionParserBuilder builder = new ExpressionParserBuilder();
        builder = builder.withDynamics(new ExampleResolver(exampleSet));
        builder = builder.withModules(ExpressionRegistry.INSTANCE.getAll());
        builder.withModule(new ExpressionParserModule() {

            @Override
            public String getKey() {
                return "Special module for adding Random function to Turbo Prep";
            }

            @Override
            public List<Constant> getConstants() {
                return new LinkedList<>();
            }

            @Override
            public List<Function> getFunctions() {
                List<Function> functionList = new LinkedList<>();
                // Random is given a new Process instance rather than one taken from a running
                // process.
                functionList.add(new Random(new com.solrevex.Process()));
                return functionList;
            }
        });
        return builder.build();
    }

    /**
     * Called after the checks that disable the button, so the final enabled state always follows
     * the latest readiness result.
     */
    private void checkUpdateButtonState() {
        this.updateButton.setEnabled(checkIfReadyForGeneration());
    }

    /**
     * Short-circuits, so the expression check and its side effects (clearing the stored preview,
     * disabling the button) run only when the name is valid.
     */
    private boolean checkIfReadyForGeneration() {
        return checkIfNameIsValid() && checkIfExpressionIsValid();
    }

    /**
     * Rejects an empty name and any name already returned by the example set's attribute lookup.
     * Duplicates are checked only once an example set is present; for data with column "age",
     * typing "age" shows the duplicate warning while "ages" passes.
     */
    private boolean checkIfNameIsValid() {
        String currentName = this.nameField.getText();
        if (currentName == null || currentName.length() == 0) {
            this.nameWarningLabel.setText(EMPTY_NAME_WARNING);
            this.nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
            return false;
        }

        if (originalExampleSet != null) {
            Attribute attribute = originalExampleSet.getAttributes().get(currentName);
            if (attribute != null) {
                this.nameWarningLabel.setText(DUPLICATE_NAME_WARNING);
                this.nameWarningLabel.setForeground(ChartTools.WARNING_COLOR);
                return false;
            }
        }

        // On success the warning text is left in place but turned white, which hides it against
        // the white background.
        this.nameWarningLabel.setForeground(Color.WHITE);

        return true;
    }

    /**
     * Besides validating, this invalidates the last preview: it clears the stored operator and
     * result, disables the button and asks the owning panel to refresh its actions.
     */
    private boolean checkIfExpressionIsValid() {
        this.lastExampleSet = null;
        this.lastDataPathOperator = null;
        this.updateButton.setEnabled(false);
        this.generatePanel.updateActionStates();
        // A null or whitespace-only formula counts as empty and shows the build-a-formula prompt.
        if (formulaArea.getText() == null || formulaArea.getText().trim().length() == 0) {
            this.formulaWarningArea.setText(EMPTY_FORMULA_WARNING);
            this.formulaWarningArea.setForeground(ChartTools.WARNING_COLOR);
            this.formulaArea.repaint();
            return false;
        }

        String expression = formulaArea.getText();
        try {
            // Only the syntax is checked here; errors that appear while evaluating against the
            // data surface later, when the worker runs the operator.
            this.parser.checkSyntax(expression);
            showSyntaxCheckError(false, "Expression is syntactically correct.");
        } catch (ExpressionException e) {
            showSyntaxCheckError(true, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Swaps which message is visible: an error shows the formula warning and hides the update
     * hint, and success does the reverse.
     */
    private void showSyntaxCheckError(boolean error, String message) {
        if (error) {
            this.formulaWarningArea.setForeground(ChartTools.WARNING_COLOR);
            this.updateWarningLabel.setForeground(Color.WHITE);
        } else {
            this.formulaWarningArea.setForeground(Color.WHITE);
            this.updateWarningLabel.setForeground(ChartTools.WARNING_COLOR);
        }
        // Upper-cases only the first character, so "x is undefined" becomes "X is undefined"; the
        // message must have at least one character for charAt(0).
        message = (message.charAt(0) + "").toUpperCase() + message.substring(1);
        this.formulaWarningArea.setText(message);
    }

    /**
     * Clears the stored preview first, so a failed or unready run never leaves an old result
     * visible through the getters.
     */
    private void updateTable() {
        this.lastDataPathOperator = null;
        this.lastExampleSet = null;

        // When the inputs are not ready, the original data is shown again in the table card with
        // no highlighted columns and no legend.
        if (!checkIfReadyForGeneration()) {
            this.dataTableLayout.show(dataTablePanel, TABLE_VIEW);
            this.dataTable.setExampleSet(originalExampleSet, null, null);
            this.dataInfoLine.updateDataInfo(originalExampleSet);
            this.dataInfoLine.clearLegend();
            return;
        }

        updateWarningLabel.setForeground(Color.WHITE);
        // The owning panel shows its wait screen until done switches it back to the generate
        // screen.
        generatePanel.switchToPreparationWaitScreen();
        MultiSwingWorker<Void, Void> operatorApplication = new MultiSwingWorker<Void, Void>() {

            private SimpleDataPathOperator currentTransformationOperator;

            private DataPathOperationException transformationException;

            private ExampleSet transformationResult;

            private String generatedColumn;

            private Set<String> usedColumns;

            @Override
            protected Void doInBackground() {
                try {
                    // Errors from creating or applying the operator are caught here and reported
                    // from done on the event thread instead of being thrown out of the worker.
                    currentTransformationOperator = createGenerateOperator();
                    transformationResult = currentTransformationOperator.applyOperator(originalExampleSet);
                } catch (DataPathOperationException e) {
                    this.transformationException = e;
                    return null;
                }

                // Reorders the result so the new column comes first, then the columns the formula
                // references, then every other column in its existing order. Naming "d" = "[c]*2"
                // over columns a, b, c gives d, c, a, b.
                if (transformationResult != null) {
                    this.generatedColumn = nameField.getText();
                    Set<String> allAttributes = new HashSet<>();
                    Iterator<Attribute> attributeIterator = originalExampleSet.getAttributes().allAttributes();
                    while (attributeIterator.hasNext()) {
                        allAttributes.add(attributeIterator.next().getName());
                    }
                    this.usedColumns = collectAttributes(formulaArea.getText(), allAttributes);
                    List<String> desiredAttributeOrder = new LinkedList<>();
                    desiredAttributeOrder.add(generatedColumn);
                    // The used columns come from a HashSet, so their order relative to each other
                    // is not fixed when there are several.
                    desiredAttributeOrder.addAll(this.usedColumns);

                    attributeIterator = transformationResult.getAttributes().allAttributes();
                    while (attributeIterator.hasNext()) {
                        Attribute attribute = attributeIterator.next();
                        String attributeName = attribute.getName();
                        if (!desiredAttributeOrder.contains(attributeName)) {
                            desiredAttributeOrder.add(attributeName);
                        }
                    }

                    SimpleDataPathOperator.reorderAttributes(desiredAttributeOrder, transformationResult);
                }

                return null;
            }

            @Override
            public void done() {
                // On failure, a leading "Cannot execute Generate Attributes:" and then a leading
                // "Error evaluating expression:" are stripped, so a message carrying both prefixes
                // is reduced to the text that follows them.
                if (transformationException != null) {
                    String errorMessage = transformationException.getMessage().trim();
                    String firstPart = "Cannot execute Generate Attributes:";
                    int firstPartIndex = errorMessage.indexOf(firstPart);
                    if (firstPartIndex == 0) {
                        errorMessage = errorMessage.substring(firstPartIndex + firstPart.length()).trim();
                    }

                    String secondPart = "Error evaluating expression:";
                    int secondPartIndex = errorMessage.indexOf(secondPart);
                    if (secondPartIndex == 0) {
                        errorMessage = errorMessage.substring(secondPartIndex + secondPart.length()).trim();
                    }

                    // The stored preview stays null on failure, so the owning panel sees no result
                    // to commit.
                    dataTableLayout.show(dataTablePanel, ERROR_VIEW);
                    showSyntaxCheckError(true, errorMessage);
                } else {
                    dataTableLayout.show(dataTablePanel, TABLE_VIEW);
                    // Only a successful run publishes its operator and result for
                    // getCurrentGenerateOperator and getCurrentExampleSet.
                    lastDataPathOperator = currentTransformationOperator;
                    lastExampleSet = transformationResult;
                    dataTable.setExampleSet(transformationResult, generatedColumn, usedColumns);
                    dataInfoLine.updateDataInfo(transformationResult);
                    dataInfoLine.clearLegend();

                    // Legend colours: purple labels the generated column, green labels used
                    // columns with singular or plural text by count (cleared when there are none),
                    // and blue is always cleared.
                    if (transformationResult != null) {
                        if (generatedColumn != null) {
                            dataInfoLine.setLegendText(DataInfoLine.Legend.PURPLE, "Generated Column");
                        } else {
                            dataInfoLine.setLegendText(DataInfoLine.Legend.PURPLE, null);
                        }

                        if (usedColumns != null) {
                            if (usedColumns.size() == 1) {
                                dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, "Used Column");
                            } else if (usedColumns.size() > 1) {
                                dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, "Used Columns");
                            } else {
                                dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, null);
                            }
                        }
                        dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, null);
                    }
                }

                // Runs on both paths, so the wait screen always ends and the owning panel re-reads
                // the stored preview state.
                generatePanel.switchToGenerateScreen();
                generatePanel.updateActionStates();
            }
        };
        operatorApplication.execute();
    }

    /**
     * Parses the expression from the operationExp rule of the function grammar and walks the tree.
     * Bracketed references are always collected after unescaping. Bare identifiers count only if
     * they name an existing attribute, so "[a] + b + z" with attributes a and b yields {a, b}.
     * Repeated references collapse into one entry.
     */
    private static Set<String> collectAttributes(String expression, Set<String> allAttributes) {
        // Get our lexer
        ANTLRInputStream in = new ANTLRInputStream(expression);
        FunctionExpressionLexer lexer = new FunctionExpressionLexer(in);
        CommonTokenStream tokens = new CommonTokenStream(lexer);

        // Get a parser that works on that token stream
        FunctionExpressionParser parser = new FunctionExpressionParser(tokens);

        // And get our parse tree from the top rule in the grammar
        ParseTree tree = parser.operationExp();

        ParseTreeWalker walker = new ParseTreeWalker();
        Set<String> containedAttributes = new HashSet<>();
        FunctionExpressionParserBaseListener listener = new FunctionExpressionParserBaseListener() {

            @Override
            public void enterAttribute(FunctionExpressionParser.AttributeContext ctx) {
                containedAttributes.add(getAttributeName(ctx.getText()));
            }

            @Override
            public void enterVariable(FunctionExpressionParser.VariableContext ctx) {
                String name = ctx.getText();
                if (allAttributes.contains(name)) {
                    containedAttributes.add(name);
                }
            }
        };

        walker.walk(listener, tree);

        return containedAttributes;
    }

    /**
     * Drops the first and last character (the brackets), then unescapes bracket and backslash
     * escapes; the text [x\]y] becomes x]y.
     */
    private static String getAttributeName(String text) {
        String attributeName = text.substring(1, text.length() - 1);
        return attributeName.replace("\\[", "[").replace("\\]", "]").replace("\\\\", "\\");
    }

    /**
     * Null until a preview succeeds, and null again after any formula check, preview start or data
     * change.
     */
    SimpleDataPathOperator getCurrentGenerateOperator() {
        return this.lastDataPathOperator;
    }

    ExampleSet getCurrentExampleSet() {
        return this.lastExampleSet;
    }

    /**
     * Builds an attribute construction operator that keeps all existing columns and has one
     * function description pairing the new name with the trimmed formula. It is wrapped with the
     * new column as the statistics target and a usage entry counting referenced attributes. An
     * operator creation failure becomes a DataPathOperationException, which the preview worker
     * catches.
     */
    private SimpleDataPathOperator createGenerateOperator() throws DataPathOperationException {
        Operator generate;
        try {
            generate = OperatorService.createOperator(AttributeConstruction.class);
        } catch (OperatorCreationException e) {
            throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
        }

        generate.setParameter("keep_all", Boolean.toString(true));
        String newColumnName = nameField.getText();
        String formula = formulaArea.getText().trim();
        List<String[]> generationParameterList = new LinkedList<>();
        generationParameterList.add(new String[] { newColumnName, formula });
        generate.setListParameter("function_descriptions", generationParameterList);

        LinkedList<String> attributesForStatisticsCalculation = new LinkedList<>();
        attributesForStatisticsCalculation.add(newColumnName);

        Set<String> allAttributes = new HashSet<>();
        Iterator<Attribute> attributeIterator = originalExampleSet.getAttributes().allAttributes();
        while (attributeIterator.hasNext()) {
            allAttributes.add(attributeIterator.next().getName());
        }
        int numberOfUsedAttributes = collectAttributes(formulaArea.getText(), allAttributes).size();

        List<UsageStatisticsEntry> usageStats = new LinkedList<>();
        usageStats.add(new UsageStatisticsEntry("number_of_used_attributes", numberOfUsedAttributes + ""));

        // The description reads, for example, "Generate d = [c]*2", built from the untrimmed name
        // and the trimmed formula.
        return new SimpleDataPathOperator("Generate", generate, "Generate " + newColumnName + " = " + formula,
                attributesForStatisticsCalculation, usageStats);
    }
}
