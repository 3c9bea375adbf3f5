/*
 * Displays process XML in an RSyntaxTextArea built on an XML-typed document and wrapped in an
 * RTextScrollPane that fills the panel. The details dialog fills it through setText once the
 * process has loaded.
 */
package com.solrevex.extension.mdm.gui.deployment.models.details;

import com.solrevex.gui.look.Colors;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A simple XML syntax editor showing a process.
 *
 */
class ProcessPanel extends JPanel {

	private static final long serialVersionUID = 4172143138689034659L;
	private RSyntaxTextArea editor;

	ProcessPanel() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		editor = new RSyntaxTextArea(new RSyntaxDocument("text/xml")) {

			private static final long serialVersionUID = 4209030889093600797L;

			// Only adds synchronization on the editor instance around the superclass call; the
			// text handling itself is unchanged.
			@Override
			public synchronized void setText(final String t) {
				super.setText(t);
			}

		};
		editor.setAnimateBracketMatching(true);
		editor.setAutoIndentEnabled(true);
		editor.setSelectionColor(Colors.TEXT_HIGHLIGHT_BACKGROUND);
		editor.setBorder(null);
		RTextScrollPane rTextScrollPane = new RTextScrollPane(editor);
		rTextScrollPane.setBorder(null);
		add(rTextScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Replaces the whole editor content with the given text.
	 */
	void setText(final String text) {
		editor.setText(text);
	}

}
