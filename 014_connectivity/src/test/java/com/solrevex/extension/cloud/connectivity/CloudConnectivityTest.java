/*
 * Runs each cloud connector end to end against local servers: a webhook stub, s3rver started as a
 * process, a Salesforce stub and a Dropbox stub. Before any test, the three connection types are
 * registered and the JVM's default HTTPS socket factory is replaced so the local TLS servers are
 * accepted. Each test builds a ConnectionInformation with connection(), hands it to a
 * ConnectedOperator with operator(), and gets the typed connection back through adapter(). Servers
 * take a free port and are closed by try-with-resources or a finally block, and all files go under
 * one shared temporary folder.
 */
package com.solrevex.extension.cloud.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.cloudservices.DropboxServer;
import com.solrevex.cloudservices.LocalTls;
import com.solrevex.cloudservices.SalesforceServer;
import com.solrevex.cloudservices.WebhookServer;
import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.connection.adapter.ConnectionAdapter;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.connection.valueprovider.handler.BaseValueProviderHandler;
import com.solrevex.connection.valueprovider.handler.ValueProviderHandlerRegistry;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.cloud.connectivity.operator.amazon.s3.AmazonS3Connection;
import com.solrevex.extension.cloud.connectivity.operator.amazon.s3.AmazonS3ConnectionConfigurator;
import com.solrevex.extension.cloud.connectivity.operator.amazon.s3.AmazonS3File;
import com.solrevex.extension.cloud.connectivity.operator.dropbox.DropboxConnection;
import com.solrevex.extension.cloud.connectivity.operator.dropbox.DropboxConnectionConfigurator;
import com.solrevex.extension.cloud.connectivity.operator.dropbox.DropboxFileSystemView;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.SalesForceConnection;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.SalesForceConnectionConfigurator;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.SalesforceObjectSuggestionProvider;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.soql.InvalidSOQLQuery;
import com.solrevex.extension.cloud.connectivity.operator.salesforce.soql.SOQLQuery;
import com.solrevex.extension.cloud.connectivity.operator.zapier.TriggerZapier;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.ActionResult.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cloud connectors against the replacements of the services on this machine (stubs/cloudservices)
 * and s3rver. The plug-in's init and its Salesforce and Dropbox operators are refused by the
 * integrity check, so the test registers the connection types as the init does, and takes the
 * connections through an operator that selects them as those operators do.
 */
class CloudConnectivityTest {

	/**
	 * Shared by every test in the class, so each test works under its own name in it (s3, dropbox,
	 * salesforce.json).
	 */
	@TempDir
	static Path folder;

	/** Takes its connection at its connection port, as the refused operators do. */
	public static class ConnectedOperator extends Operator implements ConnectionSelectionProvider {

		/**
		 * Null until setConnectionSelector is called; operator() reads it right after
		 * ConnectionAdapterHandler.getConnectionParameters, so it relies on that call to set it.
		 */
		private ConnectionInformationSelector selector;

		public ConnectedOperator(OperatorDescription description) {
			super(description);
			getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
		}

		@Override
		public ConnectionInformationSelector getConnectionSelector() {
			return selector;
		}

		@Override
		public void setConnectionSelector(ConnectionInformationSelector selector) {
			this.selector = selector;
		}
	}

	@BeforeAll
	static void registerAndTrust() throws Exception {
		// The same three registrations as initPlugin; without them, no adapter lookup below can
		// find its connection type.
		ConnectionHandlerRegistry.getInstance().registerHandler(new SalesForceConnectionConfigurator());
		ConnectionHandlerRegistry.getInstance().registerHandler(new AmazonS3ConnectionConfigurator());
		ConnectionHandlerRegistry.getInstance().registerHandler(new DropboxConnectionConfigurator());
		// Changes the default for every HttpsURLConnection in this JVM; the Dropbox client with a
		// custom host takes this default factory, which lets it reach the stub.
		HttpsURLConnection.setDefaultSSLSocketFactory(LocalTls.clientContext().getSocketFactory());
	}

	private static ConnectionInformation connection(String type, String... keysAndValues) {
		ConnectionConfiguration configuration = new ConnectionConfiguration("test " + type, type);
		// Arguments come in key/value pairs, each key prefixed with "basic.", e.g.
		// ("access_token", "good-token") sets basic.access_token to good-token; an odd count fails
		// on i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			configuration.setValue("basic." + keysAndValues[i], keysAndValues[i + 1]);
		}
		return new ConnectionInformation(configuration);
	}

	/** An operator with the connection at its port. */
	private static ConnectedOperator operator(String typeId, ConnectionInformation connection) {
		ConnectedOperator operator = new ConnectedOperator(new OperatorDescription("connected", ConnectedOperator.class));
		// Declares the "connection" parameter for the type; adapter() must look it up under the
		// same key.
		ConnectionAdapterHandler.getConnectionParameters(operator, typeId, new ParameterTypeConfigurable("connection", "", typeId));
		// Delivers the connection at the operator's connection input, where the operators under
		// test receive theirs.
		operator.getConnectionSelector().getInput().receive(new ConnectionInformationContainerIOObject(connection));
		return operator;
	}

	private static <T extends ConnectionAdapter> T adapter(String typeId, ConnectionInformation connection) throws Exception {
		// The type of T is inferred at each call, so an adapter of the wrong class fails only
		// where the caller uses it.
		return ConnectionAdapterHandler.getAdapter(operator(typeId, connection), "connection", typeId);
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed before returning so s3rver
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void zapierPostsEachExampleWithItsSpecialAttributes() throws Exception {
		// Port 0 again; getPort gives the port the stub got.
		try (WebhookServer hook = new WebhookServer(0, folder)) {
			Attribute name = AttributeFactory.createAttribute("name", 1);
			Attribute label = AttributeFactory.createAttribute("label", 1);
			// Two examples with nominal values from each attribute's mapping; "label" is given the
			// label role, while "name" stays a regular attribute.
			ExampleSet examples = ExampleSets.from(Arrays.asList(name, label))
					.addRow(new double[] { name.getMapping().mapString("ann"), label.getMapping().mapString("yes") })
					.addRow(new double[] { name.getMapping().mapString("bob"), label.getMapping().mapString("no") })
					.withRole(label, "label").build();
			TriggerZapier zapier = OperatorService.createOperator(TriggerZapier.class);
			zapier.setParameter(TriggerZapier.PARAMETER_URL, "https://127.0.0.1:" + hook.getPort() + "/hooks/catch/1");
			zapier.setParameter("test_hook", "true");
			zapier.getInputPorts().getPortByIndex(0).receive(examples);
			zapier.execute();

			// One POST per example, so two calls for two rows.
			assertEquals(2, hook.getCalls().size());
			JsonNode second = new ObjectMapper().readTree(hook.getCalls().get(1).body);
			// The label appears at the top level and again under "values", while the regular
			// attribute "name" appears only under "values".
			assertEquals("no", second.path("label").asText());
			assertEquals("bob", second.path("values").path("name").asText());
			assertEquals("no", second.path("values").path("label").asText());
			assertFalse(second.has("name"));
			assertTrue(hook.getCalls().get(0).test);

			zapier.setParameter(TriggerZapier.PARAMETER_URL, "http://127.0.0.1:" + hook.getPort() + "/hooks/catch/1");
			// A plain http URL is refused with the error "wrong_protocol".
			assertEquals("wrong_protocol", assertThrows(UserError.class, zapier::execute).getErrorIdentifier());
			zapier.setParameter(TriggerZapier.PARAMETER_URL, "https://127.0.0.1:" + hook.getPort() + "/elsewhere");
			// A path the stub does not serve gives an unexpected response, reported as
			// "unexpected_http_response".
			assertEquals("unexpected_http_response", assertThrows(UserError.class, zapier::execute).getErrorIdentifier());
		}
	}

	@Test
	void amazonS3ListsBucketsAndPagedFoldersAndReadsFiles() throws Exception {
		int port = freePort();
		// Needs s3rver on the PATH; it stores under folder/s3 and creates the buckets "data" and
		// "logs" at start.
		Process s3rver = new ProcessBuilder("s3rver", "-d", Files.createDirectories(folder.resolve("s3")).toString(), "-a", "127.0.0.1",
				"-p", Integer.toString(port), "--silent", "--configure-bucket", "data", "--configure-bucket", "logs").inheritIO().start();
		try {
			AmazonS3Connection connection = adapter(AmazonS3ConnectionConfigurator.TYPE_ID, connection("cloud_connectivity:cloud-amazon-s3",
					"access_key_id", "S3RVER", "secret_key", "S3RVER", "use_custom_endpoint", "true", "endpoint_url",
					"http://127.0.0.1:" + port));
			ActionResult test = null;
			// s3rver needs time to start, so the test action is retried up to 100 times, 100 ms
			// apart, about ten seconds in all, until it succeeds.
			for (int i = 0; i < 100 && (test == null || test.getResult() != Result.SUCCESS); i++) {
				Thread.sleep(100);
				test = connection.getTestAction().doWork();
			}
			// The last result's message is shown if the server never came up.
			assertEquals(Result.SUCCESS, test.getResult(), test.getMessage());

			// Sets up the connection's client before the listings and reads below.
			connection.createConnection();
			// s3rver does not read the library's chunked uploads, so the files are put without them
			AmazonS3 client = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials("S3RVER", "S3RVER")))
					.withEndpointConfiguration(new EndpointConfiguration("http://127.0.0.1:" + port, null)).disableChunkedEncoding().build();
			// 1001 objects is one more than the 1000 keys an S3 listing returns per page, so
			// getFiles on "/data/many" must follow more than one page to reach 1001.
			for (int i = 0; i < 1001; i++) {
				client.putObject("data", String.format("many/part-%04d.csv", i), "x");
			}
			client.putObject("data", "report.csv", "a,b\n1,2\n");
			// paths() sorts, so the order in which buckets are listed does not matter.
			assertEquals(Arrays.asList("/data", "/logs"), paths(connection.getBuckets()));
			List<AmazonS3File> root = connection.getFiles("/data");
			// The 1001 keys under "many/" appear as the single folder /data/many next to
			// report.csv.
			assertEquals(Arrays.asList("/data/many", "/data/report.csv"), paths(root));
			assertTrue(root.get(0).isDirectory());
			// "a,b\n1,2\n" is 8 characters and 8 bytes in UTF-8.
			assertEquals(8, root.get(1).length());
			assertEquals(1001, connection.getFiles("/data/many").size());

			// The same read is made twice; this result is checked through its stream, the next one
			// through its file on disk.
			BufferedFileObject inMemory = connection.readFile(root.get(1), connection.getDefaultDownloadErrorSupplier("/data/report.csv", null));
			assertEquals("a,b\n1,2\n", new String(inMemory.openStream().readAllBytes(), StandardCharsets.UTF_8));
			BufferedFileObject onDisk = connection.readFile(root.get(1), connection.getDefaultDownloadErrorSupplier("/data/report.csv", null));
			assertEquals("a,b\n1,2\n", Files.readString(onDisk.getFile().toPath()));
			assertEquals(8, onDisk.getLength());
			// Writes the on-disk result with Java serialization and reads it back; the restored
			// object must still give the content.
			ByteArrayOutputStream stored = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(stored)) {
				out.writeObject(onDisk);
			}
			BufferedFileObject restored = (BufferedFileObject) new ObjectInputStream(new ByteArrayInputStream(stored.toByteArray())).readObject();
			assertEquals("a,b\n1,2\n", new String(restored.openStream().readAllBytes(), StandardCharsets.UTF_8));
			// The lambda goes on to getLength, so the not-found error may come from the read
			// itself or from the length; the assertion covers both.
			assertEquals("amazon.request_reject.not_found", assertThrows(UserError.class,
					() -> connection.readFile(new AmazonS3File("/data/none.csv", false), connection.getDefaultDownloadErrorSupplier("/data/none.csv", null))
							.getLength()).getErrorIdentifier());
		} finally {
			// In finally, so s3rver is stopped even when an assertion fails, with up to ten
			// seconds for it to exit.
			s3rver.destroy();
			s3rver.waitFor(10, TimeUnit.SECONDS);
		}
	}

	private static List<String> paths(List<AmazonS3File> files) {
		// Sorted, so the assertions do not depend on the order of the listing.
		return files.stream().map(File::getPath).sorted().collect(Collectors.toList());
	}

	@Test
	void salesforceLogsInTestsAndSuggestsObjects() throws Exception {
		Path data = folder.resolve("salesforce.json");
		// Stub data: one user with password and security token, and the objects Account and
		// Contact with their fields and field types.
		Files.writeString(data, "{\"users\":[{\"username\":\"jane@example.org\",\"password\":\"secret\",\"token\":\"T0K3N\"}],"
				+ "\"objects\":{\"Account\":{\"Id\":\"ID\",\"Name\":\"string\",\"Employees\":\"_int\"},\"Contact\":{\"Id\":\"ID\"}}}");
		try (SalesforceServer server = new SalesforceServer(0, data)) {
			ConnectionInformation good = connection("cloud_connectivity:cloud-salesforce", "username", "jane@example.org", "password", "secret",
					"security_token", "T0K3N", "url", server.getLoginUrl());
			SalesForceConnection connection = adapter(SalesForceConnectionConfigurator.TYPE_ID, good);
			// The right username, password and token give a successful test.
			assertEquals(Result.SUCCESS, connection.getTestAction().doWork().getResult());

			ConnectedOperator writer = operator(SalesForceConnectionConfigurator.TYPE_ID, good);
			// The writer's object suggestions list both objects of the stub data.
			assertEquals(Arrays.asList("Account", "Contact"), new SalesforceObjectSuggestionProvider(writer).getSuggestions(writer, null));
			connection.createConnection();
			// The stub data has Id, Name, Employees, but the expected list is in alphabetical
			// order.
			assertEquals(Arrays.asList("Employees", "Id", "Name"), connection.getMappingObjectToFields("Account"));
			// The stub's "_int" field type must map to the INTEGER value type.
			assertEquals(Integer.valueOf(com.solrevex.tools.Ontology.INTEGER), connection.getMappingFieldsToValueType("Account").get("Employees"));

			ConnectionInformation wrong = connection("cloud_connectivity:cloud-salesforce", "username", "jane@example.org", "password", "wrong",
					"security_token", "T0K3N", "url", server.getLoginUrl());
			// Same stub, wrong password; the test action must fail with the login error in its
			// message.
			ActionResult refused = ((SalesForceConnection) adapter(SalesForceConnectionConfigurator.TYPE_ID, wrong)).getTestAction().doWork();
			assertEquals(Result.FAILURE, refused.getResult());
			assertTrue(refused.getMessage().contains("Invalid username, password"), refused.getMessage());
		}
	}

	@Test
	void soqlQueryNamesFieldsAndObjects() throws Exception {
		assertEquals(Arrays.asList("FirstName", "LastName"), SOQLQuery.getFieldAliases("SELECT FirstName, LastName FROM Contact"));
		assertEquals(Arrays.asList("Contact.Account.Name", "Id"),
				SOQLQuery.getFieldAliases("select Contact.Account.Name, Id from Contact where Name like 'a%'"));
		// COUNT(Id) becomes expr0, SUM(Amount) keeps its alias "total", and MAX(CloseDate) becomes
		// expr1, since only functions without an alias advance the counter.
		assertEquals(Arrays.asList("expr0", "total", "LeadSource", "expr1"),
				SOQLQuery.getFieldAliases("SELECT COUNT(Id), SUM(Amount) total, LeadSource, MAX(CloseDate) FROM Opportunity GROUP BY LeadSource"));
		String subQuery = "SELECT Name, (SELECT LastName, toLabel(Title) FROM Contacts) FROM Account";
		// The sub-query adds no field to the main select; its object is still listed after the
		// main one.
		assertEquals(Arrays.asList("Name"), SOQLQuery.getFieldAliases(subQuery));
		assertEquals(Arrays.asList("Account", "Contacts"), SOQLQuery.getObjectNames(subQuery));
		// toLabel(Title) keeps the name of its field, Title.
		assertEquals(Arrays.asList("LastName", "Title"), SOQLQuery.getFieldAliases(subQuery, "Contacts"));
		assertThrows(InvalidSOQLQuery.class, () -> SOQLQuery.getFieldAliases(subQuery, "Cases"));
		// With no FROM, the query cannot be read.
		assertThrows(InvalidSOQLQuery.class, () -> SOQLQuery.getFieldAliases("SELECT Name"));
		// The first "(" is never closed, so the depth stays at 1 and a FROM at depth 0 is never
		// found; the query fails for having no FROM.
		assertThrows(InvalidSOQLQuery.class, () -> SOQLQuery.getObjectNames("SELECT Name, (SELECT Id FROM Contacts FROM Account"));
	}

	@Test
	void dropboxTestsTheAccountAndListsFoldersAndFiles() throws Exception {
		Path files = Files.createDirectories(folder.resolve("dropbox"));
		Files.createDirectories(files.resolve("reports"));
		// 120 files under /reports and one file at the root, served by the stub from this folder.
		for (int i = 0; i < 120; i++) {
			Files.writeString(files.resolve("reports").resolve(String.format("r%03d.csv", i)), "x");
		}
		Files.writeString(files.resolve("notes.txt"), "hello");
		try (DropboxServer server = new DropboxServer(0, files, "good-token", "Jane Roe")) {
			// The host setting is read each time a client is made, so every Dropbox client from
			// here on goes to the stub.
			ParameterService.setParameterValue(DropboxConnection.PROPERTY_DROPBOX_HOST, "127.0.0.1:" + server.getPort());
			ConnectionInformation good = connection("cloud_connectivity:cloud-dropbox", "access_token", "good-token");
			ActionResult test = ((DropboxConnection) adapter(DropboxConnectionConfigurator.TYPE_ID, good)).getTestAction().doWork();
			assertEquals(Result.SUCCESS, test.getResult(), test.getMessage());
			// The success message carries the account's display name from the stub.
			assertTrue(test.getMessage().contains("Jane Roe"), test.getMessage());
			ConnectionInformation bad = connection("cloud_connectivity:cloud-dropbox", "access_token", "bad-token");
			// The stub rejects the unknown token, so the test action fails.
			assertEquals(Result.FAILURE, ((DropboxConnection) adapter(DropboxConnectionConfigurator.TYPE_ID, bad)).getTestAction().doWork().getResult());

			DropboxFileSystemView view = new DropboxFileSystemView(operator(DropboxConnectionConfigurator.TYPE_ID, good));
			// The default directory "/" lists the root of the stub's folder.
			File[] root = view.getFiles(view.getDefaultDirectory(), false);
			assertEquals("/notes.txt /reports", Arrays.stream(root).map(File::getPath).sorted().collect(Collectors.joining(" ")));
			// Only "reports" is a directory; notes.txt is a file.
			assertTrue(Arrays.stream(root).filter(File::isDirectory).allMatch(file -> file.getName().equals("reports")));
			File[] reports = view.getFiles(new File("/reports"), false);
			assertEquals(120, reports.length);
			// The parent of a listed file such as /reports/r000.csv is the folder it was listed
			// from.
			assertEquals("/reports", view.getParentDirectory(reports[0]).getPath());
		}
	}

	@Test
	void adapterNeedsAConnectionOfItsTypeWithProvidedValuesInjected() throws Exception {
		ConnectedOperator empty = new ConnectedOperator(new OperatorDescription("connected", ConnectedOperator.class));
		// Declares the parameter but delivers nothing at the port.
		ConnectionAdapterHandler.getConnectionParameters(empty, DropboxConnectionConfigurator.TYPE_ID, new ParameterTypeConfigurable("connection", "", "cloud-dropbox"));
		// With no connection at the port, the lookup fails with a ConfigurationException.
		assertThrows(ConfigurationException.class, () -> ConnectionAdapterHandler.getAdapter(empty, "connection", "cloud-dropbox"));
		// A Salesforce connection given for the Dropbox type also fails with a
		// ConfigurationException.
		assertThrows(ConfigurationException.class,
				() -> adapter(DropboxConnectionConfigurator.TYPE_ID, connection("cloud_connectivity:cloud-salesforce", "username", "jane")));

		ValueProviderHandlerRegistry.getInstance().registerHandler(new BaseValueProviderHandler("test:vault") {

			@Override
			public Map<String, String> injectValues(ValueProvider provider, Map<String, String> injectables, Operator operator,
					ConnectionInformation connection) {
				// Answers every injectable key with "from " and the provider's name, e.g. "from
				// vault".
				return injectables.keySet().stream().collect(Collectors.toMap(key -> key, key -> "from " + provider.getName()));
			}
		});
		ConnectionInformation vaulted = connection("cloud_connectivity:cloud-dropbox", "access_token", "stored");
		vaulted.getConfiguration().getValueProviders().add(new ValueProvider("vault", "test:vault"));
		// Binds basic.access_token to the provider named "vault", registered just above under the
		// type "test:vault".
		vaulted.getConfiguration().getInjectors().put("basic.access_token", "vault");
		// The adapter sees the injected "from vault", not the stored "stored".
		assertEquals("from vault", adapter(DropboxConnectionConfigurator.TYPE_ID, vaulted).getParameter("access_token"));
	}
}
