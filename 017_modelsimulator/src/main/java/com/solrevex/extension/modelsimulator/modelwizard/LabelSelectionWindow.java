package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.BubbleBorder;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedHTMLJEditorPane;
import com.solrevex.tools.FontTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * A popup window to educate the user to choose the label attribute in the {@link DefineTaskStep}
 * 
 */
public class LabelSelectionWindow extends JWindow {

	/** serial id */
	private static final long serialVersionUID = 6337434576164624383L;

	/** the transparent background color */
	private static final Color TRANSPARENT_BG_COLOR = new Color(0, 0, 0, 0);

	/** the width of the popup */
	private static final int WIDTH = 420;

	/** the height of the popup */
	private static final int HEIGHT = 65;

	/**
	 * Instantiate in the DefineTaskStep
	 */
	LabelSelectionWindow() {
		// A fully transparent window lets only the bubble-shaped panel show, with no rectangular
		// window frame.
		setBackground(TRANSPARENT_BG_COLOR);
		// Converted to hex so the highlight colour can be used in inline CSS.
		String highlightColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);

		String htmlText = "<html><center><h3 style=\"margin-top:0px; padding-bottom:4px; font-weight: bold; font-size: 12px; color:" + highlightColorHex
				+ "\">Click on the data of the column you want to predict.</h3></center></html>";
		JPanel mainPanel = createColumnSelectionPanel(htmlText);

		add(mainPanel);

		// Fixed at 420 x 65, which fits the single-line hint.
		setSize(new Dimension(WIDTH, HEIGHT));
	}

	/**
	 * Creates a panel showing the given HTML text inside a highlighted bubble border.
	 * 
	 * @param text
	 *            the HTML text to show
	 * @return the created panel
	 */
	public static JPanel createColumnSelectionPanel(String text) {
		// The panel is transparent so the rounded bubble border shows, while the text pane inside
		// stays white. It is static so other views can build the same bubble.
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(TRANSPARENT_BG_COLOR);

		JEditorPane mainTextPane = new ExtendedHTMLJEditorPane("text/html", "<html></html>");
		mainTextPane.setFont(FontTools.getFont("SansSerif", Font.PLAIN, 12));

		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		// Uses the shared stylesheet, so the inline h3 style only adds colour, size and spacing.
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		mainTextPane.setEditorKit(hed);

		mainTextPane.setBackground(Color.WHITE);
		mainTextPane.setEditable(false);
		mainTextPane.setContentType("text/html");
		mainTextPane.setText(text);
		mainPanel.add(mainTextPane, BorderLayout.CENTER);
		mainPanel.setBorder(new BubbleBorder(ChartTools.HIGHLIGHT_COLOR, true));
		return mainPanel;
	}

}
