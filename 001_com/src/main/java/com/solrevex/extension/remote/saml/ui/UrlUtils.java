/*
 * Builds the SAML token-service and logoff URLs by resolving fixed relative paths against a server
 * base URL. It also trims URLs for logging, tests whether a browser URL has reached an expected
 * target, and probes a server for connectivity. Malformed URLs surface as IllegalStateException
 * and connection failures as RepositoryException.
 */
package com.solrevex.extension.remote.saml.ui;

import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.WebServiceTools;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility class for URL.
 */
public final class UrlUtils {

    private static final String TARGET_STS_URL_SPEC = "api/rest/saml/tokenservice";

    private static final String TARGET_LOGOFF_URL_GLOBAL_SPEC = "saml/logout";
    /**
     * calculateLogoffTargetUrl picks this variant, which adds the query local=true, when isGlobal
     * is false.
     */
    private static final String TARGET_LOGOFF_URL_LOCAL_SPEC = "saml/logout?local=true";
    private static final String LANDING_LOGOFF_URL_SPEC = "faces/logoff.xhtml";


    static URL calculateStsTargetUrl(URL baseUrl) {
        return safeCalculateUrl(baseUrl, TARGET_STS_URL_SPEC);
    }

    static URL calculateLogoffLandingUrl(URL baseUrl) {
        return safeCalculateUrl(baseUrl, LANDING_LOGOFF_URL_SPEC);
    }

    static URL calculateLogoffTargetUrl(URL baseUrl, boolean isGlobal) {
        return safeCalculateUrl(baseUrl, isGlobal ? TARGET_LOGOFF_URL_GLOBAL_SPEC : TARGET_LOGOFF_URL_LOCAL_SPEC);
    }

    private static URL safeCalculateUrl(URL baseUrl, String urlSpec) {
        try {
            return new URL(baseUrl, urlSpec);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("URL navigation failed on a valid url ''" + baseUrl + "'' and specification ''" + urlSpec + "''");
        }
    }

    static URL safeURLTrimmer(String validURL) {
        try {
            URL url = new URL(validURL);
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("URL trimming failed on a valid url ''" + validURL + "''");
        }
    }


    static boolean safeCheckURLReached(String actualURL, URL expectedTargetUrl) {
        if (expectedTargetUrl != null) {
            // This is a prefix match, so a URL with extra path or query after the target still
            // counts. A null target gives false.
            return actualURL.startsWith(expectedTargetUrl.toString());
        } else {
            return false;
        }
    }

    /**
     * Checks if it is possible to connect to the specified RM Server repository.
     *
     * @param urlToCheck the address to check
     * @throws RepositoryException when no connection could be established to the repository's address
     */
    static void checkConnectivity(URL urlToCheck) throws RepositoryException {

        try {
            URLConnection conn = urlToCheck.openConnection();
            conn.setConnectTimeout(WebServiceTools.TIMEOUT_URL_CONNECTION);
            conn.setReadTimeout(WebServiceTools.TIMEOUT_URL_CONNECTION);
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);
            conn.connect();
            // Any exception from opening or connecting, including a timeout, is wrapped in a
            // RepositoryException below.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (Exception e) {
            throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.no_connection_to_repo", urlToCheck), e);
        }

    }


}
