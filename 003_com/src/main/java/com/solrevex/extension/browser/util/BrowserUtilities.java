package com.solrevex.extension.browser.util;

import com.solrevex.SolreVex;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.tools.FunctionWithThrowable;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.Tools;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptRequestCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Utility functions for handling {@link Browser} instances.
 */
public final class BrowserUtilities {

	/**
	 * Read once when the class loads. Only the value "true", in any letter case, turns it on; a
	 * missing property leaves it off.
	 */
	public static final boolean WEBAPP_DEVELOPMENT_ACTIVATED = Boolean.parseBoolean(System.getProperty("webappDevMode"));
	private static final String PROTOCOL_SUFFIX = "://";
	private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	/**
	 * Keys are file suffixes without the dot, and lookup is case-sensitive, so "PNG" falls back to
	 * text/plain.
	 */
	private static final Map<String, String> MIME_TYPES_FROM_SUFFIX = new HashMap<>();

	static {
		MIME_TYPES_FROM_SUFFIX.put("html", "text/html");
		MIME_TYPES_FROM_SUFFIX.put("css", "text/css");
		MIME_TYPES_FROM_SUFFIX.put("js", "text/javascript");
		MIME_TYPES_FROM_SUFFIX.put("png", "image/png");
		MIME_TYPES_FROM_SUFFIX.put("jpg", "image/jpeg");
		MIME_TYPES_FROM_SUFFIX.put("jpeg", "image/jpeg");
	}

	private BrowserUtilities() {
		throw new UnsupportedOperationException("Utility class, cannot instantiate!");
	}

	/**
	 * Prepares the resource loading behavior of the given browser {@code engine}:
	 * <ul>
	 * <li>web resources with protocol {@code http} or {@code https} will, unless allowed, only be
	 * loaded from a special amazon web cta resource</li>
	 * <li>internal resources with protocol {@code resources://} in style sheets, scripts, etc. are
	 * allowed if requested</li>
	 * <li>{@code livereload://} loads files of a local webapp (like an angular application) when
	 * webapp development mode is activated</li>
	 * </ul>
	 *
	 * @param engine           the engine
	 * @param allowHttpResources whether to allow loading web resources from HTTP
	 * @param includeInternalResources whether to allow internal
	 *        {@link ResourcesProtocolInterceptor#RESOURCES_PROTOCOL resources://} requests
	 * @param customInterceptors custom interceptors with their corresponding protocol prefix, each
	 *        ending in {@code ://}
	 */
	public static void prepareResourceURLLoading(final Engine engine, final boolean allowHttpResources,
			final boolean includeInternalResources,
			final Map<String, FunctionWithThrowable<String, InputStream, IOException>> customInterceptors) {
		if (engine == null) {
			throw new IllegalArgumentException("engine must not be null!");
		}

		engine.network().set(InterceptRequestCallback.class, params -> {
			String url = params.urlRequest().url();
			UrlRequest.Id requestId = params.urlRequest().id();
			if (url == null) {
				return InterceptRequestCallback.Response.proceed();
			}
			// Only these lowercase prefixes count as web resources. Once a URL matches here, no
			// later check is reached.
			if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("ftp://") || url.startsWith("chrome-extension://")) {
				if (!allowHttpResources && !url.startsWith("https://s3.amazonaws.com/solrevex.cta")) {
					// A blocked request gets a completed job with status 403 and no body.
					UrlRequestJob urlRequestJob = engine.network()
							.newUrlRequestJob(UrlRequestJob.Options.newBuilder(requestId, HttpStatus.FORBIDDEN).build());
					urlRequestJob.complete();
					// Development builds log blocked loads at WARNING; other builds log them at
					// FINE.
					Level logLevel = SolreVex.getVersion().isDevelopmentBuild() ? Level.WARNING : Level.FINE;
					LogService.getRoot().log(logLevel, "Tried to load web resource, forbidden: " + url);
					return InterceptRequestCallback.Response.intercept(urlRequestJob);
				}
				return InterceptRequestCallback.Response.proceed();
			}
			// The devtools socket on localhost is only let through for development builds or an
			// active license whose precedence is 100 or more.
			if (url.startsWith("data:") || url.startsWith("blob:") || url.startsWith("about:blank")
					|| ((SolreVex.getVersion().isDevelopmentBuild() || ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() >= 100)
					&& url.startsWith("ws://localhost") && url.contains("/devtools"))) {
				// debugging and webview-loading, always allowed
				return InterceptRequestCallback.Response.proceed();
			}

			if (url.startsWith(ResourcesProtocolInterceptor.RESOURCES_PROTOCOL)) {
				if (includeInternalResources) {
					UrlRequestJob resourceLoadJob = createUrlRequestJob(engine, requestId, url,
							ResourcesProtocolInterceptor.RESOURCES_PROTOCOL, new ResourcesProtocolInterceptor());
					return InterceptRequestCallback.Response.intercept(resourceLoadJob);
				} else {
					LogService.getRoot().log(Level.WARNING, "Resource protocol not available "
							+ ResourcesProtocolInterceptor.RESOURCES_PROTOCOL);
					return InterceptRequestCallback.Response.proceed();
				}
			}

			if (url.startsWith(LivereloadProtocolInterceptor.LIVERELOAD_PROTOCOL)) {
				if (WEBAPP_DEVELOPMENT_ACTIVATED) {
					UrlRequestJob resourceLoadJob = createUrlRequestJob(engine, requestId, url,
							LivereloadProtocolInterceptor.LIVERELOAD_PROTOCOL, new LivereloadProtocolInterceptor());
					return InterceptRequestCallback.Response.intercept(resourceLoadJob);
				} else {
					LogService.getRoot().log(Level.WARNING, "Livereload protocol not available "
							+ LivereloadProtocolInterceptor.LIVERELOAD_PROTOCOL + " because webappDevMode not activated");
					return InterceptRequestCallback.Response.proceed();
				}
			}

			// The suffix rule is enforced only when a request reaches this loop, not when the map
			// is handed in. The first matching prefix in the map's iteration order wins.
			for (Map.Entry<String, FunctionWithThrowable<String, InputStream, IOException>> entry : customInterceptors.entrySet()) {
				// check for custom protocol handlers
				String urlPrefix = entry.getKey();
				if (!urlPrefix.endsWith(PROTOCOL_SUFFIX)) {
					throw new IllegalArgumentException("custom protocol handler key did not end in " + PROTOCOL_SUFFIX);
				}

				if (url.startsWith(urlPrefix)) {
					UrlRequestJob resourceLoadJob = createUrlRequestJob(engine, requestId, url, urlPrefix, entry.getValue());
					return InterceptRequestCallback.Response.intercept(resourceLoadJob);
				}
			}

			// allow other protocols
			LogService.getRoot().log(Level.INFO, "Unknown resource protocol, allowing " + url);
			return InterceptRequestCallback.Response.proceed();
		});
	}

	/**
	 * Registers a java callback object in the given {@link Browser}, allowing to execute java code
	 * from JavaScript.
	 *
	 * @param browser the browser
	 * @param name    name of the registered object that can be accessed from JavaScript
	 * @param object  the java object offering callback methods to JavaScript
	 */
	public static void registerJavaCallbackObject(final Browser browser, final String name, final Object object) {
		if (browser == null) {
			throw new IllegalArgumentException("browser must not be null!");
		}
		if (name == null) {
			throw new IllegalArgumentException("name must not be null!");
		}
		browser.set(InjectJsCallback.class, params -> {
			// Looks up the frame's window object; the callback object is put on it under the given
			// name.
			JsObject window = (JsObject)params.frame().executeJavaScript("window");
			if (window != null) {
				// A failed put is only logged; the frame still loads.
				if (!window.putProperty(name, object)) {
					LogService.getRoot().log(Level.WARNING, "Cannot register java callback object, call was not successful!");
				}
			} else {
				LogService.getRoot().log(Level.WARNING, "Cannot register java callback object, window was null!");
			}
			return InjectJsCallback.Response.proceed();
		});

	}

	/**
	 * Lets the given browser pass every navigation to the {@link RMUrlHandler} instead of loading it.
	 *
	 * @param browser the browser
	 * @see RMUrlHandler
	 */
	public static void addRmUrlHandler(final Browser browser) {
		if (browser == null) {
			throw new IllegalArgumentException("browser must not be null!");
		}

		// Every navigation this callback sees goes to RMUrlHandler and is then ignored, so this
		// browser does not load it itself.
		browser.navigation().set(StartNavigationCallback.class, params -> {
			RMUrlHandler.handleUrl(params.url());
			return StartNavigationCallback.Response.ignore();
		});
	}

	/**
	 * Always returns a completed job with status 200 and a wildcard CORS header. If loading fails,
	 * the body is simply empty.
	 */
	private static UrlRequestJob createUrlRequestJob(final Engine engine, final UrlRequest.Id requestId, final String url, final String urlPrefix,
			final FunctionWithThrowable<String, InputStream, IOException> function) {
		UrlRequestJob resourceLoadJob = engine.network()
				.newUrlRequestJob(UrlRequestJob.Options.newBuilder(requestId, HttpStatus.OK)
						.addHttpHeader(HttpHeader.of("Access-Control-Allow-Origin", "*"))
						.addHttpHeader(HttpHeader.of("Content-Type", getMimeType(url))).build());
		String relativeResource = url.substring(urlPrefix.length());
		try {
			// The whole resource is read into memory before it is written to the job.
			resourceLoadJob.write(Tools.readInputStream(function.applyWithException(relativeResource)));
		} catch (FileNotFoundException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot find requested resource " + relativeResource);
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot load requested resource " + relativeResource, e);
		} finally {
			// Completing in finally ends the job even when reading throws.
			resourceLoadJob.complete();
		}
		return resourceLoadJob;
	}

	/**
	 * Finds the mime-type for the given {@code url}.
	 *
	 * @param url the url, should end with a file extension.
	 * @return the mime-type
	 */
	private static String getMimeType(String url) {
		// The suffix is taken after the last dot of the whole URL. "a/b.js" gives "js", but
		// "b.js?v=1" gives "js?v=1", which maps to text/plain.
		int suffixPos = url.lastIndexOf('.');
		String suffix = null;
		// With no dot, or a dot at the very end, the suffix stays null and the lookup returns the
		// default.
		if (suffixPos >= 0 && url.length() > suffixPos + 1) {
			suffix = url.substring(suffixPos + 1);
		}
		// default is text/plain
		return MIME_TYPES_FROM_SUFFIX.getOrDefault(suffix, MIME_TYPE_TEXT_PLAIN);
	}

}
