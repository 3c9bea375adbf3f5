package com.solrevex.extension.remote.repository.remote.client;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;

import java.net.URL;
import java.util.function.Predicate;

/**
 * {@link BaseServerClient} for the 9.0.2 (+) SNAPSHOT version of the server, as registered in
 * {@link RMServerClientProvider}
 *
 * <p>
 * <strong>NOT API. DO NOT USE.</strong>
 * </p>
 *
 * @see BaseServerClient for any available documentation
 */
class ServerClient_9_0_2 extends ServerClient_9_0_0 {

    private static final String TOKENSERVICE = "/internal/jaxrest/tokenservice";

    ServerClient_9_0_2(SolreVexServerConfiguration configuration){
        super(configuration);
    }

    @Override
    protected Predicate<URL> getJwtAuthCheck()  {
        // JWT auth is added for /api/ and /internal/ paths, except the token service that issues
        // the token. So /internal/jaxrest/tokenservice gives false and /internal/other gives true.
        return (url) -> url.getPath().startsWith("/api/")
                || (url.getPath().startsWith("/internal/") && !url.getPath().startsWith(TOKENSERVICE));
    }
}
