/*
 * Shows a one-row panel with a localized license-violation message next to an HTML link that opens
 * a localized URL. The message embeds a readable name for the active license's product edition,
 * looked up through a localized label. The message label sits in grid column 0 and the link in
 * column 1 of row 0, both centered.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedHTMLJEditorPane;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.StyleSheet;

/**
 * The window telling the user about license restrictions.
 *
 */
class LicenseRestrictionView extends JPanel {

	private static final long serialVersionUID = 4645557857605712659L;

	/**
	 * Creates the view with the license message and a link to more information.
	 */
	LicenseRestrictionView() {
		// One constraints object serves both children, because GridBagLayout copies the
		// constraints when a component is added; only gridx changes between the two add calls.
		this.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.CENTER;

		// The edition string becomes part of the I18N key, so every edition needs a
		// "gui.license.solrevex-studio.<edition>.label" entry.
		String currentLicense = ProductConstraintManager.INSTANCE.getActiveLicense().getProductEdition();
		String licenseReadable = I18N.getGUIMessage("gui.license.solrevex-studio." + currentLicense + ".label");

		// The readable edition name goes in as the first message argument, followed by the literal
		// 0.
		JLabel infoText = new JLabel(
				I18N.getGUIMessage("gui.label.deployments.license_violation.message", licenseReadable, 0));
		add(infoText, constraints);

		JEditorPane link = new ExtendedHTMLJEditorPane("text/html", "");
		// The cast only works if the pane's editor kit is an ExtendedHTMLEditorKit; any other kit
		// throws ClassCastException here.
		StyleSheet css = ((ExtendedHTMLEditorKit) link.getEditorKit()).getStyleSheet();
		css.addRule("body {font-family:Sans-serif;font-size:12pt}");
		css.addRule("h3 {margin:0; padding:0; margin-top:10px; }");
		css.addRule("h4 {margin-bottom:1px; margin-top:10px; padding:0; color:#446699; font-size:12px}");
		css.addRule("p  {margin-top:0; margin-bottom:2ex; padding:0}");
		css.addRule("ul li {padding-bottom:1ex}");
		css.addRule("li ul li {padding-bottom:0}");
		css.addRule("dt  {font-weight:bold;}");
		css.addRule("p  {margin-top:0px; margin-bottom:10px;}");

		// A JEditorPane showing HTML fires hyperlink events only while it is not editable, so the
		// link listener needs this.
		link.setEditable(false);
		// Non-opaque, so the panel's background shows through behind the link text.
		link.setOpaque(false);
		link.setText(I18N.getGUIMessage("gui.label.deployments.license_violation.button"));
		link.addHyperlinkListener(e -> {
			// Hovering also produces ENTERED and EXITED events, so the URL opens only on
			// ACTIVATED, which is a click.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				RMUrlHandler.handleUrl(I18N.getGUIMessage("gui.label.deployments.license_violation.url"));
			}
		});
		constraints.gridx = 1;
		add(link, constraints);
	}

}
