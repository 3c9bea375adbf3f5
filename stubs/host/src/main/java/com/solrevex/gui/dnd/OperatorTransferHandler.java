/*
 * Stand-in for the absent host program: the transfer handler of views that take drops of
 * operators and repository entries. Subclasses say what they accept and what a drop does.
 */
package com.solrevex.gui.dnd;

import javax.swing.TransferHandler;

public class OperatorTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;
}
