/*
 * Renders each column entry of a list as a rounded, colored tile with a dotted drag handle, the
 * column name in bold and its value type in italics below it. One instance serves every row:
 * getListCellRendererComponent writes the row's text, tooltip and colors into the shared labels
 * and icon and returns the panel itself. paintComponent then fills a rounded rectangle in the
 * chosen background color before the labels are drawn on top.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.OntologyDisplayNames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renderer of a list entry.
 *
 */
class ColumnNameListRenderer extends JPanel implements ListCellRenderer<SelectedColumn> {

	/**
	 * A simple icon that renders a grid of dots as drag handle.
	 *
	 */
	private static class DragHandleIcon implements Icon {

		/**
		 * The dots sit at offsets 7, 11 and 15 and are 2 px wide, so the grid spans 7 to 17 and
		 * leaves 7 px on each side of the 24 px box.
		 */
		private static final int SIZE = 24;

		private Color color;

		/**
		 * Create a new icon.
		 *
		 * @param color
		 *            the color
		 */
		DragHandleIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);
			g2.setColor(color);
			g2.fillRect(x + 7, y + 7, 2, 2);
			g2.fillRect(x + 11, y + 7, 2, 2);
			g2.fillRect(x + 15, y + 7, 2, 2);
			g2.fillRect(x + 7, y + 11, 2, 2);
			g2.fillRect(x + 11, y + 11, 2, 2);
			g2.fillRect(x + 15, y + 11, 2, 2);
			g2.fillRect(x + 7, y + 15, 2, 2);
			g2.fillRect(x + 11, y + 15, 2, 2);
			g2.fillRect(x + 15, y + 15, 2, 2);
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}

		/**
		 * Called for every rendered row, so the single shared icon takes on the color of whichever
		 * row is being painted.
		 */
		private void setColor(Color color) {
			this.color = color;
		}

	}

	private static final int MARGIN = 6;
	/**
	 * Lets the rounded background reach 2 px into the top and bottom margins, so the tiles of
	 * neighbouring rows are closer together.
	 */
	private static final int ADDITIONAL_COLOR_HEIGHT = 2;
	private static final long serialVersionUID = 8015464904600533580L;

	private DragHandleIcon dragHandleIcon;
	private JLabel dragIconLabel;
	private JLabel nameLabel;
	private JLabel typeLabel;

	/**
	 * Creates a new renderer.
	 */
	ColumnNameListRenderer() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		setBorder(BorderFactory.createEmptyBorder(MARGIN, 0, MARGIN, MARGIN));
		// Non-opaque, so Swing does not fill the whole cell rectangle and only the rounded shape
		// painted below shows a color.
		setOpaque(false);

		dragHandleIcon = new DragHandleIcon(Color.WHITE);
		dragIconLabel = new JLabel(dragHandleIcon, SwingConstants.LEFT);
		dragIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		add(dragIconLabel, BorderLayout.WEST);

		Box labelBox = new Box(BoxLayout.Y_AXIS);
		labelBox.setOpaque(false);

		nameLabel = new JLabel((Icon) null, SwingConstants.LEFT);
		nameLabel.setOpaque(false);
		nameLabel.setForeground(Color.WHITE);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 13f));
		nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		labelBox.add(nameLabel);

		typeLabel = new JLabel((Icon) null, SwingConstants.LEFT);
		typeLabel.setOpaque(false);
		typeLabel.setForeground(Color.WHITE);
		typeLabel.setFont(typeLabel.getFont().deriveFont(Font.ITALIC, 10f));
		typeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		labelBox.add(typeLabel);

		add(labelBox, BorderLayout.CENTER);
		// The height is two 17 px text rows plus a 6 px margin above and below: 34 + 12 = 46.
		setPreferredSize(new Dimension(100, 2 * 17 + MARGIN * 2));
	}

	@Override
	public void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		// Example for a 200 x 46 cell: x 0, y 4, width 200 - 6 + 2 = 196, height 46 - 12 + 4 = 38,
		// corner arc 16. The tile covers y 4 to 42 and leaves 4 px of the right margin empty.
		RoundRectangle2D background = new RoundRectangle2D.Double(0, MARGIN - ADDITIONAL_COLOR_HEIGHT, getWidth()
				- (MARGIN) + ADDITIONAL_COLOR_HEIGHT, getHeight() - (MARGIN * 2) + ADDITIONAL_COLOR_HEIGHT * 2, 16, 16);
		g2.setColor(getBackground());
		g2.fill(background);
		// The fill comes first; because the panel is non-opaque, the superclass call does not
		// paint over it.
		super.paintComponent(graphics);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends SelectedColumn> list, SelectedColumn value, int index,
			boolean isSelected, boolean cellHasFocus) {

		// value must not be null, since its getters are called without a check.
		String toolTipText = "<html><b>" + value.getAttributeName() + "</b>" + "<br />Type: "
				+ OntologyDisplayNames.getDisplayName(value.getValueType())
				+ "<br /><i>Drag this to a drop target on the right to use this column.</i></html>";

		setToolTipText(toolTipText);
		dragIconLabel.setToolTipText(toolTipText);
		nameLabel.setText(value.getAttributeName());
		nameLabel.setToolTipText(toolTipText);
		String valueTypeText = OntologyDisplayNames.getDisplayName(value.getValueType());
		typeLabel.setText(valueTypeText);
		typeLabel.setToolTipText(toolTipText);

		// The label colors are set in both branches because the panel is reused, so a gray from a
		// disabled pass would otherwise carry over to later rows.
		if (list.isEnabled()) {
			nameLabel.setForeground(Color.WHITE);
			typeLabel.setForeground(Color.WHITE);
			if (isSelected) {
				setBackground(ChartTools.HIGHLIGHT_COLOR);
				dragHandleIcon.setColor(ChartTools.HIGHLIGHT_LIGHT_COLOR);
			} else {
				setBackground(ChartTools.TABLE_ALTERNATIVE1_COLOR);
				dragHandleIcon.setColor(ChartTools.TABLE_HEADER_DISTRIBUTION_COLOR);
			}
		} else {
			setBackground(ChartTools.NEUTRAL2_COLOR);
			dragHandleIcon.setColor(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			nameLabel.setForeground(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			typeLabel.setForeground(ChartTools.NEUTRAL_LIGHTEST_COLOR);
		}

		// The same panel is returned for every row, so all row-specific state has to be set above
		// on each call.
		return this;
	}

}
