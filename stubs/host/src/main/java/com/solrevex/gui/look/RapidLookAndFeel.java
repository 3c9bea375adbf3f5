/*
 * Stand-in for the absent host program: the program's look and feel; the stand-in's is Swing's
 * own.
 */
package com.solrevex.gui.look;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class RapidLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;
}
