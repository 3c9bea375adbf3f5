/*
 * Renders one selectable task card: a bold header and a plain introduction, stacked vertically
 * inside a rounded border on a white background. Releasing the mouse on the card passes the card's
 * fixed TaskType to the shared TaskListener, but the card never changes its own look. The
 * listener's owner must call setSelected on the chosen card and on the others to move the
 * highlight. setSelected edits the border and header colour kept from construction, then repaints.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Selection panel of the task step
 *
 */
public class TaskPanel extends JPanel {

    /**
     * Tasks a card can stand for; toString yields the display name given to each constant, so
     * PREDICT prints as Predict.
     */
    public static enum TaskType {
        PREDICT("Predict"), SEGMENT("Segment"), OUTLIERS("Outliers");

        private String name;

        TaskType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final long serialVersionUID = -7981499404454586773L;

    private JLabel headerLabel;

    private RoundedCornerBorder roundedCornerBorder;

    private TaskListener taskListener;

    /**
     * Package-private; callbackValue is captured by the mouse handler and sent back unchanged on
     * every click.
     */
    TaskPanel(String header, String introduction, TaskListener listener, TaskType callbackValue) {
        initGUI(header, introduction, listener, callbackValue);
    }

    private void initGUI(String header, String introduction, TaskListener listener, TaskType callbackValue) {
        this.taskListener = listener;

        setBackground(Color.WHITE);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Kept in a field because setSelected edits this same border instance instead of replacing
        // it; it starts in the unselected colours with thickness 1.
        roundedCornerBorder = new RoundedCornerBorder(ChartTools.NEUTRAL_LIGHT_COLOR,
                ChartTools.HIGHLIGHTED_BACKGROUND_LIGHT_COLOR, 1, 30);
        setBorder(roundedCornerBorder);

        headerLabel = new JLabel(header);
        headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
        headerLabel.setFont(getFont().deriveFont(Font.BOLD, 18));
        headerLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
        add(headerLabel);

        JLabel introLabel = new JLabel(introduction);
        introLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
        introLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        introLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        add(introLabel);

        // Only reports the click; the highlight changes only when someone calls setSelected.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                taskListener.handleTargetSelection(callbackValue);
            }
        });

    }

    /**
     * Switches between the highlighted style (thickness 2, highlight colour on border and header)
     * and the neutral one (thickness 1); repaint makes the edited border and label colour show.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            roundedCornerBorder.setStrokeColor(ChartTools.HIGHLIGHT_COLOR);
            roundedCornerBorder.setThickness(2);
            headerLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);

            repaint();
        } else {
            roundedCornerBorder.setStrokeColor(ChartTools.NEUTRAL_LIGHT_COLOR);
            roundedCornerBorder.setThickness(1);
            headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);

            repaint();
        }
    }

}
