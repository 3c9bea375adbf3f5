/*
 * Logs every URL request the embedded JxBrowser makes during Enterprise SSO at finest level, with
 * the URL cut down by UrlUtils.safeURLTrimmer. It then lets each request proceed.
 */
package com.solrevex.extension.remote.saml.ui;

import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;

import javax.annotation.CheckForNull;

/**
 * Traces the network requests made by JxBrowser.
 */
class TraceableNetworkListener implements BeforeUrlRequestCallback {

    private static void log(UrlRequest urlRequest) {
        LogService.getRoot().finest(() -> String.format("Visiting url for Enterprise SSO:%s:%s:%s",
                                                        urlRequest.id(), urlRequest.method(), UrlUtils.safeURLTrimmer(urlRequest.url())));
    }

    @CheckForNull
    @Override
    public Response on(Params params) {
        log(params.urlRequest());
        // The callback only observes, so requests are never blocked or altered here.
        return Response.proceed();
    }
}
