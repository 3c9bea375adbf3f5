/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: how a
 * render process ended.
 */
package com.teamdev.jxbrowser.browser.event;

public enum TerminationStatus {
	NORMAL_TERMINATION
}
