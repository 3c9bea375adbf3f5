/*
 * Stand-in for the absent host program: a half-transparent panel with an icon and a text that
 * covers a component (as its glass pane) while work runs, and keeps the mouse from it. It starts
 * hidden.
 */
package com.solrevex.gui.tools.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TransparentGlassPanePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Color background;
	private final float alpha;

	public TransparentGlassPanePanel(ImageIcon icon, String text, Color background, float alpha) {
		super(new GridBagLayout());
		this.background = background;
		this.alpha = alpha;
		setOpaque(false);
		add(new JLabel(text, icon, SwingConstants.CENTER));
		addMouseListener(new MouseAdapter() {});
		setVisible(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.setColor(background);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
