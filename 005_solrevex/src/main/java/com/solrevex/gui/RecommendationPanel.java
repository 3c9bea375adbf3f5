/*
 * Shows one operator recommendation as a bordered row: the operator's class name with its small
 * icon on the left, and a bold green confidence label on the right. setupGUI builds the labels
 * once from the backing recommendation and wires a mouse listener, a drag gesture recognizer and a
 * documentation tooltip, all of which read that same recommendation. Hovering toggles the hovered
 * flag and the process renderer's hovered state, a double left click inserts the operator into the
 * process, and a left-button drag hands the operator over as a TransferableOperator. On each
 * paint, paintComponent shortens the shown name to the width the parent leaves free and draws the
 * hover highlight.
 */
package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.gui.dnd.TransferableOperator;
import com.solrevex.gui.flow.processrendering.model.ProcessRendererModel;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.model.OperatorRecommendation;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.ToolTipWindow;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.tools.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A recommendation panel to display a recommended operator as part of a
 * {@link RecommendationViewer}
 * 
 *
 */
public class RecommendationPanel extends JPanel {

    /** the component serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * Appended to a shortened name; paintComponent does not count its width against the limit.
     */
    private static final String ELLIPSIS = "..";
    /**
     * Pixels subtracted from the parent's width to get the room for the name; a parent 150 px wide
     * or narrower gives a limit of zero or less, so the name shrinks to one character plus the
     * ellipsis.
     */
    private static final int RESERVED_WIDTH = 150;
    /** the drag and drop listener for the panel */
    private static class OperatorDragGesture implements DragGestureListener {

        /**
         * Starts a drag only when the trigger's modifiers are exactly the left button, so a right
         * drag, or a left drag with Ctrl or Shift held, does nothing. The panel is the event's
         * component, so its recommendation supplies the operator, which is passed as a one-element
         * array in a TransferableOperator.
         */
        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            // left mouse button starts drag
            if (event.getTriggerEvent().getModifiers() != InputEvent.BUTTON1_MASK) {
                return;
            }

            // get recommendation and hence the operator that should be dragged
            RecommendationPanel recPanel = (RecommendationPanel) event.getComponent();
            // A null cursor leaves the choice of cursor to the drag source; the recognizer is
            // registered for ACTION_MOVE, so the copy-drop cursor is picked only when the event
            // reports a copy action.
            Cursor cursor = null;
            // todo create special cursor for that?
            if (event.getDragAction() == DnDConstants.ACTION_COPY) {
                cursor = DragSource.DefaultCopyDrop;
            }
            OperatorRecommendation rec = recPanel.getRecommendation();

            // construct TransferableOperator
            List<Operator> listOfDraggedOperators = new LinkedList<>();
            listOfDraggedOperators.add(rec.getOperator());

            event.startDrag(cursor, new TransferableOperator(
                    listOfDraggedOperators.toArray(new Operator[listOfDraggedOperators.size()])));
        }
    }

    /** the icon used to display the confidence */
    private static final ImageIcon CROWD_ICON = SwingTools.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.confidence.icon"));
    /** the backing operator */
    private transient OperatorRecommendation recommendation;

    /** display some highlight when hovered over the component */
    private boolean hovered;

    /** a mouse listener for the component that (un)highlights the component and
     * insert an operator into the current process when double clicked. */
    private transient MouseListener dragAndInsertListener;

    /** the main recommendation label  */
    private JLabel labelRecommendation;

    /**
     * The untruncated class name; paintComponent trims a copy of it on every paint, so earlier
     * trims never add up.
     */
    private String opName;

    /**
     * Creates a new RecommendationPanel to display a recommended {@link Operator}
     * that is backed by a {@link OperatorRecommendation}
     * 
     * @param recommendation the backing {@link OperatorRecommendation}.
     */
    public RecommendationPanel(OperatorRecommendation recommendation){
        // Must be set before setupGUI, which reads the operator, its icon and its confidence from
        // it.
        this.recommendation = recommendation;
        setupGUI();
    }

    @Override
    public void paintComponent(Graphics g) {

        String operatorName = opName;

        FontMetrics  fontMetrics = g.getFontMetrics(labelRecommendation.getFont());

        boolean cut = false;
        // Trims one character at a time until the name fits the parent width minus RESERVED_WIDTH,
        // keeping at least one character. With a parent 400 px wide, 250 px remain: a 30-character
        // name at 10 px per character is cut to 25 characters, then ".." is appended without being
        // counted in the limit.
        while ((fontMetrics.stringWidth(operatorName) > (getParent().getSize().width - RESERVED_WIDTH)) && (operatorName.length() > 1)) {            
            operatorName = operatorName.substring(0, operatorName.length() - 1);        
            cut = true;
        }

        // The label text is replaced only when trimming happened; a name that fits leaves the
        // label text as it is.
        if (cut) {
            operatorName = operatorName + ELLIPSIS;
            labelRecommendation.setText(operatorName);
        }

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = (int) getSize().getWidth();
        int height = (int) getSize().getHeight();

        // The highlight is filled before super.paintComponent; because setupGUI makes the panel
        // non-opaque, the superclass paints no background over it, and the child labels are drawn
        // on top.
        if (hovered){
            g2.setColor(Colors.TEXT_HIGHLIGHT_BACKGROUND);
            g2.fillRect(0, 0, width, height);
        }

        super.paintComponent(g2);
    }

    private void setupGUI(){
        setBackground(Color.WHITE);
        setOpaque(false);
        setBorder(BorderFactory.createLineBorder(Colors.TEXTFIELD_BORDER));
        dragAndInsertListener = new MouseAdapter(){

            // Clears the hover state both here and in the process renderer model, and
            // fireMiscChanged lets the model's listeners react. Unlike mouseEntered, this runs
            // even while the left button is held.
            public void mouseExited(MouseEvent e) {
                ProcessRendererModel modelRenderer = SolreVexGUI.getMainFrame().getProcessPanel().
                        getProcessRenderer().getModel();
                modelRenderer.setOperatorSourceHovered(false);
                modelRenderer.fireMiscChanged();
                hovered = false;
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering with the left button held, as when a drag passes over the panel, sets
                // no highlight and leaves the renderer model untouched.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }


                ProcessRendererModel modelRenderer = SolreVexGUI.getMainFrame().getProcessPanel().
                        getProcessRenderer().getModel();
                modelRenderer.setOperatorSourceHovered(true);
                modelRenderer.fireMiscChanged();
                hovered = true;
                repaint();

            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // double-click inserts operator
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                if (e.getClickCount() == 2){
                    SolreVexGUI.getMainFrame().getActions().insert(
                            Collections.singletonList(recommendation.getOperator()));
                }
            }

        };

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The list shows the operator's class name, while the tooltip shows the name from its
        // description.
        opName = recommendation.getOperator().getOperatorClassName();
        labelRecommendation = new JLabel(opName);
        labelRecommendation.setHorizontalTextPosition(JLabel.TRAILING);
        labelRecommendation.setIcon(recommendation.getOperator().getOperatorDescription().getSmallIcon());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 10, 3, 5);
        gbc.weightx = 1.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        add(labelRecommendation, gbc);
        // The absolute confidence is multiplied by 100 before formatting, so a confidence of 0.5
        // is passed to the message as 50.
        String confidenceString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.confidence.label",
                (recommendation.getAbsoluteConfidence() * 100));
        JLabel labelConfidence = new JLabel(confidenceString);
        labelConfidence.setFont(labelConfidence.getFont().deriveFont(Font.BOLD));
        labelConfidence.setIcon(CROWD_ICON);
        labelConfidence.setForeground(PluginInitRecommender.BAR_GREEN);
        gbc.gridx++;
        gbc.weightx = 0.0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        add(labelConfidence, gbc);

        addMouseListener(dragAndInsertListener);

        // drag & drop
        new DragSource().createDefaultDragGestureRecognizer(
                this, DnDConstants.ACTION_MOVE, new OperatorDragGesture()
                );
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // popup window with documentation
        final ToolTipWindow tip = new ToolTipWindow(
                new ToolTipWindow.TipProvider() {

                    @Override
                    public String getTip(Object o) {
                        if (o instanceof OperatorRecommendation){
                            OperatorRecommendation reco = (OperatorRecommendation) o;
                            OperatorDescription opDesc = reco.getOperator().getOperatorDescription();
                            StringBuilder b = new StringBuilder();
                            b.append("<h3>").append(opDesc.getName()).append("</h3><p>");
                            b.append(opDesc.getShortDescription()).append("</p>");
                            return b.toString();
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public Object getIdUnder(Point point) {
                        return getRecommendation();
                    }

                    @Override
                    public Component getCustomComponent(Object id) {
                        return null;
                    }

                }, this, ToolTipWindow.TooltipLocation.RIGHT);
        tip.setOnlyWhenFocussed(false);
    }


    /**
     * @return the backing operator recommendation
     */
    private OperatorRecommendation getRecommendation(){
        return recommendation;
    }


}
