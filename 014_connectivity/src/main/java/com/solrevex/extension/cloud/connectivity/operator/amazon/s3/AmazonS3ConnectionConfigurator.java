/*
 * Declares the parameters of an S3 connection, with the keys that AmazonS3Connection reads through
 * getParameter, and ties this handler to that connection class and its type id. The region choice
 * lists an autodetect entry first, then the name of each region in the SDK's Regions enum, and the
 * region and endpoint URL parameters depend on opposite values of use_custom_endpoint.
 */
package com.solrevex.extension.cloud.connectivity.operator.amazon.s3;

import com.amazonaws.regions.Regions;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypePassword;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.BooleanParameterCondition;

import java.util.LinkedList;
import java.util.List;

public class AmazonS3ConnectionConfigurator extends ConnectionAdapterHandler<AmazonS3Connection> {

	public static final String TYPE_ID = "cloud-amazon-s3";
	public static final String PARAMETER_ACCESS_KEY_ID = "access_key_id";
	public static final String PARAMETER_SECRET_KEY = "secret_key";
	public static final String PARAMETER_USE_CUSTOM_ENDPOINT = "use_custom_endpoint";
	public static final String PARAMETER_REGION = "region";
	public static final String PARAMETER_ENDPOINT_URL = "endpoint_url";
	public static final String PARAMETER_BUCKET = "bucket";
	public static final String PARAMETER_DELIMITER = "delimiter";
	public static final String PARAMETER_KMS_KEY = "kms_key_id";

	/**
	 * Sentinel region value; when it is selected, AmazonS3Connection uses its default endpoint
	 * instead of a region.
	 */
	public static final String AUTODETECT_S3_REGION = "autodetect S3 region";

	/**
	 * Filled once when the class loads; index 0 is the autodetect entry, which the region
	 * parameter takes as its default.
	 */
	private static final List<String> regionNames = new LinkedList<>();
	static {
		regionNames.add(AUTODETECT_S3_REGION);
		for (Regions region: Regions.values()) {
			regionNames.add(region.getName());
		}
	}
	public static List<String> getRegionNames() {
		return regionNames;
	}

	public AmazonS3ConnectionConfigurator() {
		super("cloud_connectivity");
	}

	@Override
	public Class<AmazonS3Connection> getConfigurableClass() {
		return AmazonS3Connection.class;
	}

	@Override
	public List<ParameterType> getParameterTypes(ParameterHandler handler) {

		List<ParameterType> parameterTypes = new LinkedList<>();

		ParameterType type = new ParameterTypeString(PARAMETER_ACCESS_KEY_ID,
				"The AWS access key ID.", false, false);
		parameterTypes.add(type);

		// The secret key uses the password parameter type and is marked required and non-expert
		// explicitly.
		type = new ParameterTypePassword(PARAMETER_SECRET_KEY, "The AWS secret key.");
		type.setOptional(false);
		type.setExpert(false);
		parameterTypes.add(type);
		
		type = new ParameterTypeBoolean(PARAMETER_USE_CUSTOM_ENDPOINT,
				"Set this to true if you want to use an S3 API compatible storage service other than Amazon S3." +
						" In that case, you will need to provide the endpoint URL of that service." +
						" If set to false (default), you can explicitly specify" + " the Amazon S3 region.",
				false,
				true);
		parameterTypes.add(type);

		// The default index 0 selects the autodetect entry.
		type = new ParameterTypeCategory(PARAMETER_REGION,
				"The Amazon S3 region in which the bucket resides.", getRegionNames().toArray(new String[] {}), 0);
		// The region and endpoint conditions differ only in their last argument, the
		// use_custom_endpoint value for which each parameter applies: false for the region, true
		// for the URL.
		type.registerDependencyCondition(new BooleanParameterCondition(handler, PARAMETER_USE_CUSTOM_ENDPOINT, true, false));
		parameterTypes.add(type);

		type = new ParameterTypeString(PARAMETER_ENDPOINT_URL,
				"The endpoint URL which pointing to an S3 API compatible storage service.", AmazonS3Connection.DEFAULT_ENDPOINT,true);
		type.registerDependencyCondition(new BooleanParameterCondition(handler, PARAMETER_USE_CUSTOM_ENDPOINT, true, true));
		parameterTypes.add(type);

		// A blank bucket makes the connection list all buckets; a value ties every path to that
		// one bucket.
		type = new ParameterTypeString(PARAMETER_BUCKET, "The bucket for this connection. If not set, will try to list all buckets.", "",true);
		parameterTypes.add(type);

		// The connection uses only the first character of this value.
		type = new ParameterTypeString(PARAMETER_DELIMITER, "The delimiter for folders.", "/",true);
		parameterTypes.add(type);
		
		// A blank value gives a plain S3 client; any other value switches the connection to the
		// KMS encryption client.
		type = new ParameterTypeString(PARAMETER_KMS_KEY,
				"The optional Key Management Service (KMS) master key id which should be used to decrypt/encrypt files which are downloaded from/uploaded to S3. Can be left blank if encryption is not used.",
				true);
		parameterTypes.add(type);

		return parameterTypes;
	}
	
	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public String getI18NBaseKey() {
		return "cloud.amazon.s3";
	}
	
}
