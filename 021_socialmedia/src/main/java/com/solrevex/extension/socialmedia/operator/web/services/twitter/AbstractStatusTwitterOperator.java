/*
 * Turns the tweets that a subclass fetches through getStatuses into an example set with a fixed
 * row of twelve columns. getGeneratedMetaData declares those columns for design-time checks.
 * createExampleSet builds the same columns, works out how many pages the limit needs, and fills
 * one row per tweet until the limit is reached. Whether the three ID columns are numerical or
 * nominal depends on the operator's compatibility level, which the parent class decides.
 * Subclasses add the limit, since_id and max_id parameters by calling addPagingParameterTypes.
 */
package com.solrevex.extension.socialmedia.operator.web.services.twitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.ParameterTypeLong;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.Ontology;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import twitter4j.GeoLocation;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Superclass for all Twitter operators retrieving results as a List of {@link Status}.
 *
 */
public abstract class AbstractStatusTwitterOperator extends AbstractTwitterOperator {

    /**
     * Only limit is read in this class. since_id and max_id are only registered here, as optional
     * longs.
     */
    public static final String PARAMETER_LIMIT = "limit";
    public static final String PARAMETER_SINCE_ID = "since_id";
    public static final String PARAMETER_MAX_ID = "max_id";

    /**
     * Column names shared by the metadata and the real data. The order in which createExampleSet
     * adds them sets each column's index in the row array.
     */
    public static final String ATTRIBUTE_ID = "Id";

    public static final String ATTRIBUTE_CREATED_AT = "Created-At";

    public static final String ATTRIBUTE_FROM_USER = "From-User";

    public static final String ATTRIBUTE_FROM_USER_ID = "From-User-Id";

    public static final String ATTRIBUTE_TO_USER = "To-User";

    public static final String ATTRIBUTE_TO_USER_ID = "To-User-Id";

    public static final String ATTRIBUTE_LANGUAGE = "Language";

    public static final String ATTRIBUTE_SOURCE = "Source";

    public static final String ATTRIBUTE_GEO_LOCATION_LATITUDE = "Geo-Location-Latitude";

    public static final String ATTRIBUTE_GEO_LOCATION_LONGITUDE = "Geo-Location-Longitude";

    public static final String ATTRIBUTE_TEXT = "Text";

    public static final String ATTRIBUTE_RETWEET_COUNT = "Retweet-Count";

    /**
     * The maximum number of tweets per page of results.
     */
    public static final int TWITTER_API_MAX_COUNT_SEARCH = 100;

    public AbstractStatusTwitterOperator(OperatorDescription description) {
        super(description);
    }

    /**
     * Mirrors createExampleSet column for column, so the two must change together. A new
     * MDInteger() marks a count as unknown: the missing values of columns that may hold NaN, and
     * the number of examples, which only the API response decides.
     */
    @Override
    public ExampleSetMetaData getGeneratedMetaData() {
        ExampleSetMetaData emd = new ExampleSetMetaData();

        // The tweet ID column carries the id role here, as the built example set does.
        AttributeMetaData amd = createIDAttributeMetadata(ATTRIBUTE_ID);
        amd.setRole(Attributes.ID_NAME);
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_CREATED_AT, Ontology.DATE_TIME);
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_FROM_USER, Ontology.NOMINAL);
        emd.addAttribute(amd);

        amd = createIDAttributeMetadata(ATTRIBUTE_FROM_USER_ID);
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_TO_USER, Ontology.NOMINAL);
        // To-User and To-User-Id are only filled for replies, so missing values are expected.
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = createIDAttributeMetadata(ATTRIBUTE_TO_USER_ID);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_LANGUAGE, Ontology.NOMINAL);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_SOURCE, Ontology.NOMINAL);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_TEXT, Ontology.STRING);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_GEO_LOCATION_LATITUDE, Ontology.NUMERICAL);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);

        amd = new AttributeMetaData(ATTRIBUTE_GEO_LOCATION_LONGITUDE, Ontology.NUMERICAL);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);
        emd.setNumberOfExamples(new MDInteger());

        amd = new AttributeMetaData(ATTRIBUTE_RETWEET_COUNT, Ontology.INTEGER);
        amd.setNumberOfMissingValues(new MDInteger());
        emd.addAttribute(amd);
        emd.setNumberOfExamples(new MDInteger());

        return emd;
    }

    /**
     * Builds the attributes, fetches the tweets once, then converts each tweet into a row of
     * doubles. Nominal and string values go through the attribute's mapping, absent values become
     * NaN, and the Id column gets the id role at the end.
     */
    @Override
    public ExampleSet createExampleSet() throws OperatorException {
        // The insertion order gives the row indices: 0 Id, 1 Created-At, 2 From-User, 3
        // From-User-Id, 4 To-User, 5 To-User-Id, 6 Language, 7 Source, 8 Text, 9 latitude, 10
        // longitude, 11 Retweet-Count.
        List<Attribute> attributes = new LinkedList<Attribute>();

        Attribute idAttribute = createIDAttribute(ATTRIBUTE_ID);
        attributes.add(idAttribute);

        Attribute dateAttribute = AttributeFactory.createAttribute(ATTRIBUTE_CREATED_AT, Ontology.DATE_TIME);
        attributes.add(dateAttribute);

        Attribute fromUserAttribute = AttributeFactory.createAttribute(ATTRIBUTE_FROM_USER, Ontology.NOMINAL);
        attributes.add(fromUserAttribute);

        Attribute fromUserIdAttribute = createIDAttribute(ATTRIBUTE_FROM_USER_ID);
        attributes.add(fromUserIdAttribute);

        Attribute toUserAttribute = AttributeFactory.createAttribute(ATTRIBUTE_TO_USER, Ontology.NOMINAL);
        attributes.add(toUserAttribute);

        Attribute toUserIdAttribute = createIDAttribute(ATTRIBUTE_TO_USER_ID);
        attributes.add(toUserIdAttribute);

        Attribute languageAttribute = AttributeFactory.createAttribute(ATTRIBUTE_LANGUAGE, Ontology.NOMINAL);
        attributes.add(languageAttribute);

        Attribute sourceAttribute = AttributeFactory.createAttribute(ATTRIBUTE_SOURCE, Ontology.NOMINAL);
        attributes.add(sourceAttribute);

        Attribute textAttribute = AttributeFactory.createAttribute(ATTRIBUTE_TEXT, Ontology.STRING);
        attributes.add(textAttribute);

        Attribute latitudeAttribute = AttributeFactory.createAttribute(ATTRIBUTE_GEO_LOCATION_LATITUDE, Ontology.NUMERICAL);
        attributes.add(latitudeAttribute);

        Attribute longitudeAttribute = AttributeFactory.createAttribute(ATTRIBUTE_GEO_LOCATION_LONGITUDE, Ontology.NUMERICAL);
        attributes.add(longitudeAttribute);

        Attribute retweetCount = AttributeFactory.createAttribute(ATTRIBUTE_RETWEET_COUNT, Ontology.INTEGER);
        attributes.add(retweetCount);

        ExampleSetBuilder builder = ExampleSets.from(attributes);

        Twitter twitter = getTwitter();
        int limit = getParameterAsInt(PARAMETER_LIMIT);

        // Ceiling division by the page size. A limit of 250 gives 2 pages plus 1 for the remainder
        // of 50, so 3 pages. A limit of 100 gives exactly 1. The parameter's minimum of 1 keeps
        // this at least 1.
        int maxPages = limit / TWITTER_API_MAX_COUNT_SEARCH;
        if(limit % TWITTER_API_MAX_COUNT_SEARCH > 0) {
            ++maxPages;
        }

        try {
            List<Status> statuses = getStatuses(twitter, maxPages);
            // A null result leaves the example set with all columns and no rows.
            if(statuses != null) {
                builder.withExpectedSize(Math.min(limit, statuses.size()));
                int currentSize = 0;
                for(Status status : statuses) {
                    // Whole pages can bring in more tweets than asked for. For example, a limit of
                    // 250 can receive 300 tweets over 3 pages, and the loop stops after 250.
                    if(currentSize >= limit) {
                        break;
                    }

                    double[] data = new double[attributes.size()];

                    // Either the raw tweet ID or the index of its string form in the nominal
                    // mapping, depending on the compatibility level.
                    data[0] = calculateIDValue(idAttribute, status.getId());

                    Date date = status.getCreatedAt();
                    // Dates are stored as epoch milliseconds.
                    data[1] = date == null ? Double.NaN : date.getTime();

                    User user = status.getUser();
                    // The author's display name. To-User below holds the reply target's screen
                    // name instead.
                    String fromUser = user.getName();
                    data[2] = fromUser == null ? Double.NaN : fromUserAttribute.getMapping().mapString(fromUser);
                    data[3] = calculateIDValue(fromUserIdAttribute, user.getId());

                    String toUser = status.getInReplyToScreenName();
                    data[4] = toUser == null ? Double.NaN : toUserAttribute.getMapping().mapString(toUser);
                    long toUserId = status.getInReplyToUserId();
                    // twitter4j returns -1 when the tweet is not a reply, which is stored as a
                    // missing value.
                    data[5] = toUserId == -1 ? Double.NaN : calculateIDValue(toUserIdAttribute, toUserId);

                    String language = status.getLang();
                    data[6] = language == null ? Double.NaN : languageAttribute.getMapping().mapString(language);

                    String source = status.getSource();
                    data[7] = source == null ? Double.NaN : sourceAttribute.getMapping().mapString(source);

                    String text = status.getText();
                    data[8] = text == null ? Double.NaN : textAttribute.getMapping().mapString(text);

                    GeoLocation geoLocation = status.getGeoLocation();
                    // Latitude and longitude are missing together or present together.
                    if(geoLocation == null) {
                        data[9] = Double.NaN;
                        data[10] = Double.NaN;
                    } else {
                        data[9] = geoLocation.getLatitude();
                        data[10] = geoLocation.getLongitude();
                    }

                    //set retweet count
                    data[11] = status.getRetweetCount();

                    builder.addRow(data);

                    ++currentSize;
                }
            }
        } catch(TwitterException e) {
            // Every branch of the handler throws a UserError, so rows already added are dropped
            // and build is never reached.
            handleTwitterException(e);
        }


        // The same role that the metadata declares, so downstream operators treat Id as the
        // example identifier.
        return builder.withRole(idAttribute, Attributes.ID_NAME).build();
    }

    /**
     * Retrieves the actual tweets for the given maximum number of pages.
     *
     * @param twitter
     *            the twitter instance
     * @param maxPages
     *            the maximum number number of pages of tweets to retrieve
     * @throws UndefinedParameterError
     *             in case of an undefined parameter
     * @throws UserError
     *             in case of a user error
     * @throws TwitterException
     *             in case of an error communicating with the Twitter API
     * @return the tweets
     */
    public abstract List<Status> getStatuses(Twitter twitter, int maxPages) throws UndefinedParameterError, UserError, TwitterException;

    /**
     * limit ranges from 1 to Integer.MAX_VALUE with a default of 100, which is one full page. The
     * two ID bounds are optional and start at 0.
     */
    public void addPagingParameterTypes(List<ParameterType> types) {
        types.add(new ParameterTypeInt(PARAMETER_LIMIT, "The limit for the number of results.", 1,
                Integer.MAX_VALUE, 100));

        types.add(new ParameterTypeLong(PARAMETER_SINCE_ID, "Returns results with an ID greater than "
                + "(that is, more recent than) the specified ID.", 0, Long.MAX_VALUE, true));

        types.add(new ParameterTypeLong(PARAMETER_MAX_ID, "Returns results with an ID less than (that "
                + "is, older than) or equal to the specified ID.", 0, Long.MAX_VALUE, true));

    }
}
