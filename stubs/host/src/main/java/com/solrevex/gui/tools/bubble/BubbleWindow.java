/*
 * Stand-in for the absent host program: a bubble pointing at a part of the main window, with a
 * text from the GUI bundle (gui.bubble.KEY.title / .body) and further components.
 */
package com.solrevex.gui.tools.bubble;

import com.solrevex.gui.look.Colors;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class BubbleWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	public enum BubbleStyle {
		COMIC, INFORMATION, WARNING, ERROR
	}

	public enum AlignedSide {
		LEFT, RIGHT, TOP, BOTTOM, MIDDLE
	}

	private final JLabel mainText;

	protected BubbleWindow(Window owner, BubbleStyle style, String i18nKey, Object[] arguments, JComponent additionalComponents) {
		super(owner, I18N.getGUIMessage("gui.bubble." + i18nKey + ".title", arguments));
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setBackground(style == BubbleStyle.WARNING ? Colors.WARNING_COLOR : Color.WHITE);
		mainText = new JLabel(I18N.getGUIMessage("gui.bubble." + i18nKey + ".body", arguments));
		panel.add(mainText, BorderLayout.CENTER);
		if (additionalComponents != null) {
			additionalComponents.setOpaque(false);
			panel.add(additionalComponents, BorderLayout.SOUTH);
		}
		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setMainText(String text) {
		mainText.setText(text);
		pack();
	}

	/** Closes the bubble. */
	public void killBubble(boolean notifyListeners) {
		dispose();
	}
}
