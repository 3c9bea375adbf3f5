/*
 * Tests BrowserUtilities' request policy and its Java callback objects on off-screen engines built
 * here, each with its own policy. The engine helper configures a fresh engine, and the load helper
 * opens a browser, loads one URL and gathers the response status, the first received bytes, their
 * MIME type and any load error into a Load record that the tests compare whole. Both helpers are
 * static and package-visible so LivereloadDevModeTest can reuse them.
 */
package com.solrevex.extension.browser.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.tools.FunctionWithThrowable;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The request policy and the Java callback objects, on engines and browsers made here. */
class BrowserUtilitiesTest {

	/** What a load gave: the status (-1 for none), the body, its MIME type, and the error where it failed. */
	record Load(int status, String body, String mimeType, String error) {
	}

	/**
	 * Each call starts a new engine, so policies and interceptors never mix between tests. The
	 * map's keys are scheme prefixes ending in "://", and each function turns the rest of the URL
	 * into the response body.
	 */
	static Engine engine(boolean allowHttp, boolean internalResources,
			Map<String, FunctionWithThrowable<String, InputStream, IOException>> customInterceptors) {
		Engine engine = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN).build());
		BrowserUtilities.prepareResourceURLLoading(engine, allowHttp, internalResources, customInterceptors);
		return engine;
	}

	static Load load(Engine engine, String url) throws Exception {
		Browser browser = engine.newBrowser();
		// Stays -1 when no request completes, which is how the tests detect a request that was
		// never served.
		AtomicInteger status = new AtomicInteger(-1);
		// A future completes only once, so the body is taken from the first received chunk alone.
		CompletableFuture<ResponseBytesReceived> bytes = new CompletableFuture<>();
		CompletableFuture<String> error = new CompletableFuture<>();
		// All listeners are added before loadUrl, so no event can be missed; a finished load
		// completes the error with null, a failed load with its error text.
		engine.network().on(RequestCompleted.class, event -> status.set(event.responseCode()));
		engine.network().on(ResponseBytesReceived.class, bytes::complete);
		browser.navigation().on(FrameLoadFinished.class, event -> error.complete(null));
		browser.navigation().on(FrameLoadFailed.class, event -> error.complete(event.error()));
		browser.mainFrame().orElseThrow().loadUrl(url);
		// Waits up to 10 seconds for the frame load to finish or fail before the status and bytes
		// are read.
		String failure = error.get(10, TimeUnit.SECONDS);
		browser.close();
		// getNow does not wait: without any bytes the body is "" and the MIME type null, as in
		// Load(403, "", null, null) for a refused request.
		ResponseBytesReceived received = bytes.getNow(null);
		return new Load(status.get(), received == null ? "" : new String(received.data(), StandardCharsets.UTF_8),
				received == null ? null : received.mimeType(), failure);
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void webRequestsAreForbiddenUnlessAllowed() throws Exception {
		AtomicInteger served = new AtomicInteger();
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Counts the requests that really reached the server, independent of the status the
			// browser reports.
			served.incrementAndGet();
			byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
			assertEquals(new Load(403, "", null, null), load(engine(false, true, Map.of()), url));
			// Zero served requests shows the refusal happened inside the engine, before any
			// connection was made.
			assertEquals(0, served.get());
			// The MIME type is null because the handler sets no Content-Type header.
			assertEquals(new Load(200, "hello", null, null), load(engine(true, true, Map.of()), url));
			assertEquals(1, served.get());
			// data: passes the policy (the stand-in engine has no document for it)
			assertNotEquals(403, load(engine(false, true, Map.of()), "data:text/plain,hi").status());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void resourcesAreServedFromTheClassPathWithTheirMimeType() throws Exception {
		Engine engine = engine(false, true, Map.of());
		String page = "resources://com/solrevex/extension/browser/util/page.css";
		assertEquals(new Load(200, "body { color: black; }\n", "text/css", null), load(engine, page));
		// a missing resource gives an empty answer
		assertEquals(new Load(200, "", null, null), load(engine, "resources://com/solrevex/missing.js"));
		// without internal resources the request is not served
		assertEquals(-1, load(engine(false, false, Map.of()), page).status());
	}

	@Test
	void customSchemesAreServedByTheirInterceptorsAndDevtoolsNeedALicence() throws Exception {
		Engine engine = engine(false, true, Map.of("custom://", name -> text("custom " + name), "ws://", name -> text("socket")));
		assertEquals(new Load(200, "custom a/b.js", "text/javascript", null), load(engine, "custom://a/b.js"));
		// the refusing licence server gives less than precedence 100, and this is no development build,
		// so the devtools socket does not pass: the ws:// interceptor answers it
		assertEquals(new Load(200, "socket", "text/plain", null), load(engine, "ws://localhost:9222/devtools/page/1"));

		Load badPrefix = load(engine(false, true, Map.of("custom:", name -> text(""))), "other://x");
		assertTrue(badPrefix.error().contains("did not end in ://"), badPrefix.error());
	}

	@Test
	void livereloadIsOffWithoutWebappDevMode(@TempDir Path folder) throws Exception {
		Path file = Files.writeString(folder.resolve("index.html"), "<p>live</p>");
		assertEquals(-1, load(engine(false, true, Map.of()), "livereload://" + file).status());
	}

	@Test
	void javaCallbackObjectIsOnTheWindowOfEachLoadedDocument() throws Exception {
		Browser browser = engine(false, true, Map.of()).newBrowser();
		Object callback = new Object();
		// Registered once, before any document is loaded.
		BrowserUtilities.registerJavaCallbackObject(browser, "rm_api", callback);
		Frame frame = browser.mainFrame().orElseThrow();
		for (String html : new String[] {"<p>one</p>", "<p>two</p>"}) {
			CompletableFuture<FrameLoadFinished> loaded = new CompletableFuture<>();
			// A new future and listener for each load, so each wait belongs to its own document;
			// the earlier listener only completes an already completed future.
			browser.navigation().on(FrameLoadFinished.class, loaded::complete);
			frame.loadHtml(html);
			loaded.get(10, TimeUnit.SECONDS);
			JsObject window = frame.executeJavaScript("window");
			// The window property must give back the very object registered, on the second
			// document as well as the first.
			assertSame(callback, window.property("rm_api").orElseThrow());
			// The loaded HTML comes back unchanged, so registering the object does not alter the
			// page.
			assertEquals(html, frame.html());
		}
		// The loaded HTML has no title element, and the title is expected to come back as null.
		assertNull(frame.executeJavaScript("document.title"));
	}
}
