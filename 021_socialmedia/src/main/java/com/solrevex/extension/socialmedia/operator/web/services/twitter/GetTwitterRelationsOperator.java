/*
 * Looks up one user, either by numeric ID or by screen name, and lists the IDs of that user's
 * followers or friends. The two category parameters choose both the columns and the API call. The
 * output has two columns: the queried user, repeated on every row, and one related ID per row. All
 * cursor pages are collected into a list first and converted into rows afterwards.
 * getGeneratedMetaData derives the same columns from the same parameters.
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
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Gets the followers or friends of the specified user.
 *
 */
public class GetTwitterRelationsOperator extends AbstractTwitterOperator {

    /**
     * QUERY_TYPE_ID and QUERY_TYPE_NAME are indices into QUERY_TYPES, and the category parameter
     * returns those indices, so the array order and the constants must stay aligned.
     */
    public static final String PARAMETER_QUERY_TYPE = "query_type";

    public static final String[] QUERY_TYPES = {"id", "name"};

    public static final int QUERY_TYPE_ID = 0;

    public static final int QUERY_TYPE_NAME = 1;

    public static final String PARAMETER_ID = "id";

    public static final String PARAMETER_USER = "user";

    public static final String ATTRIBUTE_ID = "Id";

    public static final String ATTRIBUTE_NAME = "Name";

    public static final String PARAMETER_RELATION = "relation";

    /**
     * RELATION_FOLLOWERS and RELATION_FRIENDS are the indices of these entries as returned by the
     * relation parameter.
     */
    public static final String[] RELATIONS = {"followers", "friends"};

    public static final int RELATION_FOLLOWERS = 0;

    public static final int RELATION_FRIENDS = 1;

    public static final String ATTRIBUTE_FRIEND_ID = "Friend-Id";

    public static final String ATTRIBUTE_FOLLOWER_ID = "Follower-Id";

    public GetTwitterRelationsOperator(OperatorDescription description) {
        super(description);
    }

    /**
     * Each column is added only when its parameter can be read. An undefined parameter leaves out
     * that column and still returns the metadata. The row count stays unknown because it depends
     * on the API.
     */
    @Override
    public ExampleSetMetaData getGeneratedMetaData() {
        ExampleSetMetaData emd = new ExampleSetMetaData();

        AttributeMetaData amd = null;

        try {
            switch(getParameterAsInt(PARAMETER_QUERY_TYPE)) {
                case QUERY_TYPE_ID:
                    // Uses the same numerical-or-nominal ID rule as the created attribute, so the
                    // metadata matches the real column type.
                    amd = createIDAttributeMetadata(ATTRIBUTE_ID);
                    emd.addAttribute(amd);
                    break;
                case QUERY_TYPE_NAME:
                    amd = new AttributeMetaData(ATTRIBUTE_NAME, Ontology.NOMINAL);
                    emd.addAttribute(amd);
                    break;
                default:
                    break;
            }
        } catch(UndefinedParameterError e) {

        }

        try {
            switch(getParameterAsInt(PARAMETER_RELATION)) {
                case RELATION_FOLLOWERS:
                    amd = createIDAttributeMetadata(ATTRIBUTE_FOLLOWER_ID);
                    emd.addAttribute(amd);
                    break;
                case RELATION_FRIENDS:
                    amd = createIDAttributeMetadata(ATTRIBUTE_FRIEND_ID);
                    emd.addAttribute(amd);
                    break;
                default:
                    break;
            }

        } catch(UndefinedParameterError e) {

        }

        emd.setNumberOfExamples(new MDInteger());

        return emd;
    }

    /**
     * The first column identifies the queried user and the second holds the related ID. The first
     * column is Id or Name, set by the query type.
     */
    @Override
    public ExampleSet createExampleSet() throws UserError {
        List<Attribute> attributes = new ArrayList<>();
        Attribute idAttribute = null;
        Attribute nameAttribute = null;

        int queryType = getParameterAsInt(PARAMETER_QUERY_TYPE);
        switch(queryType) {
            case QUERY_TYPE_ID:
                idAttribute = createIDAttribute(ATTRIBUTE_ID);
                attributes.add(idAttribute);
                break;
            case QUERY_TYPE_NAME:
                nameAttribute = AttributeFactory.createAttribute(ATTRIBUTE_NAME, Ontology.NOMINAL);
                attributes.add(nameAttribute);
                break;
            default:
                // Any index outside the category range is rejected before any API call is made.
                throw new IllegalArgumentException("Unknown query type " + queryType);
        }

        Attribute relatedIdAttribute = null;

        int relationParameter = getParameterAsInt(PARAMETER_RELATION);
        switch(relationParameter) {
            case RELATION_FOLLOWERS:
                relatedIdAttribute = createIDAttribute(ATTRIBUTE_FOLLOWER_ID);
                break;
            case RELATION_FRIENDS:
                relatedIdAttribute = createIDAttribute(ATTRIBUTE_FRIEND_ID);
                break;
            default:
                throw new IllegalArgumentException("Unknown relation type " + relationParameter);
        }
        // Always the second column, so its value goes into data[1].
        attributes.add(relatedIdAttribute);

        ExampleSetBuilder builder = ExampleSets.from(attributes);

        Twitter twitter = getTwitter();

        try {
            // Only the value matching the query type gets filled. The other keeps its placeholder
            // and is not passed to the API.
            long userId = 0;
            String userName = null;

            if(queryType == QUERY_TYPE_ID) {
                userId = getParameterAsLong(PARAMETER_ID);
            } else {
                userName = getParameterAsString(PARAMETER_USER);
            }

            IDs relatedIDs = null;
            // By Twitter's cursoring convention, -1 requests the first page and a next cursor of 0
            // means no more pages. For two pages, the call with -1 returns some cursor X, the call
            // with X returns 0, and both pages' IDs end up in the list.
            long cursor = -1;
            List<Long> relatedIdList = new ArrayList<>();

            do {
                // Cleared each round so that a previous page's result is never reused.
                relatedIDs = null;
                switch(relationParameter) {
                    case RELATION_FOLLOWERS:
                        if(queryType == QUERY_TYPE_ID) {
                            relatedIDs = twitter.getFollowersIDs(userId, cursor);
                        } else {
                            relatedIDs = twitter.getFollowersIDs(userName, cursor);
                        }
                        break;
                    case RELATION_FRIENDS:
                        if(queryType == QUERY_TYPE_ID) {
                            relatedIDs = twitter.getFriendsIDs(userId, cursor);
                        } else {
                            relatedIDs = twitter.getFriendsIDs(userName, cursor);
                        }
                        break;
                }

                if(relatedIDs != null) {
                    Arrays.stream(relatedIDs.getIDs()).forEach(relatedIdList::add);
                }

            } while((cursor = relatedIDs.getNextCursor()) != 0);

            builder.withExpectedSize(relatedIdList.size());

            double userValue;
            // Computed once, since every row repeats the same queried user. For a nominal Id
            // column, the user ID is mapped a single time.
            if(queryType == QUERY_TYPE_ID) {
                userValue = calculateIDValue(idAttribute, userId);
            } else {
                // A null screen name becomes a missing value instead of a mapped entry.
                userValue = userName == null ? Double.NaN : nameAttribute.getMapping().mapString(userName);
            }

            for(long relatedID : relatedIdList) {
                double[] data = new double[attributes.size()];
                data[0] = userValue;
                data[1] = calculateIDValue(relatedIdAttribute, relatedID);
                builder.addRow(data);
            }

        } catch(TwitterException e) {
            // Throws a UserError, so no partial result is returned.
            handleTwitterException(e);
        }

        // Unlike the status operators, no attribute is given the id role here.
        return builder.build();
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        ParameterType type = null;

        // Defaults to looking users up by screen name.
        type = new ParameterTypeCategory(PARAMETER_QUERY_TYPE,
                "Specifies whether a user should be searched by id or screen name.", QUERY_TYPES, QUERY_TYPE_NAME);
        type.setExpert(false);
        type.setOptional(false);
        types.add(type);

        // Shown only when the query type is id, and optional so that the unused identifier can
        // stay empty.
        type = new ParameterTypeLong(PARAMETER_ID, "The id of the user.", 0, Long.MAX_VALUE);
        type.registerDependencyCondition(
                new EqualTypeCondition(this, PARAMETER_QUERY_TYPE, QUERY_TYPES, true, QUERY_TYPE_ID));
        type.setExpert(false);
        type.setOptional(true);
        types.add(type);

        type = new ParameterTypeString(PARAMETER_USER, "The screen name of the user.");
        type.registerDependencyCondition(
                new EqualTypeCondition(this, PARAMETER_QUERY_TYPE, QUERY_TYPES, true, QUERY_TYPE_NAME));
        type.setExpert(false);
        type.setOptional(true);
        types.add(type);

        // Defaults to followers.
        type = new ParameterTypeCategory(PARAMETER_RELATION,
                "Specifies whether friends or followers of that user should be retrieved.", RELATIONS,
                RELATION_FOLLOWERS);
        type.setExpert(false);
        type.setOptional(false);
        types.add(type);

        return types;
    }
}
