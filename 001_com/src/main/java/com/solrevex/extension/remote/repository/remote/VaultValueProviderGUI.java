/*
 * Replaces the default value-provider configuration panel and labels for the vault source when the
 * connection is stored in a RemoteRepository or a VersionedServerRepository. Both cases build a
 * browse URL from the server base URL and the encoded connection name. The panel shows a
 * no-configuration label and a link button that opens this URL in the browser. Any other
 * repository falls back to the default behaviour.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.gui.DefaultValueProviderGUI;
import com.solrevex.connection.gui.ValueProviderGUIProvider;
import com.solrevex.connection.util.ConnectionI18N;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.components.LinkRemoteButton;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.nexus.NexusUtilities;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom GUI for the AI Hub vault value source handler.
 */
public class VaultValueProviderGUI extends DefaultValueProviderGUI {

	/**
	 * Path appended to the server base URL. It points the browse page at the Connections folder,
	 * and the encoded connection name follows it.
	 */
	private static final String BROWSE_PREFIX = "/faces/restricted/browse.xhtml?location=%2FConnections%2F";


	@Override
	public JComponent createConfigurationComponent(JDialog parent, ValueProvider provider, final ConnectionInformation connection, boolean editmode) {
		String url;
		// RemoteRepository exposes its base URL as an object, so toString is needed here.
		// VersionedServerRepository already returns a string.
		if (connection.getRepository() instanceof RemoteRepository){
			url = createBrowseUrl(((RemoteRepository) connection.getRepository()).getBaseUrl().toString(), connection.getConfiguration().getName());
		} else if (connection.getRepository() instanceof VersionedServerRepository){
			url = createBrowseUrl(((VersionedServerRepository) connection.getRepository()).getBaseUrl(), connection.getConfiguration().getName());
		} else {
			// Connections outside a server repository keep the parent's standard component.
			return super.createConfigurationComponent(parent, provider, connection, editmode);
		}
		// The link text is looked up under the provider type plus ".sources_configuration", with
		// the URL as an argument.
		String linkText = ConnectionI18N.getValueProviderTypeName(provider.getType() + "." + "sources_configuration", url);

		// Two columns, with 50 px horizontal and 8 px vertical gaps: the label on the left and the
		// link button on the right.
		JPanel panel = new JPanel(new GridLayout(0, 2, 50, 8));
		panel.add(new JLabel(NO_CONFIG_NEEDED_LABEL));
		LinkRemoteButton button = new LinkRemoteButton(new ResourceAction("link_action", url, linkText) {

			private static final long serialVersionUID = 1L;

			@Override
			public void loggedActionPerformed(ActionEvent e) {
				RMUrlHandler.openInBrowser(url);
			}
		});
		button.setBorder(BorderFactory.createEmptyBorder());
		// Wraps the button with an information icon for the "no_configuration" key of this
		// provider type.
		panel.add(addInformationIcon(button, provider.getType(), "no_configuration", parent));
		return panel;
	}


	@Override
	public String getCustomLabel(ValueProviderGUIProvider.CustomLabel key, ValueProvider provider, ConnectionInformation connection, String group, String parameterKey, Object... args) {
		String url;
		if (connection.getRepository() instanceof RemoteRepository){
			url = createBrowseUrl(((RemoteRepository) connection.getRepository()).getBaseUrl().toString(), connection.getConfiguration().getName());
		} else if (connection.getRepository() instanceof VersionedServerRepository){
			url = createBrowseUrl(((VersionedServerRepository) connection.getRepository()).getBaseUrl(), connection.getConfiguration().getName());
		} else {
			// Unlike the panel, labels return null rather than deferring to the parent for other
			// repositories.
			return null;
		}
		// Passes only the URL as argument and drops the caller's args.
		return super.getCustomLabel(key, provider, connection, group, parameterKey, url);
	}

	/**
	 * For a base URL B and a connection named "sales", this yields B followed by BROWSE_PREFIX and
	 * the encoded "sales".
	 */
	private String createBrowseUrl(String baseUrl, String connectionName) {
		return baseUrl + BROWSE_PREFIX + NexusUtilities.encodeString(connectionName);
	}
}
