/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a key
 * pressed in a browser.
 */
package com.teamdev.jxbrowser.ui.event;

import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.KeyModifiers;

public interface KeyPressed {

	KeyCode keyCode();

	KeyModifiers keyModifiers();
}
