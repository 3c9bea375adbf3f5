package com.solrevex.gui.monitoring;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.actions.SaveAction;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The process name panel shows the process name and its location. It automatically shortens the
 * base_location if necessary.
 *
 */
public class ProcessNamePanel extends JPanel {

	/**
	 * The right-pointing icon marks a collapsed process and the down-pointing one an expanded
	 * process; see setExpanded.
	 */
	private static final ImageIcon ICON_CLOSE = SwingTools.createIcon("16/laf_navigate_right.png");
	private static final ImageIcon ICON_OPEN = SwingTools.createIcon("16/laf_navigate_down.png");
	/**
	 * the color of the process location hint.
	 */
	private static final Color COLOR_PROCESS_LOCATION = Color.GRAY;
	/**
	 * the color of the panel background.
	 */
	private static final Color COLOR_HEADER = new Color(215, 215, 215);

	/** Color for the hovering button **/
	private static final Color COLOR_BUTTON_HOVER = new Color(230, 230, 230);

	/** the height of the panel. **/
	private static final int ROW_HEIGHT = 25;
	/**
	 * This is the minimal size of the process Icon, in order to show it correctly.
	 */
	private static final int MINIMAL_ICON_WIDTH = 25;

	/** number of pixels needed for calculating the maximum width of all displayed strings* **/
	private static final int ADDITIONAL_WIDTH_BUFFER = MINIMAL_ICON_WIDTH + 5;

	/** number of character stripped from the String in every iteration of this processNamePanel **/
	private static final int STEP_SIZE = 5;

	private static final long serialVersionUID = -8820627773434635779L;

	/**
	 * the icon indicating whether the process is expanded or not.
	 */
	private JLabel lblExpandIcon;

	/** button to jump to the process if it exists in the local repository. **/
	private JButton btOpenProcess;

	private JLabel lblProcessName;

	private JLabel lblProcessLocation;

	/**
	 * this variables contain the name of the process the buttons locate.
	 */
	private String processName, processLocation, repositoryName;

	/** model containing information about the current state of this monitoring information **/
	private MonitoringModel model;

	public ProcessNamePanel(MonitoringModel model, String repositoryName, String processLocation) {
		this.model = model;
		this.processLocation = processLocation;
		this.repositoryName = repositoryName;
		// Hand cursor because ProcessPanel toggles expansion when this panel is left-clicked.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		extractName();
		initGUI();
	}

	/**
	 * Extracts the process name from the base_location.
	 */
	private void extractName() {
		// Takes the text after the last '/'. Without a slash the whole location is the name, and a
		// trailing slash leaves an empty name.
		int lastIndex = processLocation.lastIndexOf("/");
		if (lastIndex == -1) {
			processName = processLocation;
		} else {
			processName = processLocation.substring(lastIndex + 1);
		}

	}

	/**
	 * Instantiates all Swing components and places them on this panel.
	 */
	private void initGUI() {

		setBackground(COLOR_HEADER);

		// Columns 2, 4, 6 and 8 hold icon, name, location and open button, and glue column 7
		// pushes the button to the right edge. Components sit in row 3 between minimal rows and
		// narrow gaps.
		this.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.GLUE_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] { FormFactory.MIN_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.MIN_ROWSPEC, }));

		lblExpandIcon = new JLabel("");
		lblExpandIcon.setHorizontalAlignment(SwingConstants.CENTER);
		// Must run after lblExpandIcon exists. The initial icon follows the expansion state kept
		// in the model.
		setExpanded(model.isExpanded(processLocation));
		this.add(lblExpandIcon, "2, 3");

		lblProcessName = new JLabel(processName);
		lblProcessName.setFont(lblProcessName.getFont().deriveFont(Font.BOLD).deriveFont(13F));
		this.add(lblProcessName, "4, 3");

		lblProcessLocation = new JLabel(processLocation);
		lblProcessLocation.setForeground(COLOR_PROCESS_LOCATION);
		this.add(lblProcessLocation, "6, 3");

		btOpenProcess = new JButton(new ResourceAction(true, "cloud_monitor.open_process") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				// The repository name prefix turns the stored location into the full location used
				// for both lookup and opening.
				String processLocation = repositoryName + ProcessNamePanel.this.processLocation;

				RepositoryLocation repositoryLocation = null;
				try {
					repositoryLocation = new RepositoryLocation(processLocation);
				} catch (MalformedRepositoryLocationException e) {
					LogService.getRoot().log(Level.WARNING, "Could not locate process.", e);
					return;
				}
				try {
					// A missing entry shows an error and opens nothing.
					if (repositoryLocation.locateEntry() == null) {
						SwingTools.showVerySimpleErrorMessage("cloud_monitor.process_not_existing");
						return;
					} else {
						// With unsaved changes, Cancel aborts, Yes starts an asynchronous save
						// before opening, and No opens without saving.
						if (SolreVexGUI.getMainFrame().isChanged()) {
							// could also check if process == the current process
							int returnVal = SwingTools.showConfirmDialog("cloud_monitor.unsaved_changes",
									JOptionPane.YES_NO_CANCEL_OPTION);
							if (returnVal == JOptionPane.CANCEL_OPTION) {
								// do not open the process until user decides
								return;
							} else if (returnVal == JOptionPane.YES_OPTION) {
								SaveAction.saveAsync(SolreVexGUI.getMainFrame().getProcess());
							}
						}
						OpenAction.open(processLocation, true);
					}

				} catch (RepositoryException e) {
					LogService.getRoot().log(Level.WARNING, "Repository entry could not be located.", e);
				}
			}
		});
		btOpenProcess.setHorizontalAlignment(SwingConstants.RIGHT);
		// Transparent and borderless until hovered. The mouse listener below turns on opacity and
		// border, so COLOR_BUTTON_HOVER only paints under the pointer.
		btOpenProcess.setOpaque(false);
		btOpenProcess.setContentAreaFilled(false);
		btOpenProcess.setBorderPainted(false);
		btOpenProcess.setBackground(COLOR_BUTTON_HOVER);
		btOpenProcess.setMinimumSize(new Dimension(MINIMAL_ICON_WIDTH, MINIMAL_ICON_WIDTH));
		btOpenProcess.setPreferredSize(new Dimension(MINIMAL_ICON_WIDTH, MINIMAL_ICON_WIDTH));
		btOpenProcess.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
				btOpenProcess.setBorderPainted(false);
				btOpenProcess.setOpaque(false);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				btOpenProcess.setBorderPainted(true);
				btOpenProcess.setOpaque(true);
			}
		});

		add(btOpenProcess, "8, 3");

		// Fixed height of 31 pixels (ROW_HEIGHT + 6). The maximum keeps its width so the vertical
		// BoxLayout in ProcessPanel stretches it only horizontally.
		setPreferredSize(new Dimension(180, ROW_HEIGHT + 6));
		setMinimumSize(new Dimension(180, ROW_HEIGHT + 6));
		setMaximumSize(new Dimension(getMaximumSize().width, ROW_HEIGHT + 6));
	}

	public void setProcessName(String name) {
		lblProcessName.setText(name);
	}

	public void setProcessLocation(String location) {
		lblProcessLocation.setText(location);
	}

	public void setExpanded(boolean value) {
		if (value) {
			lblExpandIcon.setIcon(ICON_OPEN);
		} else {
			lblExpandIcon.setIcon(ICON_CLOSE);
		}
	}

	/**
	 * Updates the GUI after a resize request has occurred.
	 */
	public void doResizeUpdate() {

		String nameString = processName;
		// Starts from the full strings on every call, so a wider panel shows unshortened text
		// again. This location includes the repository name, unlike the label set in initGUI. The
		// available width below subtracts icon, button and a 30 pixel buffer (MINIMAL_ICON_WIDTH +
		// 5).
		String locationString = repositoryName + processLocation;

		// we have minimum width and height for the image
		int maxPossibleWidth = this.getWidth() - lblExpandIcon.getWidth() - btOpenProcess.getWidth()
				- ADDITIONAL_WIDTH_BUFFER;

		int nameWidth = SwingTools.getStringWidth(lblProcessName, nameString);
		int locationWidth = SwingTools.getStringWidth(lblProcessLocation, locationString);

		// Both strings are cut to the same prefix length, starting from the longer one's length.
		int prefixLength = Math.max(nameString.length(), locationString.length());

		// locationWidth is considered independently from nameWidth (correct design would be
		// considering them all at once which is the case here because nameString and locationString
		// have the same expected size please do not copy this!)
		while (nameWidth + locationWidth > maxPossibleWidth && prefixLength > 0) {
			// Each pass lowers the allowed length by 5 characters and remeasures both strings
			// until their sum fits or the allowed length is used up.
			prefixLength = Math.max(0, prefixLength - STEP_SIZE);

			nameString = SwingTools.stripString(nameString, prefixLength, 10);
			locationString = SwingTools.stripString(locationString, prefixLength, 10);

			nameWidth = SwingTools.getStringWidth(lblProcessName, nameString);
			locationWidth = SwingTools.getStringWidth(lblProcessLocation, locationString);
		}

		lblProcessName.setText(nameString);
		lblProcessLocation.setText(locationString);
	}
}
