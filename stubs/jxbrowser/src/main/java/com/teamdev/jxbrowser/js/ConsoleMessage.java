/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a message
 * of a page's console.
 */
package com.teamdev.jxbrowser.js;

public record ConsoleMessage(String message) {
}
