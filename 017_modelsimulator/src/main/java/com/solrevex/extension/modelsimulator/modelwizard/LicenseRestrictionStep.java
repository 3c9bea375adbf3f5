/*
 * A panel that tells the user which license edition is active, next to an HTML link that opens a
 * URL when clicked. One GridBagConstraints object places both parts: the message goes in column 0
 * and the link in column 1 of row 0. The message text, the link text and the target URL all come
 * from I18N keys.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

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
 * Informs the user that the active license does not permit the model wizard and offers a link for more information.
 */
public class LicenseRestrictionStep extends JPanel {

	private static final long serialVersionUID = 1709785271144187318L;

	/**
	 * Basic constructor
	 */
	public LicenseRestrictionStep() {
		setLayout(new GridBagLayout());

		// This one constraints object is reused for both parts. Only gridx changes before the link
		// is added, so both parts share row 0 and the centre anchor.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.CENTER;

		// The edition string becomes part of an I18N key, so every edition needs a matching
		// "gui.license.solrevex-studio.<edition>.label" entry.
		String currentLicense = ProductConstraintManager.INSTANCE.getActiveLicense().getProductEdition();
		String licenseReadable = I18N.getGUIMessage("gui.license.solrevex-studio." + currentLicense + ".label");
		JLabel infoText = new JLabel(
				I18N.getGUIMessage("gui.label.model_wizard.license_violation.message", licenseReadable, 0));
		add(infoText, constraints);
		JEditorPane link = new ExtendedHTMLJEditorPane("text/html", "");
		// The cast requires the pane's editor kit to be an ExtendedHTMLEditorKit. The rules go
		// into that kit's style sheet and shape how the HTML text set below is rendered.
		StyleSheet css = ((ExtendedHTMLEditorKit) link.getEditorKit()).getStyleSheet();
		css.addRule("body {font-family:Sans-serif;font-size:12pt}");
		css.addRule("h3 {margin:0; padding:0; margin-top:10px; }");
		css.addRule("h4 {margin-bottom:1px; margin-top:10px; padding:0; color:#446699; font-size:12px}");
		css.addRule("p  {margin-top:0; margin-bottom:2ex; padding:0}");
		css.addRule("ul li {padding-bottom:1ex}");
		css.addRule("li ul li {padding-bottom:0}");
		css.addRule("dt  {font-weight:bold;}");
		css.addRule("p  {margin-top:0px; margin-bottom:10px;}");
		link.setEditable(false);
		// Without opacity the panel's background shows through, so the link reads as inline text
		// rather than a text field.
		link.setOpaque(false);
		link.setText(I18N.getGUIMessage("gui.label.model_wizard.license_violation.button"));
		link.addHyperlinkListener(e -> {
			// Only activation (a click) opens the URL. Hover events such as ENTERED and EXITED
			// reach this listener too but are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				RMUrlHandler
					.handleUrl(I18N.getGUIMessage("gui.label.model_wizard.license_violation.url"));
			}
		});
		// The link goes to the right of the message in the same row; the centre anchor is
		// unchanged.
		constraints.gridx = 1;
		add(link, constraints);
	}

}
