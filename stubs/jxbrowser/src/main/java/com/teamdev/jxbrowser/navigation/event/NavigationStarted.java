/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * navigation started.
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.event.Event;

public record NavigationStarted(String url) implements Event {
}
