package com.solrevex.job;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.extension.jdbc.tools.jdbc.connection.DatabaseConnectionService;
import com.solrevex.io.process.XMLTools;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.exception.JobExecutionException;
import com.solrevex.job.exception.JobInvalidHardwareException;
import com.solrevex.job.exception.JobPaymentException;
import com.solrevex.job.exception.JobUploadException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.cipher.KeyGeneratorTool;
import com.solrevex.tools.config.AbstractConfigurator;
import com.solrevex.tools.config.Configurable;
import com.solrevex.tools.config.ConfigurationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;
import org.w3c.dom.Document;

/**
 * Class to create remote jobs and transfer them to the cloud. A job is transmitted as an encrypted zip stream.
 */
public class JobUpload {

	private static final String REQUEST_KEY_LOCATION = "Location";
	private static final String JSON_KEY_HARDWARE = "hwSpecs";
	private static final String JSON_KEY_CIPHER = "keyChainPassword";
	private static final String JSON_KEY_PROCESSLOCATION = "processLocation";
	private static final String JSON_KEY_JOB = "job";
	private static final String JSON_KEY_VERSION = "version";
	private static final String JSON_KEY_ALGORITHM = "algorithm";
	private static final String JSON_KEY_EMAIL_SETTINGS = "emailRequested";
	private static final String JSON_KEY_EXECUTION_TIME_LIMIT = "executionTimeLimit";

	private static final String MAIL_SETTING_ALWAYS = "ALWAYS";
	private static final String MAIL_SETTING_ON_ERROR = "ON_ERROR";
	private static final String MAIL_SETTING_NEVER = "NEVER";

	private InputStream jobIn;

	private String jsonExecuteRepresentation;

	/** the current schema version of the exchange format. */
	private static final int SCHEMA_VERSION = 1;

	/** These two constants define the supported encryption algorithms */
	private static final String ENCRYPTION_ALGORITHM_STRONG = "PBEWITHSHA256AND256BITAES-CBC-BC";
	private static final String ENCRYPTION_ALGORITHM_WEAK = "PBEWITHSHA1ANDDESEDE";

	/**
	 * Does all the work up front: it zips the configurables and database connections in memory,
	 * encrypts the zip with a fresh key, and prepares both request bodies. A null selectedHardware
	 * only fails after all of this, at getId().
	 */
	public JobUpload(com.solrevex.Process process, Hardware selectedHardware, int executionTimeLimit)
			throws Exception {

		if (process == null) {
			throw new IllegalArgumentException("process must not be null!");
		}
		// build ZIP file with XML contents
		ByteArrayOutputStream byteOutstream = new ByteArrayOutputStream();
		JobOutputStream outputStream = new JobOutputStream(byteOutstream);
		// user key decrypts the stored values, the null key re-encrypts them for the job
		Key decryptKey = KeyGeneratorTool.getUserKey();
		Key nullkey = new SecretKeySpec(new byte[24], "DESede");

		// Types that have no configurables get no zip entry at all.
		for (String typeId : ConfigurationManager.getInstance().getAllTypeIds()) {
			// add connections of this typeid to stream only if there are any
			int numberOfConfigurables = ConfigurationManager.getInstance().getAllConfigurableNames(typeId).size();
			if (numberOfConfigurables <= 0) {
				continue;
			}
			// get configurator
			AbstractConfigurator<? extends Configurable> configurator = ConfigurationManager
					.getInstance().getAbstractConfigurator(typeId);
			// Stored secrets are converted from the user key to nullkey, the same key used for the
			// database connections below.
			Document document = ConfigurationManager.getInstance()
					.getConfigurablesAsXMLAndChangeEncryption(configurator, false, decryptKey, nullkey);
			outputStream.writeConfiguration(typeId, XMLTools.toString(document));
		}

		Document document = DatabaseConnectionService.toXML(DatabaseConnectionService.getConnectionEntries(), nullkey,
				null);
		outputStream.writeDatabaseConnections(XMLTools.toString(document));

		// The zip must be closed before toByteArray, otherwise the archive would lack its central
		// directory.
		outputStream.close();

		// A new random key is made for every job. Its Base64 form is the encryption password. It
		// travels only in the execute request as keyChainPassword, never in the upload body.
		Key encryptKey = KeyGeneratorTool.createSecretKey();
		byte[] cipherData = encryptKey.getEncoded();
		String cipher = DatatypeConverter.printBase64Binary(cipherData);

		StandardPBEByteEncryptor encryptor = new StandardPBEByteEncryptor();
		String encryptionAlgorithm = getBestPossibleEncryptionAlgorithm();
		encryptor.setAlgorithm(encryptionAlgorithm);
		encryptor.setPassword(cipher);

		byte[] encryptedOutstream = encryptor.encrypt(byteOutstream.toByteArray());

		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> jsonMap = new HashMap<>();
		// The algorithm name is sent with the data because it depends on the local crypto policy,
		// so the receiver cannot assume a fixed one.
		jsonMap.put(JSON_KEY_ALGORITHM, encryptionAlgorithm);
		jsonMap.put(JSON_KEY_VERSION, SCHEMA_VERSION);
		jsonMap.put(JSON_KEY_JOB, DatatypeConverter.printBase64Binary(encryptedOutstream));
		String json = mapper.writeValueAsString(jsonMap);
		// The mark of a ByteArrayInputStream starts at position 0, so reset() in uploadJob rewinds
		// to the beginning for the retry.
		jobIn = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

		String hardware = selectedHardware.getId();

		jsonMap = new HashMap<>();
		jsonMap.put(JSON_KEY_HARDWARE, hardware);
		jsonMap.put(JSON_KEY_CIPHER, cipher);
		jsonMap.put(JSON_KEY_PROCESSLOCATION, process.getRepositoryLocation().getPath());

		String propertyValue = ParameterService.getParameterValue("solrevex.cloud.cloud_process_mail_notification");
		// we don't hand the option through but use the mail constants
		String mailSetting;
		// Matching is exact and case-sensitive; "Always", for example, falls to the default. A
		// null parameter value would throw here.
		switch (propertyValue) {
			case "always":
				mailSetting = MAIL_SETTING_ALWAYS;
				break;
			case "on error":
				mailSetting = MAIL_SETTING_ON_ERROR;
				break;
			case "never":
				mailSetting = MAIL_SETTING_NEVER;
				break;
			default:
				// default on always
				mailSetting = MAIL_SETTING_ALWAYS;
				break;
		}
		jsonMap.put(JSON_KEY_EMAIL_SETTINGS, mailSetting);
		jsonMap.put(JSON_KEY_EXECUTION_TIME_LIMIT, executionTimeLimit);

		jsonExecuteRepresentation = mapper.writeValueAsString(jsonMap);
	}

	/**
	 * Uploads the prepared job to the cloud and starts execution if upload was successful.
	 *
	 * @see #uploadJob()
	 * @see #startExecute(String)
	 *
	 * @param pg
	 *            the progress listener
	 * @throws IOException
	 *             if a network/IO problem occurs
	 * @throws CloudClientException
	 *             if the connection to the cloud could not be opened
	 * @throws JobExecutionException
	 *             if the job could not be started in the cloud
	 * @throws JobPaymentException
	 *             if the cloud refuses to execute the job
	 * @throws JobUploadException
	 *             if the job could not be uploaded properly
	 * @throws JobInvalidHardwareException
	 *             if the selected hardware is not available
	 */
	public void uploadAndExecute(ProgressListener pg)
			throws Exception {
		// Stays -1 if the upload throws, so the execution block is skipped.
		int submissionCode = -1;
		String jobId = null;
		HttpURLConnection connection = null;
		try {
			connection = uploadJob();

			pg.setCompleted(60);
			// A 401 is retried exactly once with a fresh token. A second 401 ends in
			// JobUploadException.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// invalid login, try again
				connection.disconnect();
				CloudClient.INSTANCE.invalidateAuthToken(false);
				connection = uploadJob();
				code = connection.getResponseCode();
			}
			pg.setCompleted(70);
			submissionCode = code;
			// get Job ID from returned Location header
			String location = connection.getHeaderField(REQUEST_KEY_LOCATION);
			if (location != null) {
				int lastSlashIndex = location.lastIndexOf("/");
				jobId = lastSlashIndex != -1 ? location.substring(lastSlashIndex + 1) : null;
			}
			if (code != HttpURLConnection.HTTP_CREATED) {
				throw new JobUploadException(code);
			}
		} finally {
			if (jobIn != null) {
				try {
					jobIn.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		// if upload was successful, execute job
		if (submissionCode == HttpURLConnection.HTTP_CREATED) {
			// Without a Location header the upload counts as successful, but no execution is
			// started and nothing is thrown.
			if (jobId != null) {
				try {
					connection = startExecute(jobId);
					pg.setCompleted(80);
					int code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
						// invalid login, try again
						connection.disconnect();
						CloudClient.INSTANCE.invalidateAuthToken(false);
						connection = startExecute(jobId);
						code = connection.getResponseCode();
					}
					// 403 is checked before 410 and before the generic non-201 case, so it always
					// maps to the payment error.
					if (code == HttpURLConnection.HTTP_FORBIDDEN) {
						// Payment required
						throw new JobPaymentException();
					}
					pg.setCompleted(90);
					if (code == HttpURLConnection.HTTP_GONE) {
						// hardware no longer available
						throw new JobInvalidHardwareException();
					} else if (code != HttpURLConnection.HTTP_CREATED) {
						throw new JobExecutionException(code);
					}
				} finally {
					if (jobIn != null) {
						try {
							jobIn.close();
						} catch (IOException e) {
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
	}

	/**
	 * The job body is already prepared, so this method can be called twice for the 401 retry
	 * without rebuilding it.
	 */
	private HttpURLConnection uploadJob() throws IOException, CloudClientException {
		HttpURLConnection connection = CloudClient.INSTANCE.openConnection(CloudClient.getJobSubmissionURI(), "PUT",
				true, true);
		OutputStream outputStream = connection.getOutputStream();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), true);

		// rewind the job data so a retried upload sends it again
		jobIn.reset();

		// write file; no check required
		byte[] buffer = new byte[CloudUtilities.BUFFER_SIZE];
		int length;
		while ((length = jobIn.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}
		outputStream.flush();

		// close streams
		writer.close();

		return connection;
	}

	/**
	 * Sends the hardware, mail and time limit settings together with the encryption password as
	 * the JSON body.
	 */
	private HttpURLConnection startExecute(String jobId) throws IOException, CloudClientException {
		HttpURLConnection connection = CloudClient.INSTANCE
				.openConnection(CloudClient.getJobExecutionURI(jobId), "POST", true, true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream outputStream = connection.getOutputStream();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), true);

		// write file; no check required
		byte[] buffer = new byte[CloudUtilities.BUFFER_SIZE];
		int length;
		InputStream jsonIn = new ByteArrayInputStream(jsonExecuteRepresentation.getBytes(StandardCharsets.UTF_8));
		while ((length = jsonIn.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}
		outputStream.flush();

		// close streams
		writer.close();

		return connection;
	}

	/**
	 * getMaxAllowedKeyLength returns Integer.MAX_VALUE only when the JCE policy is unlimited.
	 */
	private static boolean isCryptographyRestricted() throws NoSuchAlgorithmException {
		return Cipher.getMaxAllowedKeyLength("AES") != Integer.MAX_VALUE;
	}

	private static String getBestPossibleEncryptionAlgorithm() throws NoSuchAlgorithmException {
		if (!isCryptographyRestricted()) {
			// The strong algorithm is a Bouncy Castle one (suffix "-BC"), so the provider is
			// registered only on this path. The other algorithm needs no extra provider.
			Security.addProvider(new BouncyCastleProvider());
			return ENCRYPTION_ALGORITHM_STRONG;
		} else {
			return ENCRYPTION_ALGORITHM_WEAK;
		}
	}

}
