/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an engine
 * crashed (never told here: nothing runs that could crash).
 */
package com.teamdev.jxbrowser.engine.event;

import com.teamdev.jxbrowser.event.Event;

public record EngineCrashed(int exitCode) implements Event {
}
