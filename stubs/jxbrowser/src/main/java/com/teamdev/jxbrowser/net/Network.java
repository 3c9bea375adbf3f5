/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an
 * engine's network. Each request goes to the before-request callback, then to the intercept
 * callback, which may answer it with a job; a request let through is fetched where it is http(s)
 * (redirects followed, cookies kept), else it fails. The bytes and the completion of the answer
 * are told to the observers.
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.internal.Listeners;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.InterceptRequestCallback;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

public final class Network extends Listeners {

	private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong();
	private static final int MAX_REDIRECTS = 20;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
		return new UrlRequestJob(options);
	}

	/** Requests the URL; throws IOException where no answer came. */
	public Response load(String address) throws IOException, InterruptedException {
		String url = address;
		for (int redirects = 0; ; redirects++) {
			UrlRequest request = new UrlRequest(new UrlRequest.Id(NEXT_REQUEST_ID.incrementAndGet()), url, "GET");
			BeforeUrlRequestCallback beforeRequest = callback(BeforeUrlRequestCallback.class);
			if (beforeRequest != null) {
				beforeRequest.on(() -> request);
			}
			InterceptRequestCallback intercept = callback(InterceptRequestCallback.class);
			UrlRequestJob job = intercept == null ? null : intercept.on(() -> request).job();
			Response response;
			if (job != null) {
				response = new Response(url, job.status(), job.awaitBody(), job.header("Content-Type"));
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpResponse<byte[]> fetched = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
						HttpResponse.BodyHandlers.ofByteArray());
				Optional<String> location = fetched.headers().firstValue("Location");
				if (fetched.statusCode() / 100 == 3 && location.isPresent() && redirects < MAX_REDIRECTS) {
					url = URI.create(url).resolve(location.get()).toString();
					continue;
				}
				authenticate(fetched);
				response = new Response(url, fetched.statusCode(), fetched.body(),
						fetched.headers().firstValue("Content-Type").orElse(null));
			} else {
				throw new IOException("ERR_UNKNOWN_URL_SCHEME " + url);
			}
			if (response.body().length > 0) {
				fire(new ResponseBytesReceived(request, response.body(), response.mimeType()));
			}
			fire(new RequestCompleted(request, response.status()));
			return response;
		}
	}

	/** Asks the authenticate callback about a 401 challenge; cancelling keeps the 401 answer. */
	private void authenticate(HttpResponse<?> response) {
		AuthenticateCallback authenticate = callback(AuthenticateCallback.class);
		Optional<String> challenge = response.headers().firstValue("WWW-Authenticate");
		if (response.statusCode() == 401 && authenticate != null && challenge.isPresent()) {
			authenticate.on(() -> challenge.get().split(" ", 2)[0], () -> {});
		}
	}

	/** The answer to a request: the URL it came from (after redirects), status, body and MIME type. */
	public record Response(String url, int status, byte[] body, String mimeType) {
	}
}
