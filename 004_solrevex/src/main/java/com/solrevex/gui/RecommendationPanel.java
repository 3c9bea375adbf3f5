package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.gui.dnd.TransferableOperator;
import com.solrevex.gui.model.OperatorRecommendation;
import com.solrevex.gui.tools.components.ToolTipWindow;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.tools.I18N;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The panel which displays a single operator recommendation.
 * 
 */
public class RecommendationPanel extends JPanel {

	/**
	 * Starts a drag carrying the recommended operator as a TransferableOperator.
	 */
	private static class OperatorDragGesture implements DragGestureListener {

		@Override
		public void dragGestureRecognized(DragGestureEvent event) {
			// Modifiers must equal BUTTON1_MASK exactly, so drags with another button or with a
			// modifier key held are ignored.
			if (event.getTriggerEvent().getModifiers() != InputEvent.BUTTON1_MASK) {
				return;
			}

			// The cast holds because the recognizer is only registered on a RecommendationPanel.
			final RecommendationPanel recPanel = (RecommendationPanel) event.getComponent();

			Cursor cursor = null;
			// A null cursor leaves the choice of cursor to the drag source; only a copy action
			// gets the copy cursor.
			if (event.getDragAction() == DnDConstants.ACTION_COPY) {
				cursor = DragSource.DefaultCopyDrop;
			}

			OperatorRecommendation rec = recPanel.getRecommendation();
			List<Operator> listOfDraggedOperators = new LinkedList<>();
			listOfDraggedOperators.add(rec.getOperator());
			event.startDrag(cursor, new TransferableOperator(
					listOfDraggedOperators.toArray(new Operator[listOfDraggedOperators.size()])));
		}

	}

	private static final long serialVersionUID = 1L;

	private static final Color COLOR_BACKGROUND_HOVERED = new Color(240, 240, 240);

	private static final String ELLIPSIS = "..";

	// determines how far the title label may go before being cut
	private static final int RESERVED_WIDTH = 150;

	// whether the bar shows the relative or the absolute confidence
	private static boolean useRelativeVisualization = true;

	/** The recommendation this panel displays. */
	private transient OperatorRecommendation recommendation;
	private boolean hovered;
	private transient MouseListener dragAndInsertListener;
	private JLabel labelRecommendation;
	private String opName;

	public RecommendationPanel(final OperatorRecommendation recommendation) {
		this.recommendation = recommendation;
		setupGUI();
	}

	/**
	 * Paint the custom bar next to the recommendation.
	 */
	@Override
	public void paintComponent(Graphics g) {

		// if title would be cut off, cut label so it ends with ".."
		String operatorName = opName;
		FontMetrics fontMetrics = g.getFontMetrics(labelRecommendation.getFont());
		boolean cut = false;
		// The text is shortened one character at a time until it fits the parent width minus
		// RESERVED_WIDTH, keeping at least one character. For example, a parent 300 px wide leaves
		// 150 px for the name. Each paint starts again from the full opName.
		while (fontMetrics.stringWidth(operatorName) > getParent().getSize().width - RESERVED_WIDTH && operatorName.length() > 1) {
			operatorName = operatorName.substring(0, operatorName.length() - 1);
			cut = true;
		}

		if (cut) {
			operatorName += ELLIPSIS;
			labelRecommendation.setText(operatorName);
		}

		// turn on antialiasing for the graphics object
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// initialize some variables
		int width = (int) this.getSize().getWidth();
		int height = (int) this.getSize().getHeight();
		int inset = 5;
		int barWidth = 60;
		int partialWidth = barWidth;

		if (useRelativeVisualization) {
			// The bar fill is proportional to the confidence and truncated to int; for example,
			// 0.5 fills 30 of the 60 pixels.
			partialWidth = (int) (barWidth * recommendation.getRelativeConfidence());
		} else {
			partialWidth = (int) (barWidth * recommendation.getAbsoluteConfidence());
		}

		int barHeight = height - 2 * inset;
		// The bar ends 37 px from the right edge; in a panel 300 px wide it spans x 203 to 263.
		int barEnd = width - 37;
		int barX = barEnd - barWidth;
		int barY = 0 + inset;

		// The panel is not opaque, so the hover background has to be filled here.
		if (hovered) {
			g2.setColor(COLOR_BACKGROUND_HOVERED);
			g2.fillRect(0, 0, width, height);
		}

		// draw bar
		if (hovered) {
			g2.setColor(PluginInitRecommender.BAR_GREEN_HOVERED);
		} else {
			g2.setColor(PluginInitRecommender.BAR_GREEN);
		}

		g2.fillRect(barX, barY, partialWidth, barHeight);

		// draw bar (gray frame)
		g2.setColor(Color.LIGHT_GRAY);
		g2.setStroke(new BasicStroke(0.5f));
		g2.drawRect(barX, barY, barWidth, barHeight);

		// paint border when hovered
		if (hovered) {
			g2.setStroke(new BasicStroke(1.0f));
			g2.drawLine(0, 0, width, 0);
			g2.drawLine(0, height - 1, width, height - 1);
		}

		// Called last; because the panel is not opaque, it does not paint over the background and
		// bar drawn above.
		super.paintComponent(g2);
	}

	/**
	 * This method defines the layout and adds the components which form the GUI.
	 */
	private void setupGUI() {
		setBackground(Color.WHITE);
		// Non-opaque, so super.paintComponent leaves the custom drawing in place.
		setOpaque(false);

		dragAndInsertListener = new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
				hovered = false;
				repaint();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				hovered = true;
				repaint();
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// Only a left-button double-click inserts the operator; other clicks are ignored.
				if (e.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				if (e.getClickCount() == 2) {
					SolreVexGUI.getMainFrame().getActions()
							.insert(Collections.singletonList(recommendation.getOperator()));
				}
			}

		};

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// create title label with the operator icon and the recommended operators name
		opName = recommendation.getOperator().getOperatorClassName();
		labelRecommendation = new JLabel(opName);
		labelRecommendation.setHorizontalTextPosition(SwingConstants.TRAILING);
		labelRecommendation.setIcon(recommendation.getOperator().getOperatorDescription().getSmallIcon());
		labelRecommendation.setMinimumSize(new Dimension(50, 20));

		// add the label to the panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(3, 10, 3, 5);
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(labelRecommendation, gbc);

		// add horizontal spacer
		gbc.gridx++;
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		add(Box.createHorizontalBox(), gbc);

		// create confidence report
		String confidenceString = I18N.getMessage(I18N.getGUIBundle(), "gui.recommendation.confidence.label",
				100.0 * recommendation.getAbsoluteConfidence());

		// add confidence label
		JLabel labelConfidence = new JLabel(confidenceString);
		// The confidence label font is made 1.5 points smaller, for example 12 to 10.5. Its value
		// is the absolute confidence times 100, so 0.42 is formatted from 42.0.
		float fontSize = labelConfidence.getFont().getSize();
		labelConfidence.setFont(labelConfidence.getFont().deriveFont(fontSize - (float) 1.5));
		labelConfidence.setForeground(Color.GRAY);

		gbc.gridx++;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		add(labelConfidence, gbc);

		// add the mouse listener (insert on double click and gray color on hover)
		addMouseListener(dragAndInsertListener);

		// create dragging listener (supposed to work only with left button)
		new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
				new RecommendationPanel.OperatorDragGesture());

		// set mouse cursor to hand
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		new ToolTipWindow(new ToolTipWindow.TipProvider() {

			@Override
			public String getTip(final Object id) {
				if (id instanceof OperatorRecommendation) {
					OperatorRecommendation reco = (OperatorRecommendation) id;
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
			public Object getIdUnder(final Point point) {
				// The whole panel maps to a single tooltip id, whatever the point.
				return getRecommendation();
			}

			@Override
			public Component getCustomComponent(final Object id) {
				return null;
			}
		}, this, ToolTipWindow.TooltipLocation.RIGHT).setOnlyWhenFocussed(false);
	}

	/** Convenience method to return the wrapped operator recommendation. */
	private OperatorRecommendation getRecommendation() {
		return recommendation;
	}

	/**
	 * @param relative
	 *            whether the green bar shows the relative or the absolute confidences
	 */
	public static void setRelativeVisualization(boolean relative) {
		useRelativeVisualization = relative;
	}

}
