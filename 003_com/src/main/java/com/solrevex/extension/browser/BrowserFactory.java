package com.solrevex.extension.browser;

import com.solrevex.SolreVex;
import com.solrevex.extension.browser.util.BrowserUtilities;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.ShutdownHooks;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

/**
 * Provides browser creation methods and handles initializing the browser for renderings.
 *
 */
public final class BrowserFactory {

	static final String PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE = "solrevex.gui.html5.safemode";
	private static final ReentrantLock LOCK = new ReentrantLock(true);
	private static final String USER_SUBDIR_HARDWARE_ACCELERATED = "hw_acc";
	private static final String USER_SUBDIR_OFFSCREEN = "off_screen";
	private static final String IPC_WAIT_TIMEOUT = "jxbrowser.await.timeout.seconds";
	private static final String CHRASH_DUMP_DIR_PROPERTY = "jxbrowser.crash.dmp.dir";
	private static final String JXBROWSER_LOG_LEVEL = "jxbrowser.logging.level";
	private static final String JXBROWSER_LOG_FILE = "jxbrowser.logging.file";
	private static final String CHROMIUM_GOOGLE_TRAFFIC_OFF_SWITCH = "--disable-google-traffic";
	private static final String LICENSE_KEY = "YOUR_JXBROWSER_LICENSE_KEY";
	private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);
	private static final Set<String> EXISTING_ENGINE_NAMES = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Uses one daemon worker with an unbounded queue. Closes run one at a time in submission
	 * order, so closing browsers before their engine is kept if they are submitted first. The
	 * daemon flag means pending closes never block JVM exit.
	 */
	private static final ExecutorService CLOSE_SERVICE = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<>(), r -> {
		Thread t = new Thread(r, "JxBrowser Terminator");
		t.setDaemon(true);
		t.setUncaughtExceptionHandler((t1, e) -> LogService.getRoot()
				.log(Level.SEVERE, "Uncaught exception in JxBrowser Terminator thread!", e));
		return t;
	});
	private static volatile Engine ENGINE_HARDWARE_ACCELERATED;
	private static volatile Engine ENGINE_OFFSCREEN;
	private static final int REMOTE_DEBUGGING_PORT_HW = 9222;
	private static final int REMOTE_DEBUGGING_PORT_OFFSCREEN = 9223;
	private static volatile Path CACHE_PATH;
	private static volatile Path CHROMIUM_DIR_PATH;

	private BrowserFactory() {
		throw new UnsupportedOperationException("Factory, cannot be instantiated.");
	}

	/**
	 * Initializes the Browser factory and renderers. Should be called pretty early in the startup phase to avoid in-code dependencies. Only
	 * the first successful call to this method will have an effect.
	 */
	public static synchronized void init() {
		// INITIALIZED is set only after every step below has succeeded. A failed attempt leaves it
		// false, so the next createBrowser call runs init again.
		if (!INITIALIZED.get()) {
			try {
				// crash dumps are only recorded for development builds
				CACHE_PATH = FileSystemService.getUserSolreVexDir().toPath()
						.resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_BROWSER_FULL).resolve(UUID.randomUUID().toString());
				CHROMIUM_DIR_PATH = FileSystemService.getUserSolreVexDir().toPath()
						.resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_BROWSER_FULL).toAbsolutePath();
				System.setProperty(CHRASH_DUMP_DIR_PROPERTY, SolreVex.getVersion().isDevelopmentBuild()
						? FileSystemService.getUserSolreVexDir().toPath()
						.resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_BROWSER_FULL).toAbsolutePath().toString()
						: "");
				// set await timeout
				System.setProperty(IPC_WAIT_TIMEOUT, "30");
				// configure jxbrowser file logging
				System.setProperty(JXBROWSER_LOG_LEVEL, "INFO");
				System.setProperty(JXBROWSER_LOG_FILE,
						FileSystemService.getUserSolreVexDir().toPath()
								.resolve(FileSystemService.SOLREVEX_INTERNAL_CACHE_BROWSER_FULL)
								.resolve("browser-general.log").toString());

				// initialize hardware accelerated engine
				ENGINE_HARDWARE_ACCELERATED = createEngine(
						newEngineOptionsBuilder(RenderingMode.HARDWARE_ACCELERATED, REMOTE_DEBUGGING_PORT_HW),
						USER_SUBDIR_HARDWARE_ACCELERATED);
				Subscription engineHwCrashSubscription = ENGINE_HARDWARE_ACCELERATED.on(EngineCrashed.class, event -> {
					int exitCode = event.exitCode();
					IllegalStateException e1 = new IllegalStateException(
							"Engine HARDWARE_ACCELERATED crashed: (" + exitCode + ")");
					ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e1);
					LogService.getRoot().log(Level.SEVERE,
							"HTML5 Browser hardware engine crashed, restarting!", e1);
					// Engine names are never released, so each restart gets a new suffix:
					// "hw_acc", then "hw_acc 2", then "hw_acc 3". Each restart therefore uses a
					// fresh user data directory.
					ENGINE_HARDWARE_ACCELERATED = createEngine(
							newEngineOptionsBuilder(RenderingMode.HARDWARE_ACCELERATED, REMOTE_DEBUGGING_PORT_HW),
							USER_SUBDIR_HARDWARE_ACCELERATED);
					BrowserUtilities.prepareResourceURLLoading(ENGINE_HARDWARE_ACCELERATED, false, true, Collections.emptyMap());
				});

				// initialize offscreen engine
				ENGINE_OFFSCREEN = createEngine(
						newEngineOptionsBuilder(RenderingMode.OFF_SCREEN, REMOTE_DEBUGGING_PORT_OFFSCREEN),
						USER_SUBDIR_OFFSCREEN);
				Subscription engineOffscreenCrashSubscription = ENGINE_OFFSCREEN.on(EngineCrashed.class, event -> {
					int exitCode = event.exitCode();
					IllegalStateException e1 = new IllegalStateException("Engine OFFSCREEN crashed: (" + exitCode + ")");
					ActionStatisticsCollector.getInstance().logHTML5VisualizationBrowserException(e1);
					LogService.getRoot().log(Level.SEVERE, "HTML5 Browser offscreen engine crashed, restarting!", e1);
					ENGINE_OFFSCREEN = createEngine(
							newEngineOptionsBuilder(RenderingMode.OFF_SCREEN, REMOTE_DEBUGGING_PORT_OFFSCREEN),
							USER_SUBDIR_OFFSCREEN);
					BrowserUtilities.prepareResourceURLLoading(ENGINE_OFFSCREEN, false, true, Collections.emptyMap());
				});
				BrowserUtilities.prepareResourceURLLoading(ENGINE_HARDWARE_ACCELERATED, false, true, Collections.emptyMap());
				BrowserUtilities.prepareResourceURLLoading(ENGINE_OFFSCREEN, false, true, Collections.emptyMap());

				ShutdownHooks.addShutdownHook(() -> {
					// remove user data
					FileUtils.deleteQuietly(CACHE_PATH.toFile());
					// remove listeners
					engineHwCrashSubscription.unsubscribe();
					engineOffscreenCrashSubscription.unsubscribe();
				});
				// Set last, so that isInitialized only returns true once both engines, their crash
				// handlers and the cleanup hook are in place.
				INITIALIZED.set(true);
			} catch (Exception e) {
				// engines started by this attempt are not used, the next attempt creates new ones
				closeAsync(ENGINE_HARDWARE_ACCELERATED);
				closeAsync(ENGINE_OFFSCREEN);
				// The failure is logged, not rethrown, so application startup continues without
				// HTML5 components.
				LogService.getRoot()
						.log(Level.SEVERE,
								"Failed to initialize the Browser, HTML5 components might not be available!",
								e);
			}
		}
	}

	/**
	 * Tells if {@link #init()} has completed successfully.
	 *
	 * @return if it has completed successfully
	 */
	public static boolean isInitialized() {
		return INITIALIZED.get();
	}

	/**
	 * Creates a new Browser instance.
	 * <p>
	 * If the {@value #PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE} parameter is set to {@code true}, will return an {@link
	 * RenderingMode#OFF_SCREEN} browser. Otherwise, a {@link RenderingMode#HARDWARE_ACCELERATED} browser will be created.
	 * <p>
	 * If the browser factory has not been initialized via {@link #init()} before the first call, this call will take slightly longer to
	 * complete.
	 *
	 * @return a new browser instance displaying a new, empty tab of the suitable rendering mode
	 */
	public static Browser createBrowser() {
		// A missing value, or anything other than "true" (ignoring case), counts as false and
		// selects hardware acceleration.
		return createBrowser(Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE))
				? RenderingMode.OFF_SCREEN : RenderingMode.HARDWARE_ACCELERATED);
	}

	/**
	 * Creates a new Browser instance.
	 * <p>
	 * If the {@value #PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE} parameter is set to {@code true} and a {@link
	 * RenderingMode#HARDWARE_ACCELERATED} browser was requested, will return an {@link RenderingMode#OFF_SCREEN} browser instead.
	 * <p>
	 * If the browser factory has not been initialized via {@link #init()} before the first call, this call will take slightly longer to
	 * complete.
	 * <p>
	 * The caller has to call {@link Browser#close()} after the browser is not used anymore, i.e. when the rendering has finished.
	 *
	 * @param renderingMode the rendering mode to use for the browser; must not be null
	 * @return a new browser instance displaying a new, empty tab
	 */
	public static Browser createBrowser(RenderingMode renderingMode) {
		// This lazy init is what makes the first call slower when init was not called earlier.
		if (!isInitialized()) {
			init();
		}
		if (renderingMode == RenderingMode.HARDWARE_ACCELERATED
				&& Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_SOLREVEX_GUI_HTML5_SAFEMODE))) {
			LogService.getRoot().log(Level.INFO,
					"HTML5 safe mode enabled. Creating slower offscreen browser instead of requested hardware accelerated browser.");
			renderingMode = RenderingMode.OFF_SCREEN;
		}
		// The lock is fair and reentrant, so waiting callers are served in order, and the
		// createEngine call made while restarting an engine can take the same lock again without
		// deadlocking.
		LOCK.lock();
		try {
			switch (renderingMode) {
				case OFF_SCREEN:
					// An IllegalStateException from newBrowser is taken to mean the engine is no
					// longer usable. The engine is rebuilt once; if the second newBrowser call
					// fails too, that exception reaches the caller.
					try {
						return ENGINE_OFFSCREEN.newBrowser();
					} catch (IllegalStateException e) {
						// restart engine
						ENGINE_OFFSCREEN = createEngine(
								newEngineOptionsBuilder(RenderingMode.OFF_SCREEN, REMOTE_DEBUGGING_PORT_OFFSCREEN),
								USER_SUBDIR_OFFSCREEN);
						BrowserUtilities.prepareResourceURLLoading(ENGINE_OFFSCREEN, false, true, Collections.emptyMap());
						return ENGINE_OFFSCREEN.newBrowser();
					}
				case HARDWARE_ACCELERATED:
				// Any mode other than OFF_SCREEN is served by the hardware accelerated engine.
				default:
					try {
						return ENGINE_HARDWARE_ACCELERATED.newBrowser();
					} catch (IllegalStateException e) {
						// restart engine
						ENGINE_HARDWARE_ACCELERATED = createEngine(
								newEngineOptionsBuilder(RenderingMode.HARDWARE_ACCELERATED, REMOTE_DEBUGGING_PORT_HW),
								USER_SUBDIR_HARDWARE_ACCELERATED);
						BrowserUtilities
								.prepareResourceURLLoading(ENGINE_HARDWARE_ACCELERATED, false, true, Collections.emptyMap());
						return ENGINE_HARDWARE_ACCELERATED.newBrowser();
					}
			}
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Creates a new jxBrowser engine. Adds shut down hook to close the engine.
	 * <p>
	 * Picks a unique name for the engine starting with the passed name.
	 *
	 * @param engineOptionsBuilder the engine options builder to build the engine from; may not be {@code null}
	 * @param name                 name of the engine used for the user data directory; may not be {@code null}
	 * @return the new engine
	 * @throws IllegalArgumentException if engineOptionsBuilder is {@code null}
	 */
	public static Engine createEngine(EngineOptions.Builder engineOptionsBuilder, String name) {
		if (engineOptionsBuilder == null) {
			throw new IllegalArgumentException("engineOptions must not be null!");
		}
		String finalName = name;
		// The check and the add happen under one lock, so two concurrent callers can never get the
		// same name or the same user data directory.
		synchronized (EXISTING_ENGINE_NAMES) {
			if (EXISTING_ENGINE_NAMES.contains(finalName)) {
				int i = 2;

				while (EXISTING_ENGINE_NAMES.contains(finalName)) {
					finalName = name + " " + i++;
				}
			}
			EXISTING_ENGINE_NAMES.add(finalName);
		}

		// use a separate user data dir per engine name
		try {
			// CACHE_PATH is set by init, so init must have run first, otherwise this throws a
			// NullPointerException. That exception is not caught here.
			String userDataDirPath = CACHE_PATH.resolve(finalName).toString();
			createDirectories(userDataDirPath);
			engineOptionsBuilder.userDataDir(Paths.get(userDataDirPath));
		} catch (IOException e) {
			// If the directories cannot be created, the engine is still built, just without a
			// userDataDir setting.
			LogService.getRoot().log(Level.WARNING, "Could not create user data dir for new engine " + finalName, e);
		}

		engineOptionsBuilder.licenseKey(LICENSE_KEY);
		engineOptionsBuilder.addSwitch(CHROMIUM_GOOGLE_TRAFFIC_OFF_SWITCH);
		engineOptionsBuilder.chromiumDir(CHROMIUM_DIR_PATH);

		engineOptionsBuilder.disableChromiumTraffic();

		// engine creation is guarded by the factory lock
		LOCK.lock();
		try {
			Engine newEngine = Engine.newInstance(engineOptionsBuilder.build());
			// Every engine gets its own hook, so engines that were replaced after a crash are
			// still closed at JVM shutdown.
			ShutdownHooks.addShutdownHook(newEngine::close);
			return newEngine;
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Closes the given engine in a separate thread, so callers can resume work immediately.
	 * <p>
	 * WARNING: make sure you stop/close/dispose of the rendering browser(s) before closing the engine, otherwise the engine will become
	 * completely or partially unresponsive.
	 *
	 * @param engine the engine to close; ignored if null
	 */
	public static void closeAsync(Engine engine) {
		if (engine == null) {
			return;
		}
		CLOSE_SERVICE.submit(() -> closeNow(engine));
	}

	/**
	 * Stops and closes the given browser in a separate thread, so callers can resume work immediately.
	 *
	 * @param browser the browser to close; ignored if null
	 */
	public static void closeAsync(Browser browser) {
		if (browser == null) {
			return;
		}
		CLOSE_SERVICE.submit(() -> closeNow(browser));
	}

	private static void closeNow(Engine engine) {
		AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
			try {
				engine.close();
			} catch (Throwable t) {
				LogService.getRoot().log(Level.SEVERE, "Failed to close engine.", t);
			}
			return null;
		});
	}

	private static void closeNow(Browser browser) {
		AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
			try {
				// Navigation is stopped before close, so the browser is not closed while a page
				// load is still running.
				browser.navigation().stop();
				browser.close();
			} catch (Throwable t) {
				LogService.getRoot().log(Level.SEVERE, "Failed to close browser.", t);
			}
			return null;
		});
	}

	private static EngineOptions.Builder newEngineOptionsBuilder(RenderingMode renderingMode, int remoteDebuggingPort) {
		EngineOptions.Builder builder = EngineOptions.newBuilder(renderingMode);
		// remote debugging is only available for development builds
		if (SolreVex.getVersion().isDevelopmentBuild()) {
			// The two engines use different ports (9222 and 9223), so both can expose debugging at
			// the same time.
			builder.remoteDebuggingPort(remoteDebuggingPort);
		}
		return builder;
	}

	private static void createDirectories(String userDataDirPath) throws IOException {
		// createDirectories also creates userDataDirPath itself and any missing parents, and does
		// nothing for directories that already exist.
		Files.createDirectories(Paths.get(userDataDirPath).resolve("blob_storage"));
		Files.createDirectories(Paths.get(userDataDirPath).resolve("Cache"));
		Files.createDirectories(Paths.get(userDataDirPath).resolve("GPUCache"));
		Files.createDirectories(Paths.get(userDataDirPath).resolve("Memory"));
		Files.createDirectories(Paths.get(userDataDirPath).resolve("Safe Browsing"));
		Files.createDirectories(Paths.get(userDataDirPath).resolve("Sync Data"));
	}
}
