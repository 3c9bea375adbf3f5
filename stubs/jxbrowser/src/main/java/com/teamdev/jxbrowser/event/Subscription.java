/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an
 * observer kept until it is unsubscribed.
 */
package com.teamdev.jxbrowser.event;

@FunctionalInterface
public interface Subscription {

	void unsubscribe();
}
