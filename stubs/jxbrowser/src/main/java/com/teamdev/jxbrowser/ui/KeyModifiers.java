/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the
 * modifier keys held with a key.
 */
package com.teamdev.jxbrowser.ui;

public interface KeyModifiers {

	boolean isControlDown();
}
