/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the mark
 * of every event.
 */
package com.teamdev.jxbrowser.event;

public interface Event {
}
