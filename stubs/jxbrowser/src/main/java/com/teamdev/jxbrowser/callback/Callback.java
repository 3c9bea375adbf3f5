/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the mark
 * of every callback.
 */
package com.teamdev.jxbrowser.callback;

public interface Callback {
}
