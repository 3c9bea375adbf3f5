/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a frame's
 * document could not be had.
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.event.Event;

public record FrameLoadFailed(String url, String error) implements Event {
}
