/*
 * Fetches one Twitter user's profile through twitter4j and turns it into an example set with
 * sixteen columns. getParameterTypes lets the user pick a lookup by numeric id or by screen name,
 * showing only the matching input. createExampleSet builds the columns, calls showUser with the
 * chosen value and writes each profile field into a double array whose positions follow the order
 * the attributes were added. getGeneratedMetaData declares the same columns, in the same order and
 * with the same types, so the two methods must be changed together. If handleTwitterException
 * returns instead of throwing, no row is added and an empty set is built.
 */
package com.solrevex.extension.socialmedia.operator.web.services.twitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeLong;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.tools.Ontology;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Gets and shows the details of a specific user.
 */
public class GetTwitterUserDetailsOperator extends AbstractTwitterOperator {

	public static final String PARAMETER_QUERY_TYPE = "query_type";

	/**
	 * The category parameter yields the index chosen here, so index 0 must stay "id" and index 1
	 * "name" to match QUERY_TYPE_ID and QUERY_TYPE_NAME in the switch of createExampleSet.
	 */
	public static final String[] QUERY_TYPES = new String[] { "id", "name" };

	public static final int QUERY_TYPE_ID = 0;

	public static final int QUERY_TYPE_NAME = 1;

	public static final String PARAMETER_ID = "id";

	public static final String PARAMETER_USER = "user";

	public static final String ATTRIBUTE_ID = "Id";

	public static final String ATTRIBUTE_NAME = "Name";

	public static final String ATTRIBUTE_SCREEN_NAME = "ScreenName";

	public static final String ATTRIBUTE_DESCRIPTION = "Description";

	public static final String ATTRIBUTE_URL = "URL";

	public static final String ATTRIBUTE_LOCATION = "Location";

	public static final String ATTRIBUTE_CREATED_AT = "Created-At";

	public static final String ATTRIBUTE_VERIFIED = "Verified";

	public static final String ATTRIBUTE_PROTECTED = "Protected";

	public static final String ATTRIBUTE_FOLLOWERS = "Followers";

	public static final String ATTRIBUTE_FRIENDS = "Friends";

	public static final String ATTRIBUTE_FAVOURITES = "Favourites";

	public static final String ATTRIBUTE_TWEETS = "Tweets";

	public static final String ATTRIBUTE_LANGUAGE = "Language";

	public static final String ATTRIBUTE_PROFILE_IMAGE_URL = "Profile-Image-URL";

	public static final String ATTRIBUTE_TIME_ZONE = "Time-Zone";

	/**
	 * Both strings are mapped on each binominal attribute before any row is written, FALSE first,
	 * so both values exist in the mapping whatever the user's flag is.
	 */
	public static final String FALSE = "false";

	public static final String TRUE = "true";

	public GetTwitterUserDetailsOperator(final OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSetMetaData getGeneratedMetaData() {
		ExampleSetMetaData emd = new ExampleSetMetaData();
		emd.addAttribute(createIDAttributeMetadata(ATTRIBUTE_ID));  // there is one special ID attribute
		emd.addAttribute(new AttributeMetaData(ATTRIBUTE_NAME, Ontology.NOMINAL));
		emd.addAttribute(new AttributeMetaData(ATTRIBUTE_SCREEN_NAME, Ontology.NOMINAL));
		AttributeMetaData amd = new AttributeMetaData(ATTRIBUTE_DESCRIPTION, Ontology.NOMINAL);
		// Columns that can come back null from the API get a missing-value count here; Created-At
		// and the four counters are declared without one.
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_URL, Ontology.NOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_CREATED_AT, Ontology.DATE_TIME);
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_LOCATION, Ontology.NOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_VERIFIED, Ontology.BINOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_PROTECTED, Ontology.BINOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_FOLLOWERS, Ontology.INTEGER);
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_FRIENDS, Ontology.INTEGER);
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_FAVOURITES, Ontology.INTEGER);
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_TWEETS, Ontology.INTEGER);
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_LANGUAGE, Ontology.NOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_PROFILE_IMAGE_URL, Ontology.NOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		amd = new AttributeMetaData(ATTRIBUTE_TIME_ZONE, Ontology.NOMINAL);
		amd.setNumberOfMissingValues(new MDInteger());
		emd.addAttribute(amd);
		// The example count is left open in the metadata, although createExampleSet adds either
		// one row or none.
		emd.setNumberOfExamples(new MDInteger());
		return emd;
	}

	/**
	 * Builds the sixteen attributes, looks up one user and returns a set with that user's row, or
	 * with no row if the lookup throws a TwitterException.
	 */
	public ExampleSet createExampleSet() throws UserError {
		List<Attribute> attributes = new LinkedList<Attribute>();
		Attribute idAttribute = createIDAttribute(ATTRIBUTE_ID);
		attributes.add(idAttribute);
		Attribute nameAttribute = AttributeFactory.createAttribute(ATTRIBUTE_NAME, Ontology.NOMINAL);
		attributes.add(nameAttribute);
		Attribute screenNameAttribute = AttributeFactory.createAttribute(ATTRIBUTE_SCREEN_NAME, Ontology.NOMINAL);
		attributes.add(screenNameAttribute);
		Attribute descriptionAttribute = AttributeFactory.createAttribute(ATTRIBUTE_DESCRIPTION, Ontology.NOMINAL);
		attributes.add(descriptionAttribute);
		Attribute urlAttribute = AttributeFactory.createAttribute(ATTRIBUTE_URL, Ontology.NOMINAL);
		attributes.add(urlAttribute);
		Attribute createdAtAttribute = AttributeFactory.createAttribute(ATTRIBUTE_CREATED_AT, Ontology.DATE_TIME);
		attributes.add(createdAtAttribute);
		Attribute locationAttribute = AttributeFactory.createAttribute(ATTRIBUTE_LOCATION, Ontology.NOMINAL);
		attributes.add(locationAttribute);
		Attribute verifiedAttribute = AttributeFactory.createAttribute(ATTRIBUTE_VERIFIED, Ontology.BINOMINAL);
		// Mapping both values up front keeps the binominal attribute two-valued even though a
		// single row only ever uses one of them.
		verifiedAttribute.getMapping().mapString(FALSE);
		verifiedAttribute.getMapping().mapString(TRUE);
		attributes.add(verifiedAttribute);
		Attribute protectedAttribute = AttributeFactory.createAttribute(ATTRIBUTE_PROTECTED, Ontology.BINOMINAL);
		protectedAttribute.getMapping().mapString(FALSE);
		protectedAttribute.getMapping().mapString(TRUE);
		attributes.add(protectedAttribute);
		Attribute followersAttribute = AttributeFactory.createAttribute(ATTRIBUTE_FOLLOWERS, Ontology.INTEGER);
		attributes.add(followersAttribute);
		Attribute friendsAttribute = AttributeFactory.createAttribute(ATTRIBUTE_FRIENDS, Ontology.INTEGER);
		attributes.add(friendsAttribute);
		Attribute favouritesAttribute = AttributeFactory.createAttribute(ATTRIBUTE_FAVOURITES, Ontology.INTEGER);
		attributes.add(favouritesAttribute);
		Attribute tweetsAttribute = AttributeFactory.createAttribute(ATTRIBUTE_TWEETS, Ontology.INTEGER);
		attributes.add(tweetsAttribute);
		Attribute languageAttribute = AttributeFactory.createAttribute(ATTRIBUTE_LANGUAGE, Ontology.NOMINAL);
		attributes.add(languageAttribute);
		Attribute profileImageUrlAttribute = AttributeFactory.createAttribute(ATTRIBUTE_PROFILE_IMAGE_URL, Ontology.NOMINAL);
		attributes.add(profileImageUrlAttribute);
		Attribute timeZoneAttribute = AttributeFactory.createAttribute(ATTRIBUTE_TIME_ZONE, Ontology.NOMINAL);
		attributes.add(timeZoneAttribute);

		// The builder is created before the request, so even a failed lookup still yields a set
		// with all columns.
		ExampleSetBuilder builder = ExampleSets.from(attributes);

		Twitter twitter = getTwitter();
		try {
			// getting user details
			User user;
			switch (getParameterAsInt(PARAMETER_QUERY_TYPE)) {
			case QUERY_TYPE_ID:
				user = twitter.showUser(getParameterAsLong(PARAMETER_ID));
				break;
			case QUERY_TYPE_NAME:
				user = twitter.showUser(getParameterAsString(PARAMETER_USER));
				break;
			default:
				// The two-entry category can only yield 0 or 1, so this branch is reached only if
				// QUERY_TYPES and the constants fall out of step.
				throw new IllegalArgumentException("Unknown query type " + getParameterAsInt(PARAMETER_QUERY_TYPE));
			}

			// The array has one slot per attribute, currently 16, and each hard-coded index below
			// must match that attribute's position in the list; adding or reordering a column
			// means shifting these indices.
			double[] data = new double[attributes.size()];

			// adding ID
			data[0] = calculateIDValue(idAttribute, user.getId());

			// adding name and screen name
			String name = user.getName();
			// A null string becomes NaN, which is stored as a missing value; a non-null string is
			// mapped to its nominal index, which is added to the mapping on first use.
			data[1] = name == null ? Double.NaN : nameAttribute.getMapping().mapString(name);
			String screenName = user.getScreenName();
			data[2] = screenName == null ? Double.NaN : screenNameAttribute.getMapping().mapString(screenName);

			// adding description
			String description = user.getDescription();
			data[3] = description == null ? Double.NaN : descriptionAttribute.getMapping().mapString(description);

			// adding url
			if (user.getURL() != null) {
				String url = user.getURL();
				data[4] = url == null ? Double.NaN : urlAttribute.getMapping().mapString(url);

			} else {
				data[4] = Double.NaN;
			}

			// adding date
			Date createdAt = user.getCreatedAt();
			// The date is stored as milliseconds since the epoch, the numeric form a DATE_TIME
			// attribute holds; a null date becomes missing.
			data[5] = createdAt == null ? Double.NaN : createdAt.getTime();

			// adding location
			String location = user.getLocation();
			data[6] = location == null ? Double.NaN : locationAttribute.getMapping().mapString(location);

			// adding verified and protected
			data[7] = user.isVerified() ? verifiedAttribute.getMapping().mapString(TRUE) : verifiedAttribute.getMapping().mapString(FALSE);
			data[8] = user.isProtected() ? protectedAttribute.getMapping().mapString(TRUE) : protectedAttribute.getMapping().mapString(FALSE);

			// adding followers, friends, favorites, statuses
			data[9] = user.getFollowersCount();
			data[10] = user.getFriendsCount();
			data[11] = user.getFavouritesCount();
			data[12] = user.getStatusesCount();

			// adding language
			String language = user.getLang();
			data[13] = language == null ? Double.NaN : languageAttribute.getMapping().mapString(language);
			
			// adding profile image url
			String profileImageUrl = user.getProfileImageURL();
			data[14] = profileImageUrl == null ? Double.NaN : profileImageUrlAttribute.getMapping().mapString(profileImageUrl);

			// adding time zone
			String timeZone = user.getTimeZone();
			data[15] = timeZone == null ? Double.NaN : timeZoneAttribute.getMapping().mapString(timeZone);

			// This is the only row the builder ever gets; it is skipped when the lookup throws.
			builder.addRow(data);
		} catch (TwitterException e) {
			handleTwitterException(e);
		}
		return builder.build();
	}

    @Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		// The default index is QUERY_TYPE_NAME, so a new operator looks users up by screen name.
		ParameterType type = new ParameterTypeCategory(PARAMETER_QUERY_TYPE, "Specifies whether a user should be searched by id or screen name.", QUERY_TYPES, QUERY_TYPE_NAME);
		type.setOptional(false);
		type.setExpert(false);
		types.add(type);

		// The id accepts 0 to Long.MAX_VALUE and is shown only when query_type is "id"; it is read
		// only in that case.
		type = new ParameterTypeLong(PARAMETER_ID, "The id of the user.", 0, Long.MAX_VALUE);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_QUERY_TYPE, QUERY_TYPES, true, QUERY_TYPE_ID));
		type.setOptional(true);
		type.setExpert(false);
		types.add(type);

		// The screen name is shown only when query_type is "name", and showUser is called with it
		// only in that case.
		type = new ParameterTypeString(PARAMETER_USER, "The screen name of the user.");
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_QUERY_TYPE, QUERY_TYPES, true, QUERY_TYPE_NAME));
		type.setOptional(true);
		type.setExpert(false);
		types.add(type);

		return types;
	}
}
