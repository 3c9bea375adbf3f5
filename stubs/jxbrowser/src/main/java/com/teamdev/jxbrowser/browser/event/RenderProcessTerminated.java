/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * browser's render process ended (never told here: no process runs).
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.event.Event;

public record RenderProcessTerminated(TerminationStatus status, int exitCode) implements Event {
}
