package com.solrevex.extension.modelsimulator.export;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;
import com.solrevex.tools.Tools;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A {@link JPanel} describing one of the different export types:
 * <ul>
 * <li>Open the data in Turbo Prep</li>
 * <li>Store the data in a repository</li>
 * <li>Export the data to Qlik</li>
 * <li>Export the data to Excel</li>
 * <li>Export the data as CSV file</li>
 * </ul>
 * An object of this class can be highlighted and informs the provided {@link ExportTypeListener} about an action.
 *
 */
public class ExportTypePanel extends JPanel {
	/**
	 * UID for serialization
	 */
	private static final long serialVersionUID = -8565784980068957727L;

	/**
	 * The package of all images used
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/export/";

	/**
	 * Enum to determine the export type.
	 * 
	 */
	public enum ExportTypes {
		/**
		 * A null extension marks a type that is not written to a file. The panel then shows no
		 * "(ext)" suffix, and ExportFileTools must not be given it.
		 */
		TURBO_PREP("Turbo Prep", "Open the data in Turbo Prep", null, "turbo_prep.png"),
		REPOSITORY("Repository", "Store the data in a repository", null, "solrevex_studio.png"),
		QLIK("Qlik", "Export the data for Qlik", ".qvx", "qlik.png"),
		EXCEL("Excel", "Export the data as Excel file", ".xlsx", "excel.png"),
		CSV("CSV", "Export the data as CSV file", ".csv", "csv.png");

		/**
		 * The name of the {@link ExportTypes}
		 */
		private String name;

		/**
		 * A message to explain what this type of export does.
		 */
		private String description;
		private String iconName;

		private String extension;

		/**
		 * Constructor that initialize the fields
		 */
		ExportTypes(String name, String description, String extension, String iconName) {
			this.name = name;
			this.description = description;
			this.extension = extension;
			this.iconName = iconName;
		}

		/**
		 * Generates an {@link Icon} which represents the export type.
		 *
		 * @return the Swing Icon which represents this type.
		 */
		Icon generateIcon() {
			// The icon is looked up as RESOURCE_PREFIX plus iconName through this panel's class
			// loader.
			URL imageURL = Tools.getResource(ExportTypePanel.class.getClassLoader(), RESOURCE_PREFIX, iconName);

			return new ImageIcon(imageURL);
		}

		String getName() {
			return name;
		}

		String getDescription() {
			return description;
		}

		String getExtension() {
			return extension;
		}

		@Override
		public String toString() {
			// Swing lists and combo boxes show the display name, for example "Qlik".
			return name;
		}

	}

	/**
	 * The {@link ExportTypes} this panel represents
	 */
	private ExportTypes exportType;

	/**
	 * Label of the panel for titles
	 */
	private JLabel headerLabel;

	/**
	 * Border used to highlight the panel
	 */
	private RoundedCornerBorder roundedCornerBorder;

	/**
	 * The {@link ExportTypeListener} which can be informed about selection
	 */
	private ExportTypeListener typeListener;

	/**
	 * Sole constructor.
	 *
	 * @param listener
	 *            - The listener, which gets informed about actions on this object
	 * @param callbackValue
	 *            - The value which gets passed backwards to identify the {@link ExportTypes} of this {@link ExportTypePanel}
	 */
	ExportTypePanel(ExportTypeListener listener, ExportTypes callbackValue) {
		// Set before initGUI, because initGUI reads the name, icon, description and extension from
		// it.
		exportType = callbackValue;
		initGUI(listener);
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI(ExportTypeListener listener) {
		typeListener = listener;

		// Panel with box layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// set border for panel
		roundedCornerBorder = new RoundedCornerBorder(ChartTools.NEUTRAL_LIGHT_COLOR, ChartTools.HIGHLIGHTED_BACKGROUND_LIGHT_COLOR, 1, 30);
		// The border is kept in a field so setSelected can change its color and thickness in
		// place.
		setBorder(roundedCornerBorder);

		// add something to push it down the center
		add(Box.createVerticalGlue());

		// add title and image
		headerLabel = new JLabel(exportType.name);
		headerLabel.setIcon(exportType.generateIcon());

		// The text sits below the icon, centered horizontally.
		headerLabel.setVerticalTextPosition(JLabel.BOTTOM);
		headerLabel.setHorizontalTextPosition(JLabel.CENTER);
		headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
		headerLabel.setFont(getFont().deriveFont(Font.BOLD, 18));
		headerLabel.setAlignmentX(CENTER_ALIGNMENT);
		headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));

		add(headerLabel);

		StringBuilder sb = new StringBuilder();
		sb.append(exportType.description);
		if (exportType.extension != null) {
			// For example "Export the data as CSV file (.csv)".
			sb.append(" (" + exportType.extension + ")");
		}

		JLabel introLabel = new JLabel(sb.toString());
		introLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
		introLabel.setAlignmentX(CENTER_ALIGNMENT);
		introLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));

		add(introLabel);

		// add another push
		add(Box.createVerticalGlue());

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// The listener must be non-null. Nothing checks it before this call.
				typeListener.handleTargetSelection(exportType, e);
			}
		});
	}

	/**
	 * Returns the {@link ExportTypes} this panel represents
	 */
	ExportTypes getType() {
		return exportType;
	}

	/**
	 * Changes the border and text style to highlight that this panel is currently selected or remove the highlight
	 * 
	 * @param selected
	 *            - if true, highlight the panel
	 */
	public void setSelected(boolean selected) {
		// The unselected values must match the ones set in initGUI, or deselecting would not
		// restore the starting look.
		if (selected) {
			roundedCornerBorder.setStrokeColor(ChartTools.HIGHLIGHT_COLOR);
			roundedCornerBorder.setThickness(2);
			headerLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
			// Changing the border object does not trigger a repaint by itself.
			repaint();
		} else {
			roundedCornerBorder.setStrokeColor(ChartTools.NEUTRAL_LIGHT_COLOR);
			roundedCornerBorder.setThickness(1);
			headerLabel.setForeground(ChartTools.NEUTRAL_COLOR);
			repaint();
		}
	}
}
