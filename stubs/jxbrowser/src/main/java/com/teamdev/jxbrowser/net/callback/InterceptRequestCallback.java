/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: asked
 * with each request; it lets it through or answers it with a job.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

public interface InterceptRequestCallback extends Callback {

	Response on(Params params);

	interface Params {

		UrlRequest urlRequest();
	}

	final class Response {

		private static final Response PROCEED = new Response(null);

		private final UrlRequestJob job;

		private Response(UrlRequestJob job) {
			this.job = job;
		}

		public static Response proceed() {
			return PROCEED;
		}

		public static Response intercept(UrlRequestJob job) {
			return new Response(job);
		}

		/** The job that answers the request, or null where it is let through. */
		public UrlRequestJob job() {
			return job;
		}
	}
}
