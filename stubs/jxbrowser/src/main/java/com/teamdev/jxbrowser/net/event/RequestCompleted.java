/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a request
 * was answered.
 */
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.net.UrlRequest;

public record RequestCompleted(UrlRequest urlRequest, int responseCode) implements Event {
}
