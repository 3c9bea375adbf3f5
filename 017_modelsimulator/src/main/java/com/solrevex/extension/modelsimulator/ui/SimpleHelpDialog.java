/*
 * Non-modal "Help" dialog that loads an HTML resource through a class loader and shows it in a
 * read-only editor pane styled by StylesheetProvider. Clicked links go to RMUrlHandler. Every
 * constructor ends in initGUI; the shorter ones use the default help prefix and a null class
 * loader, which the longer ones replace with this class's loader.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;

/**
 * This is a simple dialog that serves as a help dialog. The dialog displays an html file
 */

public class SimpleHelpDialog extends JDialog {

	private static final long serialVersionUID = -7226491134549959718L;

	/**
	 * Default prefix used by the two-argument constructors.
	 */
	public static final String TP_HELP_RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/help/";

	public SimpleHelpDialog(final JFrame owner, final String resourceName) {
		this(owner, null, TP_HELP_RESOURCE_PREFIX, resourceName);
	}

	public SimpleHelpDialog(final JDialog owner, final String resourceName) {
		this(owner, null, TP_HELP_RESOURCE_PREFIX, resourceName);
	}

	/**
	 * getClass() is the runtime class, so a subclass loads through its own loader.
	 */
	public SimpleHelpDialog(final JFrame owner, final String resourcePrefix, final String resourceName) {
		super(owner, "Help", false);
		initGUI(getClass().getClassLoader(), resourcePrefix, resourceName);
	}

	public SimpleHelpDialog(final JFrame owner, final ClassLoader cl, final String resourcePrefix, final String resourceName) {
		super(owner, "Help", false);
		ClassLoader classLoader = cl;
		if (classLoader == null) {
			classLoader = getClass().getClassLoader();
		}
		initGUI(classLoader, resourcePrefix, resourceName);
	}

	public SimpleHelpDialog(final JDialog owner, final ClassLoader cl, final String resourcePrefix, final String resourceName) {
		super(owner, "Help", false);
		ClassLoader classLoader = cl;
		if (classLoader == null) {
			classLoader = getClass().getClassLoader();
		}
		initGUI(classLoader, resourcePrefix, resourceName);
	}

	private void initGUI(ClassLoader cl, final String resourcePrefix, final String resourceName) {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		// This placeholder stays visible if the help page cannot be read.
		final JEditorPane mainText = new JEditorPane("text/html", "<html>-</html>");
		mainText.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		// The provider's rules are merged into the kit's stylesheet before the kit is installed,
		// so loaded pages use them.
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		mainText.setEditorKit(hed);
		mainText.setBackground(Color.WHITE);

		mainText.setContentType("text/html");

		mainText.addHyperlinkListener(e -> {
			// Only clicks are handled; hover enter and exit events are ignored. The raw
			// description passes the href as written, including links that are not URLs.
			if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
				RMUrlHandler.handleUrl(e.getDescription());
			}
		});

		URL helpFile = Tools.getResource(cl, resourcePrefix, resourceName);
		// A failed read, including a missing resource, is logged and the dialog still opens
		// showing the placeholder.
		try {
			mainText.setPage(helpFile);
		} catch (IOException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot read the help text.", e);
		}
		ExtendedJScrollPane pane = new ExtendedJScrollPane(mainText);
		pane.setBackground(Color.WHITE);
		pane.getViewport().setBackground(Color.WHITE);
		// A null border removes the scroll pane's frame so the white page blends with the dialog.
		pane.setBorder(null);
		getContentPane().add(pane, BorderLayout.CENTER);

		JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton("Close");
		closePanel.add(closeButton);
		getContentPane().add(closePanel, BorderLayout.SOUTH);
		// The button only hides the dialog, so it can be shown again; DISPOSE_ON_CLOSE applies
		// only when the window itself is closed.
		closeButton.addActionListener(e -> setVisible(false));
	}

}
