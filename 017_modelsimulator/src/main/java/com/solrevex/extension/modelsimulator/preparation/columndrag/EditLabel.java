/*
 * Builds a rounded, coloured panel with a bold title, an italic subtitle and an edit icon, and
 * reports clicks to registered listeners. One mouse adapter is attached to the panel and to each
 * child label. Hovering or releasing over any of them therefore switches the highlight, repaints
 * and notifies every DropTargetLabelClickListener. The panel is non-opaque, so paintComponent
 * draws the rounded background itself and paints the child labels on top.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditLabel extends JPanel implements DropLabel {

	private static final long serialVersionUID = -930064411204397718L;

	/**
	 * Titles of 13 or more characters are shortened to 13 plus "..."; subtitles use the same rule
	 * with 18.
	 */
	private static final int MAX_LABEL_LENGTH = 13;
	private static final int MAX_SUBTITLE_LENGTH = 18;

	private boolean hovering = false;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static Icon editIcon;
	static {
		URL deleteURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "edit_white_icon_16.png");
		editIcon = new ImageIcon(deleteURL);
	}

	private MouseAdapter mouseAdapter = new MouseAdapter() {

		public void mouseEntered(MouseEvent e) {
			hovering = true;
			repaint();
		};

		public void mouseExited(MouseEvent e) {
			hovering = false;
			repaint();
		};

		// Because the adapter also sits on the child labels, e.getComponent() may be a child, and
		// x and y are then relative to that child.
		public void mouseReleased(MouseEvent e) {
			hovering = false;
			repaint();

			for (DropTargetLabelClickListener l : listeners) {
				l.dropLabelClicked(e.getComponent(), e.getX(), e.getY());
			}
		};
	};

	/**
	 * Kept as fields so setText and setSubtitle can update them after construction.
	 */
	private JLabel mainText;
	private JLabel subtitle;
	private JLabel iconLabel;

	private Color color;

	private List<DropTargetLabelClickListener> listeners = new LinkedList<>();

	public EditLabel(String titleText, String subtitleText, Color color) {
		this.color = color;

		initGUI(titleText, subtitleText);
	}

	private void initGUI(String title, String subtitleText) {
		setForeground(Color.WHITE);

		setLayout(new BorderLayout());

		Box labelBox = new Box(BoxLayout.Y_AXIS);
		labelBox.setOpaque(false);

		// Example: title "customer_identifier" shows as "customer_iden...", while the tooltips
		// keep the full title.
		String text = title.length() < MAX_LABEL_LENGTH ? title : title.substring(0, MAX_LABEL_LENGTH) + "...";
		mainText = new JLabel(text);
		mainText.setForeground(Color.WHITE);
		mainText.setFont(mainText.getFont().deriveFont(Font.BOLD, 13f));
		mainText.setBorder(BorderFactory.createEmptyBorder(3, 8, 0, 0));
		labelBox.add(mainText);

		// A null subtitle shows as an empty label.
		String shortenedSubtitleText = "";
		if (subtitleText != null) {
			shortenedSubtitleText = subtitleText.length() < MAX_SUBTITLE_LENGTH ? subtitleText
					: subtitleText.substring(0, MAX_SUBTITLE_LENGTH) + "...";
		}
		subtitle = new JLabel(shortenedSubtitleText);
		subtitle.setForeground(Color.WHITE);
		subtitle.setFont(subtitle.getFont().deriveFont(Font.ITALIC, 10f));
		subtitle.setBorder(BorderFactory.createEmptyBorder(0, 8, 6, 0));
		labelBox.add(subtitle);

		add(labelBox, BorderLayout.CENTER);

		iconLabel = new JLabel(editIcon);
		// The 10 px left inset separates the icon from the text column; 8 px keeps it off the
		// right edge.
		iconLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 8));
		add(iconLabel, BorderLayout.EAST);

		// Every part carries the same tooltip, so it appears wherever the mouse rests on the
		// label.
		String toolTipText = "Edit '" + title + "'.";
		mainText.setToolTipText(toolTipText);
		subtitle.setToolTipText(toolTipText);
		iconLabel.setToolTipText(toolTipText);
		setToolTipText(toolTipText);

		mainText.addMouseListener(mouseAdapter);
		subtitle.addMouseListener(mouseAdapter);
		iconLabel.addMouseListener(mouseAdapter);
		addMouseListener(mouseAdapter);

		setOpaque(false);
	}

	@Override
	public void addLabelClickListener(DropTargetLabelClickListener listener) {
		listeners.add(listener);
	}

	@Override
	public JComponent getDropLabelComponent() {
		return this;
	}

	/**
	 * Sets the title as given and refreshes all four tooltips to match.
	 */
	public void setText(String text) {
		mainText.setText(text);
		String toolTipText = "Edit '" + text + "'.";
		mainText.setToolTipText(toolTipText);
		subtitle.setToolTipText(toolTipText);
		iconLabel.setToolTipText(toolTipText);
		setToolTipText(toolTipText);
	}

	@Override
	public void setSubtitle(String text) {
		// Null clears the text, matching the DropLabel rule that null renders nothing;
		// "total_revenue_by_region" (23 chars) becomes "total_revenue_by_r...".
		if (text == null) {
			subtitle.setText("");
		} else {
			String shortenedSubtitleText = text.length() < MAX_SUBTITLE_LENGTH ? text
					: text.substring(0, MAX_SUBTITLE_LENGTH) + "...";
			subtitle.setText(shortenedSubtitleText);
		}
	}

	/**
	 * Fills the rounded shape in the hover or base colour using ChartTools rendering hints, then
	 * paints the child labels over it.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);

		if (hovering) {
			g2.setColor(ChartTools.HIGHLIGHT_COLOR);
		} else {
			g2.setColor(color);
		}
		Shape backgroundShape = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 16, 16);
		g2.fill(backgroundShape);

		super.paintChildren(g);
	}
}
