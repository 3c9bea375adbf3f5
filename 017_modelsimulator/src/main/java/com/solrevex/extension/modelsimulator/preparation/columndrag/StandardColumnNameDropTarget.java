package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

/**
 * Panel with an optional bold name label, a strip of drop labels for dropped columns, and a dashed
 * drop area with a plus icon. Dropping notifies the registered ColumnDropListeners.
 */
public class StandardColumnNameDropTarget extends JPanel implements ColumnNameDropTarget {

    private static final long serialVersionUID = 764507597757902482L;
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
    private static Icon standardPlusIcon;
    private static Icon standardPlusHighlightIcon;
    private static final Border HIGHLIGHT_DASHED_BORDER;

    /**
     * The label type
     */
    public static enum LabelType {
        DELETE, //
        EDIT
    }

    /**
     * The position of labels
     */
    public static enum LabelPosition {
        NORTH,
        WEST
    }

    private JLabel nameLabel;
    private JLabel iconLabel;
    private JPanel dropAreaPanel;
    private Box dropLabelPanel;
    /**
     * Maps each caller's key to the wrapper panel that holds its drop label, not to the label
     * itself.
     */
    private Map<Object, Component> dropLabelComponents = new HashMap<>();
    private Icon plusIcon;
    private Icon plusHighlightIcon;
    private LabelPosition labelPosition;
    private Dimension size;
    private List<DataFlavor> acceptedDataFlavors = new LinkedList<>();
    private List<ColumnDropListener> listeners = new LinkedList<>();
    private Color color;
    private Border dashedBorder;

    static {
        // load icons at start time!
        URL plusURL = Tools.getResource(IconAction.class.getClassLoader(),
                RESOURCE_PREFIX, "add_data_icon_16.png");
        standardPlusIcon = new ImageIcon(plusURL);
        URL plusHighlightURL = Tools.getResource(IconAction.class.getClassLoader(),
                RESOURCE_PREFIX, "add_data_highlight_icon_16.png");
        standardPlusHighlightIcon = new ImageIcon(plusHighlightURL);

        // create border
        HIGHLIGHT_DASHED_BORDER = BorderFactory.createDashedBorder(ChartTools.HIGHLIGHT_COLOR, 3.0f, 2.0f, 2.0f, true);
    }

    /**
     * Creates a new drop target
     *
     * @param name          the name of the drop target, can be <code>null</code>
     * @param toolTipText   the tool tip for the drop target (including the text label, if not <code>null</code>), can be
     *                      <code>null</code>
     * @param alignment     the alignment of the name label, see {@link javax.swing.SwingConstants}
     * @param color         the base color of the drop area
     * @param width         the width of the drop target
     * @param height        the height of the drop target
     */
    public StandardColumnNameDropTarget(String name, String toolTipText, int alignment, Color color, int width,
                                        int height) {
        // Defaults to the standard plus icons and labels placed NORTH.
        this(name, toolTipText, alignment, color, null, null, width, height);
    }

    /**
     * Creates a new drop target
     *
     * @param name               the name of the drop target, can be <code>null</code>
     * @param toolTipText        the tool tip for the drop target (including the text label, if not <code>null</code>), can
     *                           be <code>null</code>
     * @param alignment          the alignment of the name label, see {@link javax.swing.SwingConstants}
     * @param color              the base color of the drop area
     * @param iconPlus           the icon that symbolizes a plus, can be <code>null</code>
     * @param iconHighlightPlus  the icon that symbolizes a plus in a highlighting state, can be <code>null</code>
     * @param width              the width of the drop target
     * @param height             the height of the drop target
     */
    public StandardColumnNameDropTarget(String name, String toolTipText, int alignment, Color color, Icon iconPlus,
                                        Icon iconHighlightPlus, int width, int height) {
        this(name, toolTipText, alignment, color, iconPlus, iconHighlightPlus, width, height, LabelPosition.NORTH);
    }

    /**
     * Creates a new drop target
     *
     * @param name               the name of the drop target, can be <code>null</code>
     * @param toolTipText        the tool tip for the drop target (including the text label, if not <code>null</code>), can
     *                           be <code>null</code>
     * @param alignment          the alignment of the name label, see {@link javax.swing.SwingConstants}
     * @param color              the base color of the drop area
     * @param iconPlus           the icon that symbolizes a plus, can be <code>null</code>
     * @param iconHighlightPlus  the icon that symbolizes a plus in a highlighting state, can be <code>null</code>
     * @param width              the width of the drop target
     * @param height             the height of the drop target
     * @param labelPosition      the position of labels
     */
    public StandardColumnNameDropTarget(String name, String toolTipText, int alignment, Color color, Icon iconPlus,
                                        Icon iconHighlightPlus, int width, int height, LabelPosition labelPosition) {
        this.color = color;
        this.labelPosition = labelPosition;
        initGUI(name, toolTipText, alignment, iconPlus, iconHighlightPlus, width, height);
    }

    /**
     * Creates the GUI
     *
     * @param name               the name of the drop target, can be <code>null</code>
     * @param toolTipText        the tool tip for the drop target (including the text label, if not <code>null</code>), can
     *                           be <code>null</code>
     * @param alignment          the alignment of the name label, see {@link javax.swing.SwingConstants}
     * @param iconPlus           the icon that symbolizes a plus, can be <code>null</code>
     * @param iconHighlightPlus  the icon that symbolizes a plus in a highlighting state, can be <code>null</code>
     * @param width              the width of the drop target
     * @param height             the height of the drop target
     */
    private void initGUI(String name, String toolTipText, int alignment, Icon iconPlus, Icon iconHighlightPlus,
                         int width, int height) {
        setLayout(new GridBagLayout());
        setBackground(Color.WHITE);

        // label
        GridBagConstraints mainC = new GridBagConstraints();
        mainC.fill = GridBagConstraints.BOTH;
        mainC.anchor = GridBagConstraints.NORTHWEST;
        // WEST puts the name label in the first column with a 10px gap to its right. NORTH makes
        // it span the whole row with a 10px gap below.
        if (LabelPosition.WEST.equals(labelPosition)) {
            mainC.weightx = 0.0;
            mainC.weighty = 1.0;
            mainC.insets = new Insets(0, 0, 0, 10);
        } else {
            mainC.weightx = 1.0;
            mainC.weighty = 0.0;
            mainC.insets = new Insets(0, 0, 10, 0);
            mainC.gridwidth = GridBagConstraints.REMAINDER;
        }

        // Without a name there is no name label, so nameLabel stays null and later code must check
        // it.
        if (name != null) {
            nameLabel = new JLabel(name, alignment);
            nameLabel.setToolTipText(toolTipText);
            nameLabel.setForeground(color);
            nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 16));
            if (labelPosition == LabelPosition.WEST) {
                nameLabel.setAlignmentY(0.5f);
                nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
            }
            add(nameLabel, mainC);
        }

        // drop label panel
        if (LabelPosition.WEST.equals(labelPosition)) {
            dropLabelPanel = new Box(BoxLayout.X_AXIS);
        } else {
            dropLabelPanel = new Box(BoxLayout.Y_AXIS);
        }
        dropLabelPanel.setBorder(null);
        dropLabelPanel.setBackground(Color.WHITE);
        // The same constraints object is reused for every child, so gridwidth carries over. WEST
        // uses RELATIVE here so the drop area can end the row. NORTH keeps REMAINDER, so each
        // child gets its own row.
        if (LabelPosition.WEST.equals(labelPosition)) {
            mainC.gridwidth = GridBagConstraints.RELATIVE;
        }
        // Resets the gap meant for the name label so it does not apply to the label strip or the
        // drop area.
        mainC.insets = new Insets(0, 0, 0, 0);
        add(dropLabelPanel, mainC);

        size = new Dimension(width, height);

        // drop area panel
        dropAreaPanel = new JPanel(new GridBagLayout());
        dropAreaPanel.setToolTipText(toolTipText);
        dropAreaPanel.setBackground(Color.WHITE);

        // form the plus icons
        if (iconPlus == null) {
            plusIcon = standardPlusIcon;
        } else {
            plusIcon = iconPlus;
        }
        if (iconHighlightPlus == null) {
            plusHighlightIcon = standardPlusHighlightIcon;
        } else {
            plusHighlightIcon = iconHighlightPlus;
        }

        // The width must leave 3px on each side of the plus icon, e.g. a 16px-wide icon needs at
        // least 22.
        if (width < plusIcon.getIconWidth() + 6) {
            throw new IllegalArgumentException("width of drop target is not large enough (min: "
                    + (plusIcon.getIconWidth() + 6) + ")");
        }
        if (height < plusIcon.getIconHeight() + 20) {
            throw new IllegalArgumentException("height of drop target is not large enough (min: "
                    + (plusIcon.getIconHeight() + 20) + ")");
        }

        iconLabel = new JLabel(plusIcon);
        iconLabel.setToolTipText(toolTipText);
        dropAreaPanel.add(iconLabel);
        dashedBorder = BorderFactory.createDashedBorder(color, 3.0f, 2.0f, 2.0f, true);
        dropAreaPanel.setBorder(dashedBorder);
        if (LabelPosition.WEST.equals(labelPosition)) {
            mainC.weightx = 1.0;
            mainC.weighty = 1.0;
            mainC.gridwidth = GridBagConstraints.REMAINDER;
        } else {
            mainC.weightx = 1.0;
            mainC.weighty = 1.0;
        }
        add(dropAreaPanel, mainC);

        // check whether drop label panel is necessary
        checkDropLabelVisibility();
    }

    /**
     * Preferred, minimum and maximum sizes are the same, so layouts keep this target at its fixed
     * width and height. The returned object is the shared field, so changing it changes the size.
     */
    @Override
    public Dimension getPreferredSize() {
        return size;
    }

    @Override
    public Dimension getMinimumSize() {
        return size;
    }

    @Override
    public Dimension getMaximumSize() {
        return size;
    }

    public void addDataFlavor(DataFlavor dataFlavor) {
        acceptedDataFlavors.add(dataFlavor);
    }

    public void addColumnDropListener(ColumnDropListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isAcceptingDataFlavors(DataFlavor[] checkFlavors) {
        for (DataFlavor dataFlavor : checkFlavors) {
            for (DataFlavor acceptedFlavor : this.acceptedDataFlavors) {
                // Flavors match only by human-presentable name. MIME type and representation class
                // are not compared. The target accepts a transfer if any offered flavor matches.
                if (acceptedFlavor.getHumanPresentableName().equals(dataFlavor.getHumanPresentableName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void acceptColumn(SelectedColumn selectedColumn, TransferHandler.DropLocation dropLocation) {
        // notify all listeners
        for (ColumnDropListener listener : listeners) {
            listener.columnDropped(selectedColumn, dropLocation);
        }
    }

    @Override
    public void setHighlighting(boolean highlighting) {
        // Highlighting swaps colour, icon and border together. Turning it off restores the base
        // colour and this instance's own dashed border.
        if (highlighting) {
            if (nameLabel != null) {
                nameLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
            }
            iconLabel.setIcon(plusHighlightIcon);
            dropAreaPanel.setBorder(HIGHLIGHT_DASHED_BORDER);
        } else {
            if (nameLabel != null) {
                nameLabel.setForeground(color);
            }
            iconLabel.setIcon(plusIcon);
            dropAreaPanel.setBorder(dashedBorder);
        }
    }

    /**
     * Adds a label for a dropped column under the given key and shows the label strip.
     */
    public void addDropLabel(Object dropLabelObject, String title, String subtitle,
                             DropTargetLabelClickListener labelClickListener, LabelType labelType) {
        // create drop label
        DropLabel dropLabel;
        // Any type other than DELETE, null included, produces an EditLabel.
        if (LabelType.DELETE.equals(labelType)) {
            dropLabel = new DeleteLabel(title, color);
        } else {
            dropLabel = new EditLabel(title, subtitle, color);
        }
        dropLabel.addLabelClickListener(labelClickListener);
        JComponent dropLabelComponent = dropLabel.getDropLabelComponent();

        // position label
        JPanel emptyBorderPanel = new JPanel(new GridBagLayout());
        emptyBorderPanel.setBackground(Color.WHITE);

        GridBagConstraints emptyC = new GridBagConstraints();
        emptyC.fill = GridBagConstraints.BOTH;
        emptyC.weighty = 1.0;
        emptyC.gridwidth = GridBagConstraints.REMAINDER;
        emptyC.anchor = GridBagConstraints.WEST;
        emptyC.insets = new Insets(0, 0, 0, 0); // no gaps

        // WEST stretches the label across its cell with a 12px gap to the right. NORTH keeps the
        // label at its natural width, and trailing glue takes the rest of the row so the label
        // stays left-aligned, with a 12px gap below.
        if (LabelPosition.WEST.equals(labelPosition)) {
            emptyBorderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
            emptyC.weightx = 1.0;
            emptyBorderPanel.add(dropLabelComponent, emptyC);
        } else {
            emptyBorderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
            emptyC.weightx = 0.0;
            emptyC.gridwidth = GridBagConstraints.RELATIVE; // NEXT-TO-LAST
            emptyBorderPanel.add(dropLabelComponent, emptyC);
            emptyC.weightx = 1.0;
            emptyC.gridwidth = GridBagConstraints.REMAINDER; // fill up the rest
            emptyBorderPanel.add(Box.createHorizontalGlue(), emptyC);
        }
        dropLabelPanel.add(emptyBorderPanel);
        // The wrapper panel is stored so that removal takes out its border spacing too.
        dropLabelComponents.put(dropLabelObject, emptyBorderPanel);
        checkDropLabelVisibility();
    }

    /**
     * Does nothing if the key is unknown or if the wrapper's first child is not a DropLabel.
     */
    public void setDropLabelSubtitle(Object dropLabelObject, String subtitle) {
        Component panelComponent = dropLabelComponents.get(dropLabelObject);
        if (panelComponent == null) {
            return;
        }
        if (!(panelComponent instanceof JPanel)) {
            return;
        }
        JPanel actualPanelComponent = (JPanel) panelComponent;
        if (actualPanelComponent.getComponentCount() == 0) {
            return;
        }
        // The drop label is always the wrapper's first child, because addDropLabel adds it before
        // any glue.
        Component dropLabelComponent = actualPanelComponent.getComponent(0);
        if (!(dropLabelComponent instanceof DropLabel)) {
            return;
        }
        ((DropLabel) dropLabelComponent).setSubtitle(subtitle);
    }

    public void removeDropLabel(Object dropLabelObject) {
        Component label = dropLabelComponents.get(dropLabelObject);
        if (label != null) {
            dropLabelPanel.remove(label);
            dropLabelComponents.remove(dropLabelObject);
        }
        // Runs even when the key was unknown, so visibility always matches the current contents.
        checkDropLabelVisibility();
    }

    public void clearAllDropLabels() {
        for (Object dropLabelObject : dropLabelComponents.keySet()) {
            dropLabelPanel.remove(dropLabelComponents.get(dropLabelObject));
        }
        // The map is cleared only after the loop, so it is not changed while its key set is being
        // iterated.
        dropLabelComponents.clear();
        checkDropLabelVisibility();
    }

    /**
     * Checks whether the Drop Label Panel needs to be visible or not
     */
    private void checkDropLabelVisibility() {
        // Visible only while it holds at least one label.
        dropLabelPanel.setVisible(dropLabelPanel.getComponents().length > 0);
    }

    /**
     * @return the standard plus icon used for the drop target
     */
    public static Icon getStandardPlusIcon() {
        return standardPlusIcon;
    }

    /**
     * @return the standard plus icon used for the drop target when highlighting
     */
    public static Icon getStandardPlusHighlightIcon() {
        return standardPlusHighlightIcon;
    }

}
