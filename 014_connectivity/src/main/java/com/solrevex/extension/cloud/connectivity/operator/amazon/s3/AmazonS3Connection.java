/*
 * Wraps an Amazon S3 client built from the connection's parameters, and gives operators buckets,
 * folder listings and lazy file downloads. createConnection sets the client. Until it runs,
 * isConnected is false and the listing methods return empty results, while readFile reconnects by
 * itself. Paths take the form delimiter, bucket, delimiter, key; getBucketName and getFileName
 * split them, and a configured bucket overrides the one in the path. The bucket list and the most
 * recent folder listing are cached under LOCK until clearCache, and download failures are turned
 * into UserErrors by AmazonS3DownloadErrorSupplier.
 */
package com.solrevex.extension.cloud.connectivity.operator.amazon.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkBaseException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.kms.AWSKMS;
import com.amazonaws.services.kms.AWSKMSClientBuilder;
import com.amazonaws.services.kms.model.DescribeKeyRequest;
import com.amazonaws.services.kms.model.NotFoundException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.AmazonS3EncryptionClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.KMSEncryptionMaterials;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StaticEncryptionMaterialsProvider;
import com.solrevex.connection.adapter.ConnectionAdapter;
import com.solrevex.extension.cloud.connectivity.utils.FileOperationOptimizedBufferedFileObject;
import com.solrevex.extension.cloud.connectivity.utils.LazyLoadedBufferedFileObject;
import com.solrevex.extension.cloud.connectivity.utils.MemoryOperationOptimizedBufferedFileObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.config.TestConfigurableAction;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.ActionResult.Result;
import com.solrevex.tools.config.actions.ConfigurableAction;
import com.solrevex.tools.config.actions.SimpleActionResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * A connection object for Amazon S3.
 *
 */
public class AmazonS3Connection extends ConnectionAdapter {

	/**
	 * Message key shared by the error supplier and readFile; both pass the file name, then the
	 * bucket name, as arguments.
	 */
	private static final String I18N_NOT_FOUND = "amazon.request_reject.not_found";

	public static final String DEFAULT_ENDPOINT = "https://s3.amazonaws.com";

	private AmazonS3 client;
	/**
	 * Every call of createConnectionInstance sets this. It is built when a KMS key is configured
	 * and reset to null otherwise, and that includes the call made by the test action.
	 */
	private AWSKMS kms;

	@Deprecated
	public static final String AMAZON_S3_FOLDER_NAME = "Amazon S3";

	/**
	 * Cached result of getBuckets; null means not loaded yet, and clearCache resets it.
	 */
	private List<AmazonS3File> listOfBuckets;
	/**
	 * The last getFiles result and the path it was made for; getFiles reuses it only when the
	 * requested path matches exactly.
	 */
	private List<AmazonS3File> listOfLastFiles;
	private String lastFolderName;

	private TestConfigurableAction testAction;

	/**
	 * Maps failures while downloading Amazon S3 bucket files to user errors.
	 *
	 */
	private class AmazonS3DownloadErrorSupplier implements LazyLoadedBufferedFileObject.DownloadErrorSupplier {

		private String filePath;
		private Operator operator;

		public AmazonS3DownloadErrorSupplier(String filePath, Operator operator) {
			this.filePath = filePath;
			this.operator = operator;
		}

		/**
		 * Picks the message from the cause's type and, for service errors, from its HTTP status:
		 * 401 gives unauthorized, 403 forbidden, 404 or AmazonS3ResourceNotFoundError not found,
		 * and other statuses a generic rejection. Bucket and file names come from the path given
		 * at construction, not from the cause.
		 */
		@Override
		public UserError get(Throwable cause) {
			String bucketName = getBucketName(filePath);
			String fileName = getFileName(filePath);
			if (cause instanceof AmazonS3ResourceNotFoundError) {
				return new UserError(operator, cause, I18N_NOT_FOUND, fileName, bucketName);
			} else if (cause instanceof AmazonServiceException) {
				AmazonServiceException ase = (AmazonServiceException) cause;
				if (ase.getStatusCode() == 401) {
					return new UserError(operator, ase, "amazon.request_reject.unauthorized");
				} else if (ase.getStatusCode() == 403) {
					return new UserError(operator, ase, "amazon.request_reject.forbidden", fileName, bucketName);
				} else if (ase.getStatusCode() == 404) {
					return new UserError(operator, ase, I18N_NOT_FOUND, fileName, bucketName);
				} else {
					return new UserError(operator, ase, "amazon.request_reject", ase.getMessage());
				}
			} else if (cause instanceof IOException) {
				// IOException is tested after the SDK types, so a failure while copying the
				// content becomes a download failure; any other cause is reported as a connection
				// failure.
				return new UserError(operator, cause, "amazon.download_failed", cause.getMessage());
			} else {
				return new UserError(operator, cause, "amazon.connection_failed", cause.getMessage());
			}
		}

	}

	/**
	 *
	 * Error thrown when input resource does not exist
	 *
	 */
	public static class AmazonS3ResourceNotFoundError extends SdkBaseException {

		private static final long serialVersionUID = -8082790267144071527L;

		/**
		 * Instantiates a new not found error.
		 *
		 * @param message
		 *            the message
		 */
		public AmazonS3ResourceNotFoundError(String message) {
			super(message);
		}
	}

	/**
	 * Guards the bucket and folder caches and the listing calls that fill them; clearCache,
	 * getBuckets, getFiles and checkIfParentExists lock on it.
	 */
	private final Object LOCK = new Object();

	/**
	 * Constructs a new connection.
	 *
	 *
	 */
	public AmazonS3Connection() {
		// The test builds its own client from the current parameters instead of using client, but
		// it does replace the shared kms field as a side effect. It checks the KMS key if one is
		// set, then either the right to list all buckets or the configured bucket's existence and
		// listing rights.
		testAction = new TestConfigurableAction() {

			@Override

			public ActionResult doWork() {
				Result result = null;
				String message = null;
				try {

					// the below will fail if credentials are not correct
					AmazonS3 testClient = createConnectionInstance();
					// createConnectionInstance has just rebuilt or cleared kms, so it matches the
					// current KMS parameter; an unknown key raises NotFoundException, which is
					// handled at the end.
					if (kms != null) {
						String kmsKey = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_KMS_KEY);
						// this will check the given KMS key id
						kms.describeKey(new DescribeKeyRequest().withKeyId(kmsKey));
					}

					String bucketName = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_BUCKET);
					if (bucketName == null || bucketName.trim().isEmpty()) {

						testClient.doesBucketExistV2("irrelevant"); // force the 1st call to avoid false positive
						try {
							testClient.listBuckets();
						} catch (AmazonServiceException e) {
							result = Result.FAILURE;
							// A 403 here means the credentials were accepted but may not list
							// buckets; the bucket argument is null or blank in this branch.
							if (e.getStatusCode() == 403) {
								message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure_listbuckets_permissions.label", bucketName);
							} else {
								message = e.getErrorMessage();
							}
							return new SimpleActionResult(message, result);
						}

					} else {
						// An existing bucket can still refuse listing, so the else branch lists it
						// separately to check permissions.
						if (!testClient.doesBucketExistV2(bucketName)) {
							result = Result.FAILURE;
							message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure_bucket_missing.label", bucketName);
							return new SimpleActionResult(message, result);
						} else {
							// test bucket permissions
							try {

								ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
										.withBucketName(bucketName)
										.withDelimiter(getDelimiter());
								testClient.listObjects(listObjectsRequest);

							} catch(AmazonS3Exception e) {

								// AmazonS3Exception is caught before its supertype
								// AmazonClientException, so errors with a status code get specific
								// messages and only client-side failures, such as network errors,
								// reach the generic message and the log.
								result = Result.FAILURE;
								if (e.getStatusCode() == 403) {
									message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure_bucket_permissions.label", bucketName);
								} else {
									message = e.getErrorMessage();
								}
								return new SimpleActionResult(message, result);

							} catch(AmazonClientException e) {
								result = Result.FAILURE;
								message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure_bucket.label");
								LogService.getRoot().log(Level.SEVERE, "Failed to access bucket.", e);
								return new SimpleActionResult(message, result);
							}
						}
					}

					result = Result.SUCCESS;
					message = I18N.getGUIMessage("configurable.action.amazon.test_connection.success.label");

				} catch(NotFoundException e) {
					// NotFoundException is a subtype of AmazonServiceException and must stay first
					// or the code would not compile. Other AmazonClientExceptions are not caught
					// here and leave doWork.
					result = Result.FAILURE;
					message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure_kms_not_found.label");
				} catch(AmazonServiceException e) {
					result = Result.FAILURE;
					message = I18N.getGUIMessage("configurable.action.amazon.test_connection.failure.label", new Object[] { e.getMessage() });
				}
				return new SimpleActionResult(message, result);
			}
		};
	}

	@Override
	public void cleanUp() {
		clearCache();
	}

	/** Clears the cached files. */
	public void clearCache() {
		// Caches are only filled while a client exists, so there is nothing to clear without one.
		if (isConnected()) {
			synchronized (LOCK) {
				listOfBuckets = null;
				lastFolderName = null;
				listOfLastFiles = null;
			}
		}
	}

	@Override
	public boolean isConnected() {
		// Only createConnection assigns client, and nothing in this class sets it back to null.
		return client != null;
	}

	/**
	 * Replaces the shared client with one built from the current parameters; cached listings are
	 * kept and need clearCache to be dropped.
	 */
	public AmazonS3 createConnection() throws AmazonServiceException {
		client = createConnectionInstance();
		return client;
	}

	private AmazonS3 createConnectionInstance() throws AmazonServiceException {

		String accessKey = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_ACCESS_KEY_ID);
		String secretKey = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_SECRET_KEY);
		String kmsKey = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_KMS_KEY);

		// Boolean.valueOf gives false for a missing or non-"true" value, so the region branch is
		// the default.
		Boolean useCustomEndpoint = Boolean.valueOf(getParameter(AmazonS3ConnectionConfigurator.PARAMETER_USE_CUSTOM_ENDPOINT));
		String url = null;
		String region = null;

		if (useCustomEndpoint) {
			url = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_ENDPOINT_URL);
		} else {
			region = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_REGION);
			// The autodetect entry maps to the global default endpoint with a null signing region,
			// and region is cleared; any other region name goes to the builders unchanged.
			if (AmazonS3ConnectionConfigurator.AUTODETECT_S3_REGION.equals(region)) {
				url = DEFAULT_ENDPOINT;
				region = null;
			}
		}

		AWSStaticCredentialsProvider awsCredentialsProvider = new AWSStaticCredentialsProvider(
				new BasicAWSCredentials(accessKey, secretKey));

		AwsClientBuilder.EndpointConfiguration endpoint = null;
		// Each builder gets exactly one of the two: the endpoint when a URL was chosen, otherwise
		// the region.
		if (url != null) {
			endpoint = new AwsClientBuilder.EndpointConfiguration(url, null);
		}

		// A non-blank KMS key selects the client-side encryption client, which uses the KMS client
		// built here and the key as static encryption materials; kms keeps that KMS client for the
		// test action.
		if (kmsKey != null && !kmsKey.trim().isEmpty()) {

			AWSKMSClientBuilder kmsBuilder = AWSKMSClientBuilder.standard();
			kmsBuilder.setCredentials((awsCredentialsProvider));
			if (endpoint == null) {
				kmsBuilder.setRegion(region);
			} else {
				kmsBuilder.setEndpointConfiguration(endpoint);
			}
			kms = kmsBuilder.build();

			AmazonS3EncryptionClientBuilder s3Builder = AmazonS3EncryptionClientBuilder.standard();
			s3Builder.setCredentials((awsCredentialsProvider));
			if (endpoint == null) {
				s3Builder.setRegion(region);
			} else {
				s3Builder.setEndpointConfiguration(endpoint);
			}
			s3Builder.setKms(kms);
			s3Builder.setEncryptionMaterials(new StaticEncryptionMaterialsProvider(new KMSEncryptionMaterials(kmsKey)));
			return s3Builder.build();

		} else {

			AmazonS3ClientBuilder s3Builder = AmazonS3ClientBuilder.standard();
			s3Builder.setCredentials((awsCredentialsProvider));
			if (endpoint == null) {
				s3Builder.setRegion(region);
			} else {
				s3Builder.setEndpointConfiguration(endpoint);
			}
			// Drops a KMS client left over from an earlier configuration, so the test action skips
			// the key check.
			kms = null;
			return s3Builder.build();
		}
	}

	/**
	 * Only the first character of the parameter counts, so "ab" yields 'a', and a missing or empty
	 * value falls back to '/'. The path handling in this class cuts exactly one character per
	 * delimiter.
	 */
	public char getDelimiterChar() {
		String delimiter = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_DELIMITER);
		if (delimiter == null || delimiter.isEmpty()) {
			return '/';
		} else {
			return delimiter.charAt(0);
		}
	}

	public String getDelimiter() {
		return "" + getDelimiterChar();
	}

	public String getKMSKey() {
		return getParameter(AmazonS3ConnectionConfigurator.PARAMETER_KMS_KEY);
	}

	/** Gets the list of all buckets in this portal. */
	public List<AmazonS3File> getBuckets() throws AmazonClientException {
		synchronized (LOCK) {
			// Loaded once per cache lifetime; without a client the cache stays null and an empty
			// list is returned.
			if (listOfBuckets == null && isConnected()) {

				listOfBuckets = new LinkedList<>();

				String bucketName = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_BUCKET);
				// Without a configured bucket, every bucket the credentials can list is added as
				// "/name" with its creation time. With one, a listing request must succeed first;
				// if it throws, the exception leaves this method.
				if (bucketName == null || bucketName.trim().isEmpty()) {
					for (Bucket bucket : client.listBuckets()) {
						AmazonS3File file = new AmazonS3File(getDelimiterChar() + bucket.getName(), true);
						file.setLastModified(bucket.getCreationDate().getTime());
						listOfBuckets.add(file);
					}
				} else {
					// fails if the configured bucket cannot be accessed
					ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
							.withBucketName(bucketName)
							.withDelimiter(getDelimiter());
					client.listObjects(listObjectsRequest);
					listOfBuckets.add(new AmazonS3File(getDelimiterChar() + bucketName, true));
				}
			}
		}
		if (listOfBuckets != null) {
			// Callers get a copy, so changes to it do not reach the cache.
			return new LinkedList<>(listOfBuckets);
		}
		return Collections.emptyList();
	}

	/** Gets the list of all files in the given folder. */
	public List<AmazonS3File> getFiles(String path) throws AmazonClientException {
		if (!isConnected()) {
			return Collections.emptyList();
		}

		if (path == null || "".equals(path.trim())) {
			throw new IllegalArgumentException("path must not be null or empty!");
		}

		// check bucket contents
		synchronized (LOCK) {
			// A cache hit returns the cached list itself rather than a copy.
			if (path.equals(lastFolderName) && listOfLastFiles != null) {
				return listOfLastFiles;
			}

			String bucketName = getBucketName(path);
			// With a configured bucket, getBucketName returns it for any path, so this branch is
			// taken only without one, for paths such as "/".
			if ("".equals(bucketName)) {

				return getBuckets();

			} else {
				String subfolder = getFileName(path);
				// The trailing delimiter makes "/data/a" list keys under "a/" and not also keys
				// starting with "ab"; an empty prefix lists the bucket root.
				if (!"".equals(subfolder)) {
					subfolder = subfolder + getDelimiter();
				}

				List<AmazonS3File> files = new LinkedList<>();
				ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
						.withBucketName(bucketName)
						.withPrefix(subfolder)
						.withDelimiter(getDelimiter());
				ObjectListing objects = client.listObjects(listObjectsRequest);

				boolean onceMore = true;
				// onceMore makes the body run for the first page even when it is not truncated;
				// each truncated page fetches the next, and the loop ends after the first
				// untruncated page.
				while ( objects.isTruncated() || onceMore ) {

					// common prefixes will be searched first
					for (String folder : objects.getCommonPrefixes()) {
						// Prefixes come back with a trailing delimiter, e.g. "a/sub/", which is
						// cut to give the folder path "/data/a/sub".
						if (folder.endsWith(getDelimiter())) {
							folder = folder.substring(0, folder.length() - 1);
						}
						files.add(new AmazonS3File(getDelimiterChar() + bucketName + getDelimiterChar() + folder, true));
					}

					// then the actual files
					for (S3ObjectSummary os : objects.getObjectSummaries()) {
						// check if the file is some sort of directory
						if (os.getKey().endsWith(getDelimiter())) {
							continue;
						}
						AmazonS3File file = new AmazonS3File(getDelimiterChar() + bucketName + getDelimiterChar() + os.getKey(), false);
						file.setLastModified(os.getLastModified().getTime());
						file.setSizeInBytes(os.getSize());
						files.add(file);
					}

					if ( objects.isTruncated() ) {
						objects = client.listNextBatchOfObjects(objects);
					} else {
						onceMore = false;
					}
				}

				// update the cache
				lastFolderName = path;
				listOfLastFiles = files;
				return files;
			}
		}
	}

	/** Read a file from the Amazon S3 Bucket. */
	public BufferedFileObject readFile(AmazonS3File file, LazyLoadedBufferedFileObject.DownloadErrorSupplier downloadErrorSupplier) {
		// This call does not contact S3. The download runs inside the lambda given to
		// LazyLoadedBufferedFileObject, which decides when to call it and supplies the loading
		// strategy.
		return new LazyLoadedBufferedFileObject(resourceLoadingStrategy -> {
			// check if we are still connected
			if (!isConnected()) {
				// Builds a client from the current parameters if none exists yet.
				createConnection();
			}
			String bucketName = getBucketName(file.getPath());
			String fileName = getFileName(file.getPath());
			// When the path holds only a bucket, getFileName returns "", and the whole path,
			// leading delimiter included, is used as the key.
			if (fileName.isEmpty() && !file.getPath().isEmpty()) {
				// bucket is given as input.
				fileName = file.getPath();
			}

			try {
				GetObjectRequest getRequest = new GetObjectRequest(bucketName, fileName);
				if (client.doesObjectExist(bucketName, fileName)) {
					S3Object fileObject = client.getObject(getRequest);
					// MEMORY_OPTIMIZED copies the whole object into a byte array. Any other
					// strategy copies it into a temp file, and that wrapper also receives the
					// error supplier.
					if (resourceLoadingStrategy == LazyLoadedBufferedFileObject.ResourceLoadingStrategy.MEMORY_OPTIMIZED) {
						LogService.getRoot().fine("Amazon S3 readFile operation: loading to memory...");
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						Tools.copyStreamSynchronously(fileObject.getObjectContent(), buffer, true);
						return new MemoryOperationOptimizedBufferedFileObject(buffer.toByteArray());
					} else {
						LogService.getRoot().fine("Amazon S3 readFile operation: loading to file...");
						File f = FileOperationOptimizedBufferedFileObject.getTempFile();
						FileOutputStream fo = new FileOutputStream(f);
						Tools.copyStreamSynchronously(fileObject.getObjectContent(), fo, true);
						return new FileOperationOptimizedBufferedFileObject(f, downloadErrorSupplier);
					}
				} else {
					// This class extends SdkBaseException and not AmazonClientException, so the
					// catch below skips it and it leaves the lambda unchanged.
					throw new AmazonS3ResourceNotFoundError(I18N.getErrorMessage(I18N_NOT_FOUND, fileName, bucketName));
				}
			} catch (AmazonClientException | IOException e) {
				// SDK and IO failures are rethrown as the UserError that the supplier builds.
				throw downloadErrorSupplier.get(e);
			}
		}, downloadErrorSupplier, file.getPath());
	}

	/**
	 * The standard error mapping for readFile; the path only supplies bucket and file names for
	 * the messages.
	 */
	public LazyLoadedBufferedFileObject.DownloadErrorSupplier getDefaultDownloadErrorSupplier(String filePath, Operator operator) {
		return new AmazonS3DownloadErrorSupplier(filePath, operator);
	}

	/**
	 * Checks if the parent folder of the given file path still exists in the bucket. If the path is a bucket itself or a
	 * root directory, returns false.
	 *
	 * @param path
	 *            the path to check
	 * @return {@code true} if the path's parent is still contained in the bucket; {@code false} otherwise, and also if
	 *         the path is null, empty or a bucket itself or a root directory.
	 */
	public boolean checkIfParentExists(String path) {
		if (!isConnected() || path == null || "".equals(path.trim())) {
			return false;
		}

		// check bucket contents
		synchronized (LOCK) {
			String bucketName = getBucketName(path);
			String subfolder = getFileName(path);
			if (subfolder.isEmpty() || subfolder.equals(getDelimiter())) {
				// no parent path, either bucket itself or root directory
				return false;
			}
			// remove last part of path to get parent path
			int index = subfolder.lastIndexOf(getDelimiterChar());
			// Example: "/data/a/b.csv" gives "a/b.csv", which is cut at the last delimiter to "a"
			// and listed with prefix "a/". "/data/b.csv" has no delimiter in "b.csv", so the
			// bucket root is listed.
			subfolder = index == -1 ? "" : subfolder.substring(0, index);
			if (!"".equals(subfolder)) {
				subfolder = subfolder + getDelimiter();
			}

			try {
				ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
						.withBucketName(bucketName)
						.withPrefix(subfolder)
						.withDelimiter(getDelimiter());
				// One page is enough because a single entry proves the prefix exists; any SDK
				// failure is reported as false.
				ObjectListing objects = client.listObjects(listObjectsRequest);
				int count = 0;
				count += objects.getCommonPrefixes().size();
				count += objects.getObjectSummaries().size();
				return count > 0;
			} catch (AmazonClientException e) {
				return false;
			}
		}
	}

	@Override
	public TestConfigurableAction getTestAction() {
		return testAction;
	}

	@Override
	public Collection<ConfigurableAction> getActions() {
		return null;
	}

	@Override
	public String getTypeId() {
		return AmazonS3ConnectionConfigurator.TYPE_ID;
	}

	/**
	 * A configured bucket wins for every path. Otherwise one leading delimiter is dropped and the
	 * first segment is taken, so "/data/a/b.csv" gives "data" and "/" gives "".
	 */
	public String getBucketName(String path) {
		String bucketName = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_BUCKET);
		if (bucketName != null && !bucketName.trim().isEmpty()) {
			return bucketName;
		}

		if (path.startsWith(getDelimiter())) {
			path = path.substring(1);
		}
		int index = path.indexOf(getDelimiter());
		// index > 0 means a path with no further delimiter, or one starting with a second
		// delimiter, is returned whole.
		if (index > 0) {
			return path.substring(0, index);
		} else {
			return path;
		}
	}

	/**
	 * Returns the key inside the bucket. With bucket "data" configured, "/data/a/b.csv" loses its
	 * first five characters, "/data", leaving "/a/b.csv", and the text after the first delimiter,
	 * "a/b.csv", is returned. A path with no delimiter left, such as "/data", gives "".
	 */
	public String getFileName(String path) {

		String bucketParam = getParameter(AmazonS3ConnectionConfigurator.PARAMETER_BUCKET);

		if (bucketParam != null && path.startsWith(getDelimiter() + bucketParam)) {
			path = path.substring(bucketParam.length() + 1);
		} else if (path.startsWith(getDelimiter())) {
			path = path.substring(1);
		}

		int index = path.indexOf(getDelimiter());
		if ( index >= 0) {
			return path.substring(path.indexOf(getDelimiter()) + 1);
		} else {
			return "";
		}
	}
}
