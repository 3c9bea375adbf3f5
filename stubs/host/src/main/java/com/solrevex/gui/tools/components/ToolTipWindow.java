/*
 * Stand-in for the absent host program: a tooltip whose text or component a provider gives for
 * what lies under the mouse. The stand-in shows the text as the owner's Swing tooltip, wherever the
 * location asks for it.
 */
package com.solrevex.gui.tools.components;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ToolTipWindow {

	/** Gives the tip for what lies under a point of the owner. */
	public interface TipProvider {

		String getTip(Object id);

		Object getIdUnder(Point point);

		Component getCustomComponent(Object id);
	}

	/** Where the tip is shown beside its owner. */
	public enum TooltipLocation {
		RIGHT
	}

	private boolean onlyWhenFocussed = true;

	private ToolTipWindow() {}

	public ToolTipWindow(TipProvider tipProvider, JComponent owner, TooltipLocation location) {
		owner.addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				boolean focussed = SwingUtilities.getWindowAncestor(owner) != null && SwingUtilities.getWindowAncestor(owner).isFocused();
				String tip = onlyWhenFocussed && !focussed ? null : tipProvider.getTip(tipProvider.getIdUnder(e.getPoint()));
				owner.setToolTipText(tip == null ? null : "<html>" + tip + "</html>");
			}
		});
	}

	/** If true (the default), tips are shown only while the owner's window has the focus. */
	public void setOnlyWhenFocussed(boolean onlyWhenFocussed) {
		this.onlyWhenFocussed = onlyWhenFocussed;
	}
}
