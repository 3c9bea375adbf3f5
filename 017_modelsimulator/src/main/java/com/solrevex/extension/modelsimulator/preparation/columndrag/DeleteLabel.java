/*
 * Draws a rounded, coloured button with a shortened name followed by a white delete icon, and
 * reports clicks to registered listeners. Hovering switches the fill to the highlight colour.
 * Releasing the mouse resets the hover, repaints and calls every DropTargetLabelClickListener with
 * the component and the click point. It implements DropLabel but ignores subtitles.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class DeleteLabel extends JButton implements DropLabel {

	private static final long serialVersionUID = -3277458669337453788L;

	/**
	 * Names of 13 or more characters are cut to their first 13 plus "...".
	 */
	private static final int MAX_LABEL_LENGTH = 13;
	/**
	 * Pixels added to the width and height of the minimum, preferred and maximum sizes reported by
	 * JButton.
	 */
	private static final int SIZE_INCREMENT = 3;

	private boolean hovering = false;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	/**
	 * Loaded once per class from the extension resources through IconAction's class loader, and
	 * shared by all instances.
	 */
	private static Icon DELETE_ICON;
	static {
		URL deleteURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "delete_white_icon_16.png");
		DELETE_ICON = new ImageIcon(deleteURL);
	}

	/**
	 * Enter and exit only update hovering, which paintComponent reads on its next paint.
	 */
	private MouseAdapter mouseAdapter = new MouseAdapter() {

		public void mouseEntered(MouseEvent e) {
			hovering = true;
		};

		public void mouseExited(MouseEvent e) {
			hovering = false;
		};

		// Listeners get coordinates relative to the component that fired the event, here the
		// button itself.
		public void mouseReleased(MouseEvent e) {
			hovering = false;
			repaint();

			for (DropTargetLabelClickListener l : listeners) {
				l.dropLabelClicked(e.getComponent(), e.getX(), e.getY());
			}
		};
	};

	/**
	 * Button action events also reset the hover state and repaint.
	 */
	private ActionListener actionListener = (e) -> {
		hovering = false;
		repaint();
	};

	private Color color;

	private List<DropTargetLabelClickListener> listeners = new LinkedList<>();

	public DeleteLabel(String text, Color color) {
		super(text, DELETE_ICON);

		this.color = color;

		initGUI();
	}

	private void initGUI() {
		setFont(getFont().deriveFont(Font.BOLD, 12f));
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setForeground(Color.WHITE);

		addMouseListener(mouseAdapter);
		addActionListener(actionListener);
	}

	public void setText(String text) {
		// Example: "customer_identifier" (19 chars) shows as "customer_iden...", while the tooltip
		// keeps the full name.
		super.setText(text.length() < MAX_LABEL_LENGTH ? text : text.substring(0, MAX_LABEL_LENGTH) + "...");
		setToolTipText("Remove '" + text + "'.");
	}

	@Override
	public void addLabelClickListener(DropTargetLabelClickListener listener) {
		listeners.add(listener);
	}

	@Override
	public JComponent getDropLabelComponent() {
		return this;
	}

	@Override
	public void setSubtitle(String text) {
		// Do nothing.
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension size = super.getMinimumSize();
		return new Dimension(size.width + SIZE_INCREMENT, size.height + SIZE_INCREMENT);
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		return new Dimension(size.width + SIZE_INCREMENT, size.height + SIZE_INCREMENT);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(size.width + SIZE_INCREMENT, size.height + SIZE_INCREMENT);
	}

	/**
	 * Paints everything itself, since border and content area are turned off. Text is drawn at
	 * x=7, vertically centred less 2 px, and the icon sits 10 px after the text's measured width:
	 * text 60 px wide puts the icon at x=77.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);

		if (hovering) {
			g2.setColor(ChartTools.HIGHLIGHT_COLOR);
		} else {
			g2.setColor(color);
		}
		// Width and height minus one keep the rounded outline inside the component bounds.
		Shape backgroundShape = new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
		g2.fill(backgroundShape);

		g2.setColor(Color.WHITE);
		g2.setFont(getFont());

		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D bounds = fm.getStringBounds(getText(), g2);

		int xOffset = 7;
		g2.drawString(getText(), xOffset, (float) ((getHeight() - bounds.getHeight()) / 2) + fm.getAscent() - 2);

		int iconXPos = (int) Math.round(xOffset + bounds.getWidth() + 10);
		DELETE_ICON.paintIcon(this, g2, iconXPos, (getHeight() - DELETE_ICON.getIconHeight()) / 2);
	}
}
