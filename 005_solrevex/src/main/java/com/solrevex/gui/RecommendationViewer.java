/*
 * Docks itself at the bottom of a Dockable's component and shows operator recommendations from a
 * RecommendationModel. When it has none to show, it shows a hint instead: a join prompt for
 * starter licenses, an init prompt, a disconnect label or an empty label. Model notifications,
 * parent resizes and header clicks all end in updateGUI, which rebuilds recommendationsPanel from
 * scratch each time. Each rebuild reads the collapsed flag and the parent height last recorded by
 * the resize listener. triggerCollapse and triggerExpand keep the collapsed flag, header border
 * and arrow icon in step before asking for that rebuild.
 */
package com.solrevex.gui;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.gui.license.onboarding.OnboardingDialog;
import com.solrevex.gui.license.onboarding.OnboardingManager;
import com.solrevex.gui.model.OperatorRecommendation;
import com.solrevex.gui.model.RecommendationModel;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceActionAdapter;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.FixedWidthLabel;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.tools.I18N;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

/**
 * A viewer for a {@link RecommendationModel}.
 */
public class RecommendationViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Lower bound of the height-based limit in updateGUI; fewer still appear when the model
	 * returns fewer recommendations.
	 */
	private static int MIN_RECOMMENDATIONS = 3;

	/**
	 * Upper bound of that limit; with one recommendation per 95 pixels of parent height, any
	 * height of 475 or more reaches it.
	 */
	private static int MAX_RECOMMENDATIONS = 5;
	/**
	 * Parent height in pixels below which the viewer collapses, checked against the preferred
	 * height at setup and against the actual height on every resize.
	 */
	private static final int MIN_PARENT_HEIGHT = 300;
	private static final ImageIcon COLLAPSE_ICON = SwingTools
			.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.action.collapse_recommendations.icon"));
	private static final ImageIcon EXPAND_ICON = SwingTools
			.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.action.expand_recommendations.icon"));

	private static final ImageIcon COLLAPSE_HIGHLIGHT_ICON = SwingTools
			.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.action.collapse_recommendations_highlight.icon"));
	private static final ImageIcon EXPAND_HIGHLIGHT_ICON = SwingTools
			.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.action.expand_recommendations_highlight.icon"));
	/**
	 * One-pixel light gray line under the header; it is removed while collapsed and restored on
	 * expand.
	 */
	private static final MatteBorder HEADER_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY);

	/**
	 * Emptied and refilled on every updateGUI with recommendation panels, one hint component, or
	 * only a filler box.
	 */
	private JPanel recommendationsPanel;

	private JLabel emptyLabel;

	private JLabel disconnectLabel;

	private JPanel initPanel;

	private JPanel noMemberPanel;

	private FixedWidthLabel initLabel;

	private FixedWidthLabel noMemberLabel;

	private JPanel headerPanel;

	private JLabel collapseLabel;

	private RecommendationModel model;
	private Dockable parentDockable;

	/**
	 * Last height reported by the resize listener; it stays 0 until the first resize, so the limit
	 * is MIN_RECOMMENDATIONS until then.
	 */
	private double parentHeight;

	/**
	 * While true, updateGUI adds no recommendation panels, only the header and a filler box.
	 */
	private boolean collapsed;

	/**
	 * 
	 * @param model
	 *            must not be null
	 * @param parentDockable
	 *            must not be null
	 * @throws IllegalArgumentException
	 *             if one of the parameters is {@code null}
	 */
	public RecommendationViewer(final RecommendationModel model, final Dockable parentDockable) {
		if (model == null) {
			throw new IllegalArgumentException("model must not be null!");
		}
		// The component is needed as well as the dockable, because setupGUI reads its preferred
		// size and adds the viewer to it.
		if (parentDockable == null || parentDockable.getComponent() == null) {
			throw new IllegalArgumentException("parentDockable must not be null!");
		}

		this.model = model;
		// The model may notify from any thread, so the rebuild is handed to the Swing event thread
		// with invokeLater rather than run inside update.
		this.model.addObserver(new Observer() {

			@Override
			public void update(final Observable o, final Object arg) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						RecommendationViewer.this.updateGUI();
					}
				});
			}
		});
		this.parentDockable = parentDockable;
		this.parentHeight = 0.0;
		this.collapsed = false;
		// Must come after model and parentDockable are assigned, since setupGUI reads both.
		setupGUI();
	}

	public RecommendationModel getModel() {
		return this.model;
	}

	/**
	 * Lays out the window of the component again after the delay in milliseconds, so the process
	 * panel makes room for the viewer once it is built, shown or hidden.
	 */
	public static void startProcessResizeTimer(final Component component, int delay) {
		// The timer fires once on the event thread after the delay. The window root is validated
		// so the whole layout is redone; when the component is not yet in a window, it is
		// validated alone.
		Timer timer = new Timer(delay, e -> {
			component.invalidate();
			Component root = SwingUtilities.getRoot(component);
			(root != null ? root : component).validate();
			component.repaint();
		});
		// Without this the timer would relayout again every delay milliseconds.
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Builds every component once, and updateGUI later only chooses among them. No rebuild runs
	 * here, so recommendationsPanel stays empty until the first model notification or parent
	 * resize.
	 */
	private void setupGUI() {
		setBackground(Color.WHITE);
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		JPanel mainPanel = new JPanel(new BorderLayout());
		this.recommendationsPanel = new JPanel(new GridBagLayout());
		this.recommendationsPanel.setBackground(getBackground());

		this.headerPanel = new JPanel(new GridBagLayout());
		this.headerPanel.setBorder(HEADER_BORDER);

		// add explicit collapse behavior
		MouseAdapter mouseListener = new MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent e) {
				// Only the left button toggles the state; other buttons do nothing.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (RecommendationViewer.this.collapsed) {
						triggerExpand();
					} else {
						triggerCollapse();
					}
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				// Leaving the header restores the plain arrow that matches the current state,
				// undoing the highlight set on entry.
				RecommendationViewer.this.collapseLabel
						.setIcon(RecommendationViewer.this.collapsed ? EXPAND_ICON : COLLAPSE_ICON);
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				RecommendationViewer.this.collapseLabel.setIcon(
						RecommendationViewer.this.collapsed ? EXPAND_HIGHLIGHT_ICON : COLLAPSE_HIGHLIGHT_ICON);
			}
		};
		this.headerPanel.addMouseListener(mouseListener);

		mainPanel.add(this.headerPanel, BorderLayout.NORTH);
		mainPanel.add(this.recommendationsPanel, BorderLayout.CENTER);
		// The header and the content scroll together, and the pane fills row 1 of this panel.
		ExtendedJScrollPane pane = new ExtendedJScrollPane(mainPanel);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(pane, gbc);

		this.emptyLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.empty.label"));
		this.emptyLabel.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.empty.tip"));
		this.emptyLabel.setIcon(SwingTools
				.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.empty.icon")));
		this.emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);

		this.disconnectLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.disconnect.label"));
		this.disconnectLabel
				.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.disconnect.tip"));
		this.disconnectLabel.setIcon(SwingTools
				.createIcon("16/" + I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.disconnect.icon")));
		this.disconnectLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Init Option
		this.initPanel = new JPanel();
		this.initPanel.setLayout(new GridBagLayout());
		GridBagConstraints ic = new GridBagConstraints();
		ic.gridx = 0;
		ic.gridy = 0;
		ic.insets = new Insets(5, 10, 5, 5);
		// The 100 is only a starting width; updateGUI sets it to the parent width minus 15 before
		// the panel is shown.
		this.initLabel = new FixedWidthLabel(100, I18N.getGUIMessage("gui.label.recommendations.init"));
		ic.weightx = 1.0;
		ic.fill = GridBagConstraints.HORIZONTAL;
		this.initPanel.add(this.initLabel, ic);
		ic.gridy++;
		ic.insets = new Insets(5, 5, 5, 5);
		JButton initButton = new JButton(new ResourceActionAdapter(false, "recommendations.init") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				new InitialDialog();
			}
		});
		initPanel.add(initButton, ic);

		// No Community Member Option
		this.noMemberPanel = new JPanel();
		this.noMemberPanel.setLayout(new GridBagLayout());
		GridBagConstraints mc = new GridBagConstraints();
		mc.gridx = 0;
		mc.gridy = 0;
		mc.insets = new Insets(5, 10, 5, 5);
		this.noMemberLabel = new FixedWidthLabel(100, I18N.getGUIMessage("gui.label.recommendations.no_member"));
		mc.weightx = 1.0;
		mc.fill = GridBagConstraints.HORIZONTAL;
		this.noMemberPanel.add(noMemberLabel, mc);
		mc.gridy++;
		mc.insets = new Insets(5, 5, 5, 5);
		JButton joinButton = new JButton(new ResourceActionAdapter(false, "recommendations.no_member") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The license is checked again at click time, so the branch follows the current
				// login state rather than the state at the last rebuild.
				boolean isNoCommunityMember = LicenseManagerRegistry.INSTANCE.get()
						.getActiveLicense(ProductConstraintManager.INSTANCE.getProduct()).isStarterLicense();
				if (isNoCommunityMember) { // user is not logged in --> open Dialog for login or creating new
											 // account
					OnboardingDialog onboardingDialog = new OnboardingDialog(OnboardingManager.WelcomeType.COMMUNITY_FEATURE);
					// After a successful onboarding the viewer is rebuilt first, then the same
					// dialog opens as in the logged-in branch.
					onboardingDialog.setAfterSuccessAction(new Runnable() {
						public void run() {
							RecommendationViewer.this.updateGUI();
							new InitialDialog();
						}
					});
					onboardingDialog.showWelcomeCard();
					onboardingDialog.setVisible(true);
				} else { // user is logged in --> open InitialDialog
					RecommendationViewer.this.updateGUI();
					new InitialDialog();
				}
			}
		});
		noMemberPanel.add(joinButton, mc);

		// add header
		JLabel headerLabel = new JLabel(
				I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.header.label"));
		headerLabel.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.label.recommendations.header.tip"));
		headerLabel.addMouseListener(mouseListener);
		this.collapseLabel = new JLabel();
		this.collapseLabel.setIcon(COLLAPSE_ICON);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5, 10, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		this.headerPanel.add(headerLabel, gbc);
		gbc.gridx = 1;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		this.headerPanel.add(this.collapseLabel, gbc);

		// check for collapse constraints
		int prefHeight = (int) parentDockable.getComponent().getPreferredSize().getHeight();
		// A height of 0 means the parent has not been sized yet, so it does not force a collapse.
		// The flag, border and icon are set here to their collapsed values.
		if (prefHeight > 0 && prefHeight < MIN_PARENT_HEIGHT) {
			// Mirrors triggerCollapse without its rebuild, since the content is built later by
			// updateGUI.
			this.headerPanel.setBorder(null);
			this.collapseLabel.setIcon(EXPAND_ICON);
			this.collapsed = true;
		}

		// initial visualization
		setVisible(!this.model.isInitialized() || this.model.isEnabled());

		// add self to parent panel
		if (JComponent.class.isAssignableFrom(parentDockable.getComponent().getClass())) {
			// If the parent is not a JComponent, the viewer is added nowhere and no resize
			// listener is set, so parentHeight stays 0.
			final JComponent parent = (JComponent) parentDockable.getComponent();
			parent.add(this, BorderLayout.SOUTH);
			parent.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(final ComponentEvent e) {
					// Stored so the next updateGUI can size the recommendation limit from it.
					RecommendationViewer.this.parentHeight = parent.getSize().getHeight();
					// A resize below 300 collapses, but a resize above it never expands; it only
					// rebuilds, so the user must click to expand. Example: a height of 250 while
					// expanded collapses and rebuilds; 250 again while collapsed returns early
					// from triggerCollapse with no rebuild.
					if (RecommendationViewer.this.parentDockable != null && RecommendationViewer.this.parentHeight > 0.0
							&& RecommendationViewer.this.parentHeight < MIN_PARENT_HEIGHT) {
						triggerCollapse();
					} else {
						updateGUI();
					}
				}

			});
		}
	}

	/**
	 * Chooses one branch: the join prompt for starter licenses, else the recommendations, else the
	 * init prompt, the disconnect label or the empty label. It then updates visibility and makes
	 * the parent lay out and repaint.
	 */
	private void updateGUI() {
		// Clearing first lets each branch add only its own content, with no leftovers from the
		// previous state.
		this.recommendationsPanel.removeAll();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		// if the user has a starter license (not logged in) display 'No community Member hint'
		boolean isNoCommunityMember = LicenseManagerRegistry.INSTANCE.get()
				.getActiveLicense(ProductConstraintManager.INSTANCE.getProduct()).isStarterLicense();
		// For a starter license the header is hidden even when the model has recommendations.
		if (isNoCommunityMember) {
			this.headerPanel.setVisible(false);
			gbc.insets = new Insets(0, 0, 0, 0);
			// Wraps the hint text to the current parent width, minus 15 pixels of margin.
			this.noMemberLabel.setWidth(this.parentDockable.getComponent().getWidth() - 15);
			this.recommendationsPanel.add(noMemberPanel, gbc);
		} else {
			// otherwise get an recommendation list from the model
			List<OperatorRecommendation> listOfRecommendations = this.model.getOperatorRecommendations();
			// set visibility and content of RecommendationViewer depending on the number of available
			// recommendations
			this.headerPanel.setVisible(listOfRecommendations.size() > 0);
			if (listOfRecommendations.size() > 0) {

				// fill panel with several recommendations
				if (!this.collapsed) {
					gbc.gridx = 0;
					// Spans both columns so each recommendation panel takes the full width.
					gbc.gridwidth = 2;
					gbc.weightx = 1.0;
					gbc.anchor = GridBagConstraints.NORTH;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets(0, 0, 0, 0);
					gbc.gridy++;

					int counter = 0;
					// Example: parentHeight 0 gives max(3, 0) = 3, then min(5, 3) = 3; 400 gives
					// 4.21, truncated to 4; 600 gives 6.3, capped at 5.
					int maxRecommendations = (int) Math.min(MAX_RECOMMENDATIONS,
							Math.max(MIN_RECOMMENDATIONS, this.parentHeight / 95.0));
					for (OperatorRecommendation rec : listOfRecommendations) {
						// The counter is compared before it is increased, so with a limit of 3 the
						// items seen at counts 0, 1 and 2 are added and the fourth ends the loop.
						if (counter++ >= maxRecommendations) {
							break;
						}
						RecommendationPanel recPanel = new RecommendationPanel(rec);
						this.recommendationsPanel.add(recPanel, gbc);
						gbc.gridy++;
					}

				}

				// add empty box as filler for positioning
				gbc.weighty = 1.0;
				// The filler takes all spare height so the recommendations stay at the top; when
				// collapsed it is the only row below the header.
				gbc.fill = GridBagConstraints.BOTH;
				gbc.insets = new Insets(0, 0, 0, 0);
				Box box = Box.createVerticalBox();
				box.setBackground(getBackground());
				this.recommendationsPanel.add(box, gbc);

			} else {

				// determine the specific fail reason
				if (!this.model.isInitialized()) {
					// Checked before connectivity, so an uninitialized model shows the init prompt
					// even when disconnected; the empty label appears only when the model is
					// initialized and connected but returned no recommendations.
					gbc.insets = new Insets(0, 0, 0, 0);

					this.initLabel.setWidth(this.parentDockable.getComponent().getWidth() - 15);
					this.recommendationsPanel.add(initPanel, gbc);

					// failed for a whole other reason
				} else if (!this.model.isConnected()) {
					gbc.insets = new Insets(5, 5, 5, 5);
					this.recommendationsPanel.add(this.disconnectLabel, gbc);
				} else {
					gbc.insets = new Insets(5, 5, 5, 5);
					this.recommendationsPanel.add(this.emptyLabel, gbc);
				}
			}
		}
		// set visibility
		setVisible(!this.model.isInitialized() || this.model.isEnabled());

		// notify parent panel of size change
		this.parentDockable.getComponent().revalidate();
		// necessary for repainting after collapse or expand
		this.parentDockable.getComponent().repaint();
	}

	private void triggerCollapse() {
		// The guard avoids a needless rebuild when already collapsed, which repeated resizes below
		// the minimum height would otherwise cause.
		if (this.collapsed) {
			return;
		}
		this.headerPanel.setBorder(null);
		this.collapseLabel.setIcon(EXPAND_ICON);
		this.collapsed = true;
		updateGUI();
	}

	private void triggerExpand() {
		// The guard makes a second expand a no-op; otherwise the header border is restored and the
		// content rebuilt with recommendations.
		if (!this.collapsed) {
			return;
		}
		this.headerPanel.setBorder(HEADER_BORDER);
		this.collapseLabel.setIcon(COLLAPSE_ICON);
		this.collapsed = false;
		updateGUI();
	}

}
