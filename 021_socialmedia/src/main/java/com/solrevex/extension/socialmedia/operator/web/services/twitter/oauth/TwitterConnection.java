package com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth;

import com.solrevex.connection.adapter.ConnectionAdapter;
import com.solrevex.tools.I18N;
import com.solrevex.tools.config.TestConfigurableAction;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.SimpleActionResult;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Connection Object for Twitter Connections.
 */
public class TwitterConnection extends ConnectionAdapter {

	@Override
	public String getTypeId() {
		return TwitterConfigurator.TYPE_ID;
	}

	/**
	 * Returns the {@link TestConfigurableAction} that can be used to test this connection.
	 *
	 * @return the test action
	 */
	@Override
	public TestConfigurableAction getTestAction() {
		return testAction;
	}

	/**
	 * One action instance per connection, reused by every getTestAction call.
	 */
	private TestConfigurableAction testAction = new TestConfigurableAction() {

		/**
		 * Tests the connection by fetching the screen name of the authenticated user.
		 *
		 * @return the result, never {@code null}
		 */
		@Override
		public ActionResult doWork() {
			String errorMessage = "";
			String userName = "";

			Twitter twitter = getTwitterApi();
			// Each failure returns FAILURE at once, so the success message below is only built
			// with a fetched screen name.
			try {
				// Requires working authorization, so this exercises the configured token.
				userName = twitter.getScreenName();
			} catch (IllegalStateException e) {
				errorMessage = e.getMessage();
				return new SimpleActionResult(errorMessage, ActionResult.Result.FAILURE);
			} catch (TwitterException e) {
				// Uses the API's error text, not getMessage, for the failure result.
				errorMessage = e.getErrorMessage();
				return new SimpleActionResult(errorMessage, ActionResult.Result.FAILURE);
			}

			String successMessage = I18N.getGUIMessage("gui.parameter.twitter.api_connection_success.message",
					userName
			);
			return new SimpleActionResult(successMessage, ActionResult.Result.SUCCESS);
		}
	};

	/**
	 * Returns an instance of the TwitterAPI class
	 *
	 * @return the Twitter API for the configured access token
	 */
	public Twitter getTwitterApi() {
		// Reads the unqualified key, not FULL_PARAMETER_ACCESS_TOKEN.
		String accessToken = getParameter(TwitterConfigurator.PARAMETER_ACCESS_TOKEN);
		return TwitterOAuth.getTwitterApi(accessToken);
	}
}
