/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a frame
 * finished loading its document.
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.event.Event;

public record FrameLoadFinished(String url) implements Event {
}
