package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Component for rendering column annotations.
 *
 */
public class ColumnAnnotationRenderer extends JPanel {

	private static final long serialVersionUID = 2265312792825669504L;
	private JLabel textLabel;

	ColumnAnnotationRenderer() {
		initGUI();
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI() {
		setLayout(new BorderLayout());
		textLabel = new JLabel();
		textLabel.setOpaque(false);
		add(textLabel, BorderLayout.CENTER);
	}


	@Override
	public Dimension getPreferredSize() {
		// The height is fixed at 28 so that columns with and without an annotation line up.
		Dimension superSize = super.getPreferredSize();
		// fixed height even if no annotation is available
		return new Dimension(superSize.width, 28);
	}

	/**
	 * Sets the given {@link ColumnAnnotation} for this renderer. If the given annotation is <code>null</code>,
	 * the annotation text is erased and an invisible annotation is shown.
	 */
	void setColumnAnnotation(ColumnAnnotation columnAnnotation, Color containerBackground, boolean isHighlighted) {
		if (columnAnnotation == null) {
			// A single space rather than empty text keeps the label at line height. Painting it in
			// the container background makes it invisible.
			textLabel.setText(" ");
			textLabel.setForeground(containerBackground);
			setBackground(containerBackground);
			setBorder(null);
		} else {
			textLabel.setText(columnAnnotation.getText());
			// Highlighting is applied to both the font colour and the border fill, so the two stay
			// consistent.
			Color highlightedFontColor = isHighlighted ? SelectionDataTable.getHighlightedColor(columnAnnotation.getFontColor()) : columnAnnotation.getFontColor();
			Color highlightedBGColor = isHighlighted ? SelectionDataTable.getHighlightedColor(columnAnnotation.getBackgroundColor()) : columnAnnotation.getBackgroundColor();
			textLabel.setForeground(highlightedFontColor);
			// The panel itself always takes the container background. The coloured box comes only
			// from the border.
			setBackground(containerBackground);
			setBorder(new RoundedCornerBorder(highlightedFontColor, highlightedBGColor));
		}
	}

}
