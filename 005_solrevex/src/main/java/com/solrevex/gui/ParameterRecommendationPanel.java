package com.solrevex.gui;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * 
 * Abstract parent class of the different panels for parameter recommendation
 *
 */
public abstract class ParameterRecommendationPanel extends JXCollapsiblePane {
	
	private static final long serialVersionUID = -4508641954348060920L;
	private static final ImageIcon COLLAPSED_ICON = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.collapse_recommendations.icon"));
	private static final ImageIcon COLLAPSED_ICON_GREEN = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.collapse_recommendations_green.icon"));
	private static final ImageIcon COLLAPSED_ICON_ORANGE = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.collapse_recommendations_highlight.icon"));
	private static final ImageIcon OPENED_ICON = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.expand_recommendations.icon"));
	private static final ImageIcon OPENED_ICON_GREEN = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.expand_recommendations_green.icon"));
	private static final ImageIcon OPENED_ICON_ORANGE = SwingTools.createIcon("16/"
			+ I18N.getMessage(I18N.getGUIBundle(), "gui.action.expand_recommendations_highlight.icon"));

	protected final Operator operator;
	protected final ParameterType type;
	protected JPanel containerPanel;
	private final JLabel iconLabel;
	protected String selectedValue;
	protected boolean grayMode;
	
	/**
	 * fillPanel is called from here through setupGUI, so it runs before any subclass field
	 * initializer or constructor body. Implementations may only rely on the fields assigned above
	 * and on fields declared in this class.
	 */
	public ParameterRecommendationPanel(Operator operator, ParameterType type, JLabel iconLabel) throws IOException {
		this.operator = operator;
		this.type = type;
		this.iconLabel = iconLabel;
		setupGUI();		
	}
	
	/**
	 * Setup the basic GUI
	 * 
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	private void setupGUI() throws JsonParseException, JsonMappingException, IOException {
		this.setLayout(new BorderLayout());
		this.containerPanel = new JPanel();
		this.add(containerPanel, BorderLayout.CENTER);
		
		// update parameter value after closing the panel
		final PropertyChangeListener collapseListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// Only a collapse is handled here; an expansion changes nothing. The pending
				// selection is written to the operator once and then cleared, so a later collapse
				// does not write it again.
				if ("collapsed".equals(e.getPropertyName()) && isCollapsed()) {
					// The container stays hidden while collapsed; changeExpansionState makes it
					// visible again before expanding.
					containerPanel.setVisible(false);
					if (selectedValue != null) {
						operator.setParameter(type.getKey(), selectedValue);
						selectedValue = null;
					}					
				}							
			}			
		};	
		// The listener is registered before the initial setCollapsed(true). selectedValue is still
		// null at that point, so no parameter is written by it.
		addPropertyChangeListener("collapsed", collapseListener);
		
		// fillPanel runs after the container is in place and before the icon is chosen, so a
		// grayMode set while filling decides the first icon.
		fillPanel();

		this.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		this.setCollapsed(true);
		this.setCollapsedIcon();
	}
	
	/**
	 * Fills the container panel with the components of the recommendation panel
	 * 
	 * @throws IOException
	 */
	protected abstract void fillPanel()throws IOException;

	public String getOperatorName() {
		return operator.getName();
	}
	
	public String getParameterKey() {
		return type.getKey();
	}
	
	/**
	 * Create a headline panel with a gray label
	 * 
	 * @param headlineString
	 * @return
	 */
	protected JPanel makeHeadlinePanel(final String headlineString) {
		// The label keeps fixed insets while the weighted spacer takes the remaining width, so the
		// headline stays left-aligned.
		final JLabel headerLabel = new JLabel(headlineString);
		headerLabel.setForeground(Color.GRAY.darker());
		headerLabel.setHorizontalTextPosition(SwingConstants.TRAILING);

		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();

		// add the label to the panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(3, 10, 3, 5);
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(headerLabel, gbc);

		// add horizontal spacer
		gbc.gridx++;
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		panel.add(Box.createHorizontalBox(), gbc);		
		
		return panel;
	}
	
	/**
	 * Toggle the expansion state. If the panel changes to opened, the container panel is set
	 * to visible. The icon is chosen depending on {@code isHovered}.
	 * 
	 * @param isHovered
	 */
	public void changeExpansionState(boolean isHovered) {
		// This must happen before the toggle, because the collapse listener leaves the container
		// hidden.
		if (isCollapsed()) {
			containerPanel.setVisible(true);
		}					
		// The icon is chosen after the toggle so that it shows the new state.
		setCollapsed(!isCollapsed());
		if (isHovered) {
			setOrangeIcon();
		} else {
			setNormalIcon();
		}					
	}
	
	/**
	 * Collapse the recommendation panel
	 * 
	 */
	public void closePanel() {
		// Collapsing fires the collapse listener, which applies any pending selectedValue to the
		// operator.
		setCollapsed(true);
		setCollapsedIcon();
	}
	
	/**
	 * Sets the collapsed icon. It differentiates between gray and colored mode.
	 * 
	 */
	private void setCollapsedIcon() {
		if (grayMode) {
			iconLabel.setIcon(COLLAPSED_ICON);
		} else {
			iconLabel.setIcon(COLLAPSED_ICON_GREEN);
		}
	}	
	
	/**
	 * This method does not differentiate between different modes.
	 * 
	 */
	public void setOrangeIcon() {
		// The orange hover icon is the same in gray and green mode.
		iconLabel.setIcon(isCollapsed() ? COLLAPSED_ICON_ORANGE : OPENED_ICON_ORANGE);
	}
	
	/**
	 * Sets the icon for the current state. It differentiates between gray and colored mode.
	 * 
	 */
	public void setNormalIcon() {
		if (grayMode) {
			iconLabel.setIcon(isCollapsed() ? COLLAPSED_ICON : OPENED_ICON);
		} else {
			iconLabel.setIcon(isCollapsed() ? COLLAPSED_ICON_GREEN : OPENED_ICON_GREEN);
		}		
	}	
}
