/*
 * Stand-in for the absent host program: the colours of the look and feel.
 */
package com.solrevex.gui.look;

import java.awt.Color;

public final class Colors {

	public static final Color WARNING_COLOR = new Color(255, 230, 160);
	public static final Color PANEL_BORDER = new Color(200, 200, 200);
	public static final Color WHITE = Color.WHITE;
	public static final Color TABLE_CELL_BORDER = new Color(220, 220, 220);

	public static final Color TEXT_HIGHLIGHT_BACKGROUND = new Color(240, 240, 240);
	public static final Color TEXTFIELD_BORDER = new Color(187, 187, 187);

	public static final Color MENU_ITEM_BACKGROUND = Color.WHITE;

	private Colors() {}
}
