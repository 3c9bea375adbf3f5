/*
 * A syntax-highlighting formula editor that also serves as a column drop target. Dropped columns
 * are handed to registered listeners, and setHighlighting swaps the border and plus icon while a
 * drag is active. After setExpressionParser is called, the parser's functions and inputs feed the
 * shared token maker and a right-click menu. Each menu item calls addToExpression, which splices
 * text in at the caret or over the selection. While the text is blank, paintComponent draws a
 * centred prompt and the current icon.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.properties.FunctionDescriptionModel;
import com.solrevex.gui.properties.FunctionInputsModel;
import com.solrevex.gui.tools.syntax.ExpressionTokenMaker;
import com.solrevex.tools.expression.ExampleResolver;
import com.solrevex.tools.expression.ExpressionParser;
import com.solrevex.tools.expression.FunctionDescription;
import com.solrevex.tools.expression.FunctionInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

import org.apache.commons.lang.WordUtils;
import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;

public class ExpressionColumnNameDropTarget extends RSyntaxTextArea implements ColumnNameDropTarget {

    private static final long serialVersionUID = -627936064484856896L;
    private static final Font PROMPT_FONT = new JTextField().getFont().deriveFont(Font.ITALIC, 13f);
    private static final Border HIGHLIGHT_DASHED_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createDashedBorder(ChartTools.HIGHLIGHT_COLOR, 3, 2, 2, true),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));

    /**
     * Called in registration order by acceptColumn; the component itself does nothing else with a
     * dropped column.
     */
    private List<ColumnDropListener> listeners = new LinkedList<>();

    /**
     * Normal border, built from the constructor colour and restored when highlighting ends.
     */
    private Border dashedBorder;

    private Icon plusIcon;

    private Icon plusHighlightIcon;

    /**
     * Either plusIcon or plusHighlightIcon, chosen by setHighlighting and drawn only by
     * paintComponent while the text is blank.
     */
    private Icon currentIcon;


    public ExpressionColumnNameDropTarget(int rows, int columns, Color color, Icon iconPlus, Icon iconHighlightPlus) {
        super(rows, columns);

        this.setHighlightCurrentLine(false);
        this.setBracketMatchingEnabled(true);
        this.setAnimateBracketMatching(true);
        this.setPaintMatchedBracketPair(true);

        this.setLineWrap(true);
        // No context menu until setExpressionParser installs the function menu.
        this.setPopupMenu(null);

        this.setRows(rows);

        this.dashedBorder = BorderFactory.createCompoundBorder(BorderFactory.createDashedBorder(color, 3, 2, 2, true),
                BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.setBorder(this.dashedBorder);

        // A null icon falls back to the standard drop target's icons, so paintComponent normally
        // has an icon to draw.
        if (iconPlus == null) this.plusIcon = StandardColumnNameDropTarget.getStandardPlusIcon();
        else plusIcon = iconPlus;
        if (iconHighlightPlus == null) this.plusHighlightIcon = StandardColumnNameDropTarget.getStandardPlusHighlightIcon();
        else plusHighlightIcon = iconHighlightPlus;
        currentIcon = plusIcon;
    }


    /**
     * Configures highlighting and the popup menu for one parser; call it again when the parser's
     * context changes.
     */
    public void setExpressionParser(ExpressionParser expressionParser) {

        // ExpressionTokenMaker keeps its inputs in static state shared by every editor, so old
        // inputs are cleared before the new ones are added rather than accumulating.
        ExpressionTokenMaker.removeFunctionInputs();
        ExpressionTokenMaker.addFunctionInputs(expressionParser.getExpressionContext().getFunctionInputs());
        ExpressionTokenMaker.addFunctions(expressionParser.getExpressionContext().getFunctionDescriptions());

        // The mapping is registered on the shared default factory, and the token maker is filled
        // before the style is set to use it.
        AbstractTokenMakerFactory atmf = (AbstractTokenMakerFactory) TokenMakerFactory.getDefaultInstance();
        atmf.putMapping("text/expression", "com.solrevex.gui.tools.syntax.ExpressionTokenMaker");
        setSyntaxEditingStyle("text/expression");

        setSyntaxScheme(this.createExpressionColorScheme());

        setPopupMenu(createFunctionPopupMenu(expressionParser));

    }

    /**
     * Builds three submenus: Functions, Constants and Columns, the first two split into groups
     * taken from the filtered models.
     */
    private JPopupMenu createFunctionPopupMenu(ExpressionParser expressionParser) {

        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setBackground(Color.WHITE);

        JMenu functionMenu = new JMenu("Functions");
        functionMenu.setFont(functionMenu.getFont().deriveFont(Font.BOLD));
        functionMenu.setForeground(WebButton.NORMAL_FONT_COLOR);
        popupMenu.add(functionMenu);

        FunctionDescriptionModel functionModel = new FunctionDescriptionModel();
        functionModel.addContent(expressionParser.getExpressionContext().getFunctionDescriptions());
        Map<String, List<FunctionDescription>> filteredFunctionModel = functionModel.getFilteredModel();
        for (String functionGroup : filteredFunctionModel.keySet()) {
            JMenu functionGroupMenu = new JMenu(WordUtils.capitalize(functionGroup));
            List<FunctionDescription> list = functionModel.getFilteredModel(functionGroup);
            for (final FunctionDescription function : list) {
                // The item is labelled with the function name and its parameters, and clicking it
                // inserts the function's display name through addToExpression.
                JMenuItem functionMenuItem = new JMenuItem(new InsertAction(function.getFunctionNameWithParameters(), function.getDisplayName()));
                functionGroupMenu.add(functionMenuItem);
            }
            functionMenu.add(functionGroupMenu);
        }

        JMenu constantsMenu = new JMenu("Constants");
        // Takes its font from functionMenu, which is already bold, so all three top-level menus
        // look the same.
        constantsMenu.setFont(functionMenu.getFont().deriveFont(Font.BOLD));
        constantsMenu.setForeground(WebButton.NORMAL_FONT_COLOR);
        popupMenu.add(constantsMenu);


        FunctionInputsModel inputsModel = new FunctionInputsModel();
        inputsModel.addContent(expressionParser.getExpressionContext().getFunctionInputs());
        Map<String, List<FunctionInput>> filteredInputModel = inputsModel.getFilteredModel();
        for (String inputGroup : filteredInputModel.keySet()) {
            // The attribute group is skipped here because those inputs are listed under Columns
            // instead.
            if (ExampleResolver.KEY_ATTRIBUTES.equals(inputGroup)) continue;
            JMenu constantsGroupMenu = new JMenu(WordUtils.capitalize(inputGroup));
            List<FunctionInput> list = inputsModel.getFilteredModel(inputGroup);
            for (final FunctionInput input : list) {
                JMenuItem constantMenuItem = new JMenuItem(new InsertAction(input.getName(), input.getName()));
                constantsGroupMenu.add(constantMenuItem);
            }
            constantsMenu.add(constantsGroupMenu);
        }
        JMenu columnsMenu = new JMenu("Columns");
        columnsMenu.setFont(functionMenu.getFont().deriveFont(Font.BOLD));
        columnsMenu.setForeground(WebButton.NORMAL_FONT_COLOR);
        popupMenu.add(columnsMenu);

        List<FunctionInput> list = inputsModel.getFilteredModel(ExampleResolver.KEY_ATTRIBUTES);
        for (final FunctionInput input : list) {
            // Column names are inserted wrapped in square brackets, while the label shows the bare
            // name.
            JMenuItem columnMenuItem = new JMenuItem(new InsertAction(input.getName(), "[" + input.getName() + "]"));
            columnsMenu.add(columnMenuItem);
        }

        return popupMenu;
    }

    /**
     * Inserts value at the caret, or replaces the current selection with it. When value ends in
     * "()", the caret is left between the parentheses so arguments can be typed there. A null
     * value is ignored.
     */
    public void addToExpression(String value) {

        if (value == null) return;

        String selectedText = this.getSelectedText();

        if (selectedText != null && selectedText.length() > 0) {
            // Wraps the selection as the function's argument. For example, with text "a+b", "b"
            // selected (2..3) and value "abs()", the text becomes "a+abs()" and the caret goes to
            // 6. The recursive call then inserts "b" there with no selection, giving "a+abs(b)"
            // with the caret at 7. The final step moves it to 8, after ")".
            if (value.endsWith("()")) {
                int selectionStart = this.getSelectionStart();
                int selectionEnd = this.getSelectionEnd();
                String text = this.getText();
                String firstPart = text.substring(0, selectionStart);
                String lastPart = text.substring(selectionEnd);
                this.setText(firstPart + value + lastPart);
                int lengthForCaretPosition = value.length();
                if (value.endsWith("()")) lengthForCaretPosition--;
                this.setCaretPosition(selectionStart + lengthForCaretPosition);
                // setCaretPosition has already collapsed the selection, so this call takes the
                // plain caret-insert branch.
                addToExpression(selectedText);
                this.setCaretPosition(this.getCaretPosition() + 1);
                this.requestFocusInWindow();
            } else {
                int selectionStart = this.getSelectionStart();
                int selectionEnd = this.getSelectionEnd();
                String text = this.getText();
                String firstPart = text.substring(0, selectionStart);
                String lastPart = text.substring(selectionEnd);
                this.setText(firstPart + value + lastPart);
                int lengthForCaretPosition = value.length();
                if (value.endsWith("()")) lengthForCaretPosition--;
                this.setCaretPosition(selectionStart + lengthForCaretPosition);
                this.requestFocusInWindow();
            }
        } else {
            // The substrings rely on the caret lying inside the current text.
            int caretPosition = this.getCaretPosition();
            String text = this.getText();
            if (text != null && text.length() > 0) {
                String firstPart = text.substring(0, caretPosition);
                String lastPart = text.substring(caretPosition);
                this.setText(firstPart + value + lastPart);
                int lengthForCaretPosition = value.length();
                if (value.endsWith("()")) lengthForCaretPosition--;
                // For example, inserting "max()" at caret 3 of "1+2" gives "1+2max()" and moves
                // the caret to 3+4=7, between the parentheses.
                this.setCaretPosition(caretPosition + lengthForCaretPosition);
            } else {
                this.setText(value);
                int lengthForCaretPosition = value.length();
                if (value.endsWith("()")) lengthForCaretPosition--;
                this.setCaretPosition(caretPosition + lengthForCaretPosition);
                this.setCaretPosition(lengthForCaretPosition);
            }

            this.requestFocusInWindow();
        }
    }

    // styles are addressed by their token type ids
    private SyntaxScheme createExpressionColorScheme() {
        // Changes the default scheme object's styles in place and then installs that object.
        SyntaxScheme textAreaSyntaxScheme = this.getDefaultSyntaxScheme();
        textAreaSyntaxScheme.getStyle(22).foreground = ChartTools.TABLE_ALTERNATIVE1_COLOR;
        textAreaSyntaxScheme.getStyle(22).font = this.getFont().deriveFont(Font.BOLD);
        textAreaSyntaxScheme.getStyle(13).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(14).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(15).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(9).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(10).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(11).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(12).foreground = ChartTools.TABLE_ALTERNATIVE2_COLOR;
        textAreaSyntaxScheme.getStyle(17).foreground = ChartTools.HIGHLIGHT_COLOR;
        textAreaSyntaxScheme.getStyle(17).font = this.getFont().deriveFont(Font.PLAIN);
        textAreaSyntaxScheme.getStyle(4).foreground = ChartTools.HIGHLIGHT_COLOR;
        textAreaSyntaxScheme.getStyle(4).font = this.getFont().deriveFont(Font.PLAIN);
        textAreaSyntaxScheme.getStyle(23).foreground = ChartTools.NEUTRAL3_COLOR;
        return textAreaSyntaxScheme;
    }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(ChartTools.RENDERING_HINTS);

        // Only blank or whitespace-only text shows the prompt, so typing any visible character
        // hides both the prompt and the icon.
        if (this.getText() == null || this.getText().trim().length() == 0) {
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.setFont(PROMPT_FONT);

            String emptyText = "Type a formula or drag columns and functions here";
            Rectangle2D bounds = g2d.getFontMetrics().getStringBounds(emptyText, g2d);
            int iconOffset = 0;
            if (currentIcon != null) {
                iconOffset = (int) Math.round(currentIcon.getIconHeight() / 2.0);
            }
            // The text is centred and raised by half the icon height, plus a fixed 8px shift. For
            // example, with height 100, text height 16 and a 32px icon: round(84/2)-16+8 = 34.
            g2d.drawString(emptyText, (int) Math.round((getWidth() - bounds.getWidth()) / 2.0), (int) Math.round((getHeight() - bounds.getHeight()) / 2.0) - iconOffset + 8);

            if (currentIcon != null) {
                int x = (int) Math.round((this.getWidth() - currentIcon.getIconWidth()) / 2.0);
                // The icon is centred and pushed 10px down, so it sits below the prompt. In the
                // same example, round(68/2)+10 = 44.
                int y = (int) Math.round((this.getHeight() - currentIcon.getIconHeight()) / 2.0) + 10;
                currentIcon.paintIcon(this, g, x, y);
            }
        }
    }


    public void addColumnDropListener(ColumnDropListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public boolean isAcceptingDataFlavors(DataFlavor[] dataFlavors) {
        // Every flavour is accepted, so this component never refuses a drag because of its data
        // type.
        return true;
    }

    @Override
    public void acceptColumn(SelectedColumn selectedColumn, TransferHandler.DropLocation dropLocation) {
        for (ColumnDropListener listener : listeners) {
            listener.columnDropped(selectedColumn, dropLocation);
        }
    }

    @Override
    public void setHighlighting(boolean highlighting) {
        // The repaint is needed because the icon is drawn only in paintComponent, so changing
        // currentIcon alone would not show until the next repaint.
        if (highlighting) {
            this.currentIcon = this.plusHighlightIcon;
            this.setBorder(HIGHLIGHT_DASHED_BORDER);
            this.repaint();
        } else {
            this.currentIcon = this.plusIcon;
            this.setBorder(this.dashedBorder);
            this.repaint();
        }
    }


    /**
     * Menu action that inserts a fixed string through addToExpression, using the same caret and
     * selection handling as typed inserts.
     */
    class InsertAction extends AbstractAction {
        private static final long serialVersionUID = 4406916189385539997L;
        private String toInsert;

        /**
         * The first argument becomes the menu label and the second is the text that is inserted;
         * the two can differ.
         */
        InsertAction(String displayName, String toInsert) {
            super(displayName);
            this.toInsert = toInsert;

        }

        public void actionPerformed(ActionEvent e) {
            addToExpression(this.toInsert);
        }


    }

}
