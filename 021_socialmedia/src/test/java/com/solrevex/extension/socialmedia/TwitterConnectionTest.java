package com.solrevex.extension.socialmedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.cloudservices.TwitterServer;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.connection.gui.AbstractConnectionGUI;
import com.solrevex.connection.gui.ConnectionGUIRegistry;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.gui.TwitterConnectionGUIProvider;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterConfigurator;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterConnection;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterOAuth;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.ActionResult.Result;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Twitter connection against the replacement of Twitter's OAuth flow on this machine
 * (stubs/cloudservices). PluginInitSocialMedia is refused by the integrity check, so the test
 * registers the connection type and its editor as its hooks do.
 */
class TwitterConnectionTest {

	/**
	 * One server for all tests, opened in startTwitter and closed in stopTwitter.
	 */
	private static TwitterServer server;
	/**
	 * Both the handler and the GUI provider are registered under this configurator's type, which
	 * connection() also uses.
	 */
	private static TwitterConfigurator configurator;

	@BeforeAll
	static void startTwitter(@TempDir Path folder) throws Exception {
		Path users = folder.resolve("users.json");
		Files.writeString(users, "[{\"id\": 17, \"screen_name\": \"jane\", \"name\": \"Jane Roe\"}]");
		// Port 0 lets the system pick a free port, so the addresses are built from the base URL
		// the server reports.
		server = new TwitterServer(0, users);
		String base = server.getBaseUrl();
		// twitter4j takes its consumer key, secret and endpoint addresses from these properties;
		// they are set before any factory is created, which TwitterOAuth does on each startOAuth.
		System.setProperty("twitter4j.oauth.consumerKey", "local-consumer");
		System.setProperty("twitter4j.oauth.consumerSecret", "local-secret");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		configurator = new TwitterConfigurator();
		ConnectionHandlerRegistry.getInstance().registerHandler(configurator);
		// Without these two registrations the editor lookups in
		// editorShowsTheOAuthEditorAndKeepsItsValue would find no provider for the type.
		ConnectionGUIRegistry.INSTANCE.registerGUIProvider(new TwitterConnectionGUIProvider(), configurator.getType());
	}

	@AfterAll
	static void stopTwitter() {
		server.close();
	}

	/** An access token for jane, through the OAuth flow. */
	private static String accessToken() throws Exception {
		TwitterOAuth oauth = new TwitterOAuth();
		String url = oauth.startOAuth();
		// The request token must appear as a query parameter, which is why screen_name is added
		// below with "&".
		assertTrue(url.startsWith(server.getBaseUrl() + "oauth/authorize?oauth_token="), url);
		String page;
		try (InputStream in = new URL(url + "&screen_name=jane").openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the digits between the oauth_pin element's closing bracket and the next tag; the
		// page is printed if none are found.
		Matcher pin = Pattern.compile("oauth_pin\">(\\d+)<").matcher(page);
		assertTrue(pin.find(), page);
		// A wrong PIN returns null and sets the error, but leaves the request token in place, so
		// the right PIN still works on the next call.
		assertNull(oauth.endOAuth("not the pin"));
		assertNotNull(oauth.getError());
		String token = oauth.endOAuth(pin.group(1));
		assertNotNull(token, oauth.getError());
		return token;
	}

	private static ConnectionInformation connection(String accessToken) {
		// The configuration holds only the access token; the adapters below are built from its
		// values.
		ConnectionConfiguration configuration = new ConnectionConfiguration("twitter", configurator.getType());
		configuration.setValue(TwitterConfigurator.FULL_PARAMETER_ACCESS_TOKEN, accessToken);
		return new ConnectionInformation(configuration);
	}

	@Test
	void oauthTokenConnectsAndTestsAsItsUser() throws Exception {
		String token = accessToken();
		TwitterConnection connection = configurator.createAdapter(connection(token).getConfiguration().getValues());
		ActionResult test = connection.getTestAction().doWork();
		assertEquals(Result.SUCCESS, test.getResult(), test.getMessage());
		// A successful test reports the name of the user the token belongs to.
		assertTrue(test.getMessage().contains("jane"), test.getMessage());

		TwitterConnection unknown = configurator.createAdapter(connection("17-unknown:secret").getConfiguration().getValues());
		ActionResult refused = unknown.getTestAction().doWork();
		assertEquals(Result.FAILURE, refused.getResult());
		assertEquals("Invalid or expired token.", refused.getMessage());
		// An empty token gets the same result and message as an unknown one.
		ActionResult empty = configurator.createAdapter(connection("").getConfiguration().getValues()).getTestAction().doWork();
		assertEquals(Result.FAILURE, empty.getResult());
		assertEquals("Invalid or expired token.", empty.getMessage());
	}

	@Test
	void editorShowsTheOAuthEditorAndKeepsItsValue() throws Exception {
		// The last argument opens the editor in editable mode; the view below passes false.
		AbstractConnectionGUI editor = ConnectionGUIRegistry.INSTANCE.getGUIProvider(configurator.getType()).edit(null, connection(""), null, true);
		Container component = editor.getComponent();
		assertNotNull(find(component, JButton.class), "the OAuth editor's button");
		JTextField tokenField = find(component, JTextField.class);
		tokenField.setText("17-abc:def");
		// Firing the field's action event hands the typed text to the editor, as checked against
		// the connection's configuration next.
		tokenField.postActionEvent();
		assertEquals("17-abc:def", editor.getConnection().getConfiguration().getValue(TwitterConfigurator.FULL_PARAMETER_ACCESS_TOKEN));

		AbstractConnectionGUI viewer = ConnectionGUIRegistry.INSTANCE.getGUIProvider(configurator.getType()).edit(null, connection("17-abc:def"),
				null, false);
		// The view has no OAuth button, only the field showing the stored token.
		assertNull(find(viewer.getComponent(), JButton.class));
		assertEquals("17-abc:def", find(viewer.getComponent(), JTextField.class).getText());
	}

	/**
	 * Depth-first search of nested containers returning the first component of the type, or null
	 * if there is none; tests rely on there being one button and one text field.
	 */
	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
