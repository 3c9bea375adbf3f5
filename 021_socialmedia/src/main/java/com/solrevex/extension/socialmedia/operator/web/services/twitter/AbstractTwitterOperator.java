package com.solrevex.extension.socialmedia.operator.web.services.twitter;

import com.solrevex.connection.ConnectionHandlerRegistry;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.connection.util.ConnectionInformationSelector;
import com.solrevex.connection.util.ConnectionSelectionProvider;
import com.solrevex.example.Attribute;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.extension.socialmedia.PluginInitSocialMedia;
import com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth.TwitterConnection;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorVersion;
import com.solrevex.operator.UserError;
import com.solrevex.operator.io.AbstractExampleSource;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.ParameterTypeConfigurable;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Abstract superclass for all operators that retrieve something form Twitter.
 *
 */
public abstract class AbstractTwitterOperator extends AbstractExampleSource implements ConnectionSelectionProvider {

    /**
     * This version indicates that numerical IDs should be used, i.e. IDs are NOT mapped.
     */
    private static final OperatorVersion PRE_ID_AS_NOMINAL;

    public static final String PARAMETER_CONNECTION = "connection";

    public static final String ATTRIBUTE_TEXT = "Text";

    private ConnectionInformationSelector selector;

    static {
        // Runs the installation check whenever any Twitter operator class is loaded, before the
        // version constant is set.
        PluginInitSocialMedia.verifyInstallation();
        PRE_ID_AS_NOMINAL = new OperatorVersion(8, 0, 10);
    }

    public AbstractTwitterOperator(OperatorDescription description) {
        super(description);
        // Registers the connection setup rule at construction, so every instance carries it.
        addRules();
    }

    private void addRules() {
        getTransformer().addRule(ConnectionAdapterHandler.createProcessSetupRule(this));
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        // The configurable is handed to the adapter handler, which decides which connection
        // parameters are exposed. "twitter" names the connection type in both places.
        ParameterTypeConfigurable configurable = new ParameterTypeConfigurable(PARAMETER_CONNECTION,
                I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.twitter.connection.message"), "twitter");

        types.addAll(ConnectionAdapterHandler.getConnectionParameters(this, "twitter", configurable));

        return types;
    }

    /**
     * Numerical IDs get mapped as nominal values after version 8.0.10, and the new connection management was
     * introduced. These version changes declare Twitter operators as incompatible.
     */
    @Override
    public OperatorVersion[] getIncompatibleVersionChanges() {
        // Appends to the superclass's changes instead of replacing them. Both the switch to mapped
        // IDs and the new connection management count as incompatible changes.
        return (OperatorVersion[]) ArrayUtils.addAll(super.getIncompatibleVersionChanges(),
                new OperatorVersion[]{PRE_ID_AS_NOMINAL, ConnectionHandlerRegistry.BEFORE_NEW_CONNECTION_MANAGEMENT});
    }

    /**
     * Indicates whether numerical IDs should be used or if they are mapped and returns nominal values.
     * <p/>
     * <p>
     * This value depends on the compatibility setting of the operator. If it is after version 8.0.10 mapping is used,
     * otherwise not.
     * </p>
     *
     * @return {@code true} if numerical IDs should be used; {@code false} otherwise
     */
    protected boolean useNumericalIDs() {
        // True for compatibility level 8.0.10 and below, false for anything newer, so processes
        // saved at an older level keep numeric IDs.
        return !getCompatibilityLevel().isAbove(PRE_ID_AS_NOMINAL);
    }

    /**
     * Creates an attribute serving as ID with the given name.
     * <p/>
     * <p>
     * If {@link #useNumericalIDs()} {@code true} the created attribute is an {@link Ontology#NUMERICAL} attribute.
     * Otherwise an {@link Ontology#NOMINAL}.
     * </p>
     *
     * @param name
     *            the name of the attribute
     * @return the created ID attribute
     */
    protected Attribute createIDAttribute(String name) {
        return AttributeFactory.createAttribute(name, useNumericalIDs() ? Ontology.NUMERICAL : Ontology.NOMINAL);
    }

    /**
     * Creates an attribute metadata serving as ID with the given name.
     * <p/>
     * <p>
     * If {@link #useNumericalIDs()} {@code true} the created metadata represents an {@link Ontology#NUMERICAL} attribute.
     * Otherwise an {@link Ontology#NOMINAL} attribute.
     * </p>
     *
     * @param name
     *            the name of the attribute metadata
     * @return the created ID attribute metadata
     */
    protected AttributeMetaData createIDAttributeMetadata(String name) {
        return new AttributeMetaData(name, useNumericalIDs() ? Ontology.NUMERICAL : Ontology.NOMINAL);
    }

    /**
     * Converts the id value depending on {@link #useNumericalIDs()} to the value that will be inserted in the
     * data row.
     * <p/>
     * <p>
     * If {@link #useNumericalIDs()} {@code true} the original ID value is returned.
     * </p>
     *
     * @param attribute
     *            the ID attribute
     * @param value
     *            the ID value
     * @return the value that will be inserted in the data row
     */
    protected long calculateIDValue(Attribute attribute, long value) {
        // In nominal mode the ID's decimal string is mapped and its mapping index is returned, so
        // the row holds that index rather than the ID. The same ID always yields the same index
        // within one attribute.
        return useNumericalIDs() ? value : (long) attribute.getMapping().mapString(Long.toString(value));
    }

    /**
     * Retrieves the twitter api via {@link TwitterConnection#getTwitterApi()}
     *
     * @throws UserError
     *             in case of an error
     * @return the twitter api
     */
    protected Twitter getTwitter() throws UserError {
        TwitterConnection connection = null;
        try {
            // A configuration failure and an undefined connection parameter are reported as
            // separate user errors. A null adapter below means no connection could be built.
            connection = (TwitterConnection) ConnectionAdapterHandler.getAdapter(this, PARAMETER_CONNECTION, "twitter");
        } catch(ConfigurationException e) {
            throw new UserError(this, e, "twitter.configuration_error");
        } catch(UndefinedParameterError e) {
            throw new UserError(this, e, "twitter.connection_parameter_unknown");
        }
        if(connection == null) {
            throw new UserError(this, "twitter.build_connection");

        }
        try {
            // Invalid connection settings can surface here as an IllegalArgumentException, which
            // is turned into a user error.
            return connection.getTwitterApi();
        } catch(IllegalArgumentException e) {
            throw new UserError(this, e, "twitter.api_connection");
        }
    }

    /**
     * Handles the given twitter exception.
     *
     * @param e
     *            the twitter exception
     * @throws UserError
     *             a user error corresponding to the given twitter exception with details extracted from the twitter
     *             exception
     */
    protected void handleTwitterException(TwitterException e) throws UserError {
        // The rate limit is checked first, so a rate-limit failure is reported as such even if it
        // also counts as a network issue.
        if(e.exceededRateLimitation()) {
            throw new UserError(this, e, "twitter.api_connection_rate_limit");
        } else if(e.isCausedByNetworkIssue()) {
            throw new UserError(this, e, "twitter.api_connection_network");
        } else {
            throw new UserError(this, e, "twitter.api_connection");
        }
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
