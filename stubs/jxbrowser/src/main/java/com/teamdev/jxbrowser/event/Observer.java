/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an
 * observer of events of one type.
 */
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Observer<E extends Event> {

	void on(E event);
}
