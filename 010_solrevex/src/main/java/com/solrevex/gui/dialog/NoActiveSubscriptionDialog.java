/*
 * Tells the user there is no active cloud subscription. It offers a button that opens the
 * subscription plans page in a browser, next to a dismiss button. The page address is read once
 * from the GUI message bundle when the class loads.
 */
package com.solrevex.gui.dialog;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Warns the user that it does not have an active subscription for Cloud Services.
 */
public class NoActiveSubscriptionDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	private static final String SUBSCRIPTION_PLAN_URL = I18N.getGUIMessage("gui.cloud_account.credits.url");
	
	public NoActiveSubscriptionDialog() {
		super("error.no_active_subscription", true);

		layoutDefault(new JPanel(), new AbstractButton[]{makeSubscriptionPlanBtton(), makeCancelButton("dismiss_cloud")});
	}

	private JButton makeSubscriptionPlanBtton() {
		ResourceAction viewSubscriptionPlanAction = new ResourceAction("view_subscription_plans") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// If the address cannot be parsed or opened, an error message naming it is
					// shown; either way ok() is called afterwards.
					RMUrlHandler.browse(new URI(SUBSCRIPTION_PLAN_URL));
				} catch (IOException | URISyntaxException e1) {
					SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", SUBSCRIPTION_PLAN_URL);
				}
				ok();
			}
		};
		return new JButton(viewSubscriptionPlanAction);
	}
}
