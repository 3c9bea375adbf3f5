/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: bytes of
 * an answer came, with the answer's MIME type.
 */
package com.teamdev.jxbrowser.net.event;

import com.teamdev.jxbrowser.event.Event;
import com.teamdev.jxbrowser.net.UrlRequest;

public record ResponseBytesReceived(UrlRequest urlRequest, byte[] data, String mimeType) implements Event {
}
