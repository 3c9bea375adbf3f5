/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a message
 * a page wrote to its console (never told here: no script runs).
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.js.ConsoleMessage;

public record ConsoleMessageReceived(ConsoleMessage consoleMessage) implements Event {
}
