package com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth;

import com.solrevex.tools.oauth.OAuthMechanism;

import org.apache.commons.lang.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter's OAuth PIN flow: the user grants access on the authorisation page of a new request
 * token and brings back the PIN shown there, which is exchanged for the access token. The token and
 * its secret are kept as one string. The application's consumer key and secret, and Twitter's
 * addresses, come from twitter4j's configuration (its system properties or twitter4j.properties).
 */
public class TwitterOAuth implements OAuthMechanism {

	/** Between the access token and its secret in the kept string. */
	private static final String SEPARATOR = ":";

	private Twitter twitter;
	private RequestToken requestToken;
	private String error;

	@Override
	public String startOAuth() {
		error = null;
		try {
			twitter = new TwitterFactory().getInstance();
			requestToken = twitter.getOAuthRequestToken();
			return requestToken.getAuthorizationURL();
		} catch (TwitterException | IllegalStateException e) {
			error = e.getMessage() != null ? e.getMessage() : e.toString();
			return null;
		}
	}

	@Override
	public String endOAuth(String pin) {
		error = null;
		if (requestToken == null) {
			error = "No authorisation was started.";
			return null;
		}
		try {
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pin);
			return accessToken.getToken() + SEPARATOR + accessToken.getTokenSecret();
		} catch (TwitterException | IllegalStateException e) {
			error = e.getMessage() != null ? e.getMessage() : e.toString();
			return null;
		}
	}

	@Override
	public String getError() {
		return error;
	}

	/**
	 * The Twitter API for an access token kept by {@link #endOAuth(String)}; built for any string,
	 * so that Twitter refuses one that is no such token.
	 */
	public static Twitter getTwitterApi(String accessToken) {
		String kept = StringUtils.defaultString(accessToken);
		return new TwitterFactory().getInstance(new AccessToken(StringUtils.substringBefore(kept, SEPARATOR), StringUtils.substringAfter(kept, SEPARATOR)));
	}
}
