package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A component on top of a panel showing the current step or a help message etc.
 */
public class TitleComponent extends JPanel {

	private static final long serialVersionUID = -4614061993447579795L;

	public static final float DEFAULT_SIZE = 28f;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	/**
	 * Loaded once per class and shared by all instances. The lookup uses IconAction's class
	 * loader, not the instance classLoader field.
	 */
	private static Icon INFO_ICON;
	private static Icon INFO_HIGHLIGHT_ICON;
	static {
		URL iconURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "information_icon_16.png");
		INFO_ICON = new ImageIcon(iconURL);
		URL iconHighlightURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"information_highlight_icon_16.png");
		INFO_HIGHLIGHT_ICON = new ImageIcon(iconHighlightURL);
	}

	private JLabel titleLabel;

	private JLabel infoLabel;

	private String helpTextName;
	/**
	 * Read only when the info icon is clicked, so changes from setClassLoader and
	 * setResourcePrefix apply to the next click.
	 */
	private ClassLoader classLoader = this.getClass().getClassLoader();
	private String resourcePrefix = "com/solrevex/extension/modelsimulator/resources/turbo_prep/help/";

	/**
	 * Creates a new panel with a title label only, without an info line. The panel adapts its background color to the
	 * given backgroundColor.
	 */
	public TitleComponent(Color fontColor, Color backgroundColor) {
		this(fontColor, backgroundColor, false);
	}

	/**
	 * With showInfoLine false, infoLabel stays null and setInfoLine and setHelpTextName change
	 * nothing on screen.
	 */
	public TitleComponent(Color fontColor, Color backgroundColor, boolean showInfoLine) {
		initGUI(fontColor, backgroundColor, showInfoLine);
	}

	private void initGUI(Color fontColor, Color backgroundColor, boolean showInfoLine) {
		setLayout(new BorderLayout());
		setBackground(backgroundColor);

		titleLabel = createTitleLabel(fontColor);
		titleLabel.setBackground(backgroundColor);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 9, 0));
		add(titleLabel, BorderLayout.NORTH);

		if (showInfoLine) {
			infoLabel = new JLabel();
			infoLabel.setForeground(ChartTools.NEUTRAL_COLOR);
			infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
			infoLabel.setHorizontalTextPosition(SwingConstants.LEADING);
			infoLabel.setVerticalTextPosition(SwingConstants.CENTER);
			infoLabel.setIconTextGap(6);
			infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
			infoLabel.setBackground(backgroundColor);
			// The icon is shown from the start, but hover and click do nothing until a non-null
			// help text name is set.
			infoLabel.setIcon(INFO_ICON);

			infoLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {
					// Hover highlighting happens only while help is available.
					if (helpTextName != null) {
						infoLabel.setIcon(INFO_HIGHLIGHT_ICON);
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					if (helpTextName != null) {
						infoLabel.setIcon(INFO_ICON);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Logs the help access before opening the dialog, with the help text name as
					// the logged value.
					if (helpTextName != null) {
						UsageStatistics.logTurboPrepAction(UsageStatistics.TP_HELP_OPEN, helpTextName);

						SimpleHelpDialog helpDialog = new SimpleHelpDialog(
								PluginInitModelSimulator.getMainApplicationFrame(), classLoader, resourcePrefix, helpTextName);
						helpDialog.setSize(1200, 800);
						helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
						helpDialog.setVisible(true);
						// Restores the normal icon, because the highlight set on hover would
						// otherwise remain after opening the dialog.
						infoLabel.setIcon(INFO_ICON);
					}

				}
			});

			add(infoLabel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Changes the prefix of the resource for help texts. The full resource location consists of resourcePrefix and the
	 * text string defined by {@link #setHelpTextName(String)}.
	 */
	public void setResourcePrefix(String resourcePrefix) {
		this.resourcePrefix = resourcePrefix;
	}

	/**
	 * Changes the class loader used for help texts. If {@link #setHelpTextName(String)} is called with a non null
	 * argument and this class loader, the click on the information icon will lead to a dialog with help text
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Sets the name of the help text opened by a click on the information icon. If null, any help will become
	 * unavailable and the icon is hidden.
	 */
	public void setHelpTextName(String helpTextName) {
		this.helpTextName = helpTextName;

		if (infoLabel != null) {
			infoLabel.setIcon(helpTextName == null ? null : INFO_ICON);
		}
	}

	public void setInfoLine(String info) {
		if (infoLabel != null) {
			infoLabel.setText(info);
			// The tooltip repeats the info text wrapped in HTML tags, so HTML markup inside info
			// is rendered.
			infoLabel.setToolTipText("<html>" + info + "</html>");
		}
	}

	/**
	 * This overload changes only the title font size, not the component's dimensions, unlike the
	 * inherited setSize methods.
	 */
	public void setSize(float size) {
		titleLabel.setFont(titleLabel.getFont().deriveFont(size));
	}

	/**
	 * Bold at DEFAULT_SIZE, derived from the label's default font so the family is kept.
	 */
	public static JLabel createTitleLabel(Color foregroundColor) {
		JLabel label = new JLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD, DEFAULT_SIZE));
		label.setForeground(foregroundColor);
		return label;

	}

}
