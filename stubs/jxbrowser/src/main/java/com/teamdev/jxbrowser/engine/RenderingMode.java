/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: how an
 * engine's browsers would be painted.
 */
package com.teamdev.jxbrowser.engine;

public enum RenderingMode {
	HARDWARE_ACCELERATED, OFF_SCREEN
}
