/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a key's
 * code, numbered as the virtual keys of AWT.
 */
package com.teamdev.jxbrowser.ui;

public interface KeyCode {

	int getNumber();
}
