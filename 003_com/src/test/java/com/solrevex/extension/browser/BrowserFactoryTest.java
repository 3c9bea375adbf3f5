/*
 * Tests BrowserFactory through JUnit, with the user folder pointed at a temporary directory once
 * before any test, so the engines and their data folders land there and their paths can be
 * checked. The tests cover repeated initialization, one engine per rendering mode, safe mode,
 * unique engine folders, asynchronous closing with a closed engine rebuilt, and the Swing
 * component wrapped around a browser. The factory is static, so engines made by one test stay in
 * place for the next.
 */
package com.solrevex.extension.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.browser.gui.HTML5ComponentFactory;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.ParameterService;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.event.RequestCompleted;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The browser factory's engines and browsers, in a user folder made here. */
class BrowserFactoryTest {

	@TempDir
	static Path userDir;

	@BeforeAll
	static void useUserFolder() {
		// Runs before any test, so every engine made here resolves its folders under the temporary
		// directory, which the cache path check below relies on.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 seconds at most, for closing that completes
	 * on another thread.
	 */
	private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// Checks once more after the loop, so a condition that never turned true fails the test
		// rather than passing silently.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void initCreatesBothEnginesOnceInTheCacheFolder() {
		BrowserFactory.init();
		// A second init must be harmless and keep the existing engines, as the assertSame below
		// shows for the hardware engine.
		BrowserFactory.init();
		assertTrue(BrowserFactory.isInitialized());
		Engine hardware = BrowserFactory.createBrowser().engine();
		Engine offScreen = BrowserFactory.createBrowser(RenderingMode.OFF_SCREEN).engine();
		// Browsers of the same mode share one engine.
		assertSame(hardware, BrowserFactory.createBrowser().engine());
		assertEquals(RenderingMode.HARDWARE_ACCELERATED, hardware.options().renderingMode());
		assertEquals(RenderingMode.OFF_SCREEN, offScreen.options().renderingMode());
		Path cache = userDir.resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_BROWSER_FULL);
		// The engine's data folder sits two levels below the browser cache folder and is named
		// after its rendering mode.
		assertEquals(cache, offScreen.options().userDataDir().getParent().getParent());
		assertEquals("off_screen", offScreen.options().userDataDir().getFileName().toString());
		assertTrue(Files.isDirectory(hardware.options().userDataDir().resolve("GPUCache")));
		// a release build opens no remote-debugging port
		assertEquals(0, hardware.options().remoteDebuggingPort());
	}

	@Test
	void safeModeGivesOffScreenBrowsers() {
		ParameterService.setParameterValue(BrowserFactory.PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE, "true");
		try {
			assertEquals(RenderingMode.OFF_SCREEN, BrowserFactory.createBrowser().engine().options().renderingMode());
			assertEquals(RenderingMode.OFF_SCREEN,
					BrowserFactory.createBrowser(RenderingMode.HARDWARE_ACCELERATED).engine().options().renderingMode());
		} finally {
			ParameterService.setParameterValue(BrowserFactory.PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE, null);
		}
	}

	@Test
	void createEngineGivesUniqueNamesAndUserDataFolders() {
		BrowserFactory.init();
		// Both requests ask for the same name, "x".
		Path first = BrowserFactory.createEngine(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN), "x").options().userDataDir();
		Path second = BrowserFactory.createEngine(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN), "x").options().userDataDir();
		assertEquals("x", first.getFileName().toString());
		// The second folder gets the suffix " 2" instead of reusing "x", so the two engines never
		// share a data folder.
		assertEquals("x 2", second.getFileName().toString());
		// These subfolders must already exist right after the engine is created.
		for (String folder : new String[] {"blob_storage", "Cache", "GPUCache", "Memory", "Safe Browsing", "Sync Data"}) {
			assertTrue(Files.isDirectory(second.resolve(folder)), folder);
		}
	}

	@Test
	void closeAsyncClosesBrowsersAndEnginesAndAClosedEngineIsRebuilt() throws Exception {
		Browser browser = BrowserFactory.createBrowser();
		Engine engine = browser.engine();
		// closeAsync returns before the browser is closed, hence the wait; a closed browser has no
		// main frame.
		BrowserFactory.closeAsync(browser);
		awaitTrue(browser::isClosed);
		assertTrue(browser.mainFrame().isEmpty());
		BrowserFactory.closeAsync(engine);
		awaitTrue(engine::isClosed);

		// the next browser comes from a new engine, under a new name and with the same request policy
		Browser next = BrowserFactory.createBrowser();
		// Once its engine is closed, the next browser must come from a new engine, whose folder
		// name gets a suffix after "hw_acc ".
		assertNotSame(engine, next.engine());
		assertTrue(next.engine().options().userDataDir().getFileName().toString().startsWith("hw_acc "));
		CompletableFuture<Integer> status = new CompletableFuture<>();
		// The listener is added before the load, so the completed request cannot be missed.
		next.engine().network().on(RequestCompleted.class, event -> status.complete(event.responseCode()));
		next.mainFrame().orElseThrow().loadUrl("https://example.org/");
		// 403 is the status a refused web request gets, as in BrowserUtilitiesTest when HTTP is
		// not allowed.
		assertEquals(403, status.get(10, TimeUnit.SECONDS));
	}

	@Test
	void browserComponentShowsTheBrowserAndClosingItClosesTheBrowser() throws Exception {
		Browser browser = BrowserFactory.createBrowser();
		// Called from the test thread, not the event dispatch thread, so the factory builds the
		// view through invokeAndWait.
		BrowserComponent component = HTML5ComponentFactory.createBrowserComponent(browser);
		assertNotNull(component.getComponent());
		component.close();
		// Closing drops the Swing component at once, while the browser closes asynchronously.
		assertNull(component.getComponent());
		awaitTrue(browser::isClosed);

		AtomicReference<BrowserComponent> onEdt = new AtomicReference<>();
		// Called on the event dispatch thread, the factory must build the view directly, since
		// invokeAndWait throws an Error when called from that thread.
		SwingUtilities.invokeAndWait(() -> onEdt.set(HTML5ComponentFactory.createBrowserComponent(BrowserFactory.createBrowser())));
		assertNotNull(onEdt.get().getComponent());
	}
}
