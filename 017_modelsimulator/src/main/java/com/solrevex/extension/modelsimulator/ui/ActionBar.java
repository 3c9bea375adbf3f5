package com.solrevex.extension.modelsimulator.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Displays a list of actions that the user (or system) can take.  "More" actions that will not
 * fit in the space allotted are listed in the "More" menu.
 *
 */
public class ActionBar extends JPanel {

	private static final long serialVersionUID = 7803189181483874954L;

	/**
	 * Segments of the ActionBar that can be targeted.  All actions belong to one segment or another.
	 */
	public enum Segment { LEFT, RIGHT, MORE };
	
	/**
	 * Width in pixels below which the RIGHT actions move into the More menu.
	 */
	public static final int STANDARD_MIN_COMPONENT_SIZE = 1000;
	
	/** Maps the unique key (typically an action name) to an action component */
	private Map<String, WebButton> allActionComponents = new HashMap<String, WebButton> ();
	/** Maps the unique key (typically an action name) to an action segment (left, right, or more) */
	private Map<String, Segment> allActionSegments = new LinkedHashMap<String, Segment> ();
	
	private JPanel leftSegment;
	private JPanel rightSegment;
	private MoreAction moreAction;
	private WebButton moreButton;
	
	/**
	 * Guards against re-entry, since moving buttons can trigger further resize events.
	 */
	private boolean handlingResizing = false;
	
	private int minComponentSize = STANDARD_MIN_COMPONENT_SIZE;
	
	
	/**
	 * Default constructor uses the default minimum component width of 1000.  This is the width that the component
	 * must be before moving any components to the "more" segment.
	 */
	public ActionBar () {
		this (STANDARD_MIN_COMPONENT_SIZE);
	}
	
	
	/**
	 * Constructor with the minimum component width.  This is the width that the component must be before
	 * moving any components to the "more" segment.
	 */
	public ActionBar (int minComponentSize) {
		// Below this width, the RIGHT actions are shown in the More menu instead of the right
		// segment.
		this.minComponentSize = minComponentSize;
		initGUI ();
	}
	
	
	private void initGUI () {
		setBackground (Color.white);
		setLayout (new GridBagLayout ());
		
		GridBagConstraints c = new GridBagConstraints ();
		c.fill = GridBagConstraints.BOTH;
		// The segments keep their preferred width; only the glue added next takes extra space.
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets (0, 0, 0, 0);
		
		
		leftSegment = new JPanel (new FlowLayout (FlowLayout.LEFT));
		leftSegment.setBackground (Color.white);
		leftSegment.setBorder (null);
		add (leftSegment, c);
		
	
		c.weightx = 1;
		
		// add glue as the next component so that any extra space is added here, pushing
		// the left set of actions to the left, and the right set of actions to the right
		add (Box.createHorizontalGlue (), c);
		
		
		rightSegment = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		rightSegment.setBackground (Color.white);
		rightSegment.setBorder (null);
		c.weightx = 0;
		add (rightSegment, c);
		
		moreAction = new MoreAction ();
		moreButton = new WebButton (moreAction);
		moreAction.setInvoker (moreButton);
		// Hidden until the More menu holds an action; moveComponentsBasedOnSize updates this.
		moreButton.setVisible (false);
		add (moreButton, c);
		
		addComponentListener (new ComponentAdapter () {

			/**
			 * Move any actions as needed when resizing occurs.
			 */
			@Override
			public void componentResized (ComponentEvent e) {
				// Called for every resize, so buttons move back and forth as the width crosses
				// minComponentSize.
				handleResizing ();
			}
		
			
			/**
			 * Force the resizing technique when the component is initially shown.
			 */
			@Override
			public void componentShown (ComponentEvent e) {
				// Needed because a bar shown at its final size gets no resize event.
				handleResizing ();
			}
		});
	}
	
	
	/**
	 * Add an action.  This will go into the "left" segment that is left justified.
	 * @param key: a unique identifier for the action
	 * @param action: the Action to be taken
	 */
	public void addAction (String key, Action action) {
		addAction (key, action, false, Segment.LEFT);
	}
	
	
	/**
	 * Add an action.  This will go into the "left" segment that is left justified.
	 * @param key: a unique identifier for the action
	 * @param action: the Action to be taken
	 * @param highlighted: <code>true</code> if this is the highlighted action
	 */
	public void addAction (String key, Action action, boolean highlighted) {
		addAction (key, action, highlighted, Segment.LEFT);
	}
	
	
	/**
	 * Add an action to the specified segment.
	 * @param key: a unique identifier for the action
	 * @param action: the Action to be taken
	 * @param highlighted: <code>true</code> if this is the highlighted action
	 * @param segment: the segment where the action should appear.
	 */
	public void addAction (String key, Action action, boolean highlighted, Segment segment) {
		WebButton actionComponent = new WebButton (action);
		actionComponent.setHighlighted (highlighted);
		// A repeated key replaces both map entries, while the earlier button stays in the panel it
		// was added to.
		allActionComponents.put (key, actionComponent);
		allActionSegments.put (key, segment);
		switch (segment) {
		case LEFT:
			leftSegment.add (actionComponent);
			break;
		case RIGHT:
			rightSegment.add (actionComponent);
			break;
		// MORE actions are only placed in the menu; their button stays in the map, so the
		// key-based methods still find it.
		case MORE:
			moreAction.addMoreAction (action);
			break;
		}
	}
	
	
	/**
	 * Perform the action indicated by the given key.
	 * @param key: identifies the action to be performed 
	 */
	public void performAction (String key) {
		// The key must have been added; an unknown key yields null here.
		WebButton actionComponent = allActionComponents.get (key);
		actionComponent.doClick ();
	}
	
	
	/**
	 * Set whether or not the action is highlighted.
	 * @param key: identifies the action
	 * @param highlighted: whether or not this action is highlighted
	 */
	public void setActionHighlighted (String key, boolean highlighted) {
		WebButton actionComponent = allActionComponents.get (key);
		actionComponent.setHighlighted (highlighted);
	}
	
	
	/**
	 * Set whether or not the action button is enabled.
	 * @param key: identifies the action
	 * @param enabled: whether or not this action is enabled
	 */
	public void setActionEnabled (String key, boolean enabled) {
		Component actionComponent = allActionComponents.get (key);
		actionComponent.setEnabled (enabled);
	}
	
	
	/**
	 * Returns whether or not the action button is enabled.
	 * @param key: identifies the action
	 * @return <code>true</code> if the action button is enabled;
	 *  <code>false</code> otherwise
	 */
	public boolean isActionEnabled (String key) {
		Component actionComponent = allActionComponents.get (key);
		return actionComponent.isEnabled ();
	}
	
	
	/**
	 * Returns the web button for the action.
	 * @param key: identifies the action
	 * @return the web button
	 */
	public WebButton getWebButton (String key) {
		return allActionComponents.get (key);
	}

	
	/**
	 * Set whether or not the all standard action buttons are enabled.  The
	 * More button will be enabled/disabled using the given flag as well.  Any
	 * action button that is specifically disabled in the system will also need to
	 * be enabled.
	 * @param enabled: whether or not the buttons are enabled
	 */
	public void setAllActionsEnabled (boolean enabled) {
		// This also covers buttons of MORE-segment actions, which are never displayed.
		for (String key : allActionComponents.keySet ()) {
			setActionEnabled (key, enabled);
		}
		moreButton.setEnabled(enabled);
	}

	
	/**
	 * Handle the movement of actions from the standard segment to the more segment based on the
	 * width of the component.
	 */
	private void handleResizing () {

		// Swing components must be changed on the event dispatch thread, so calls from other
		// threads are queued there.
		if (SwingUtilities.isEventDispatchThread())
			moveComponentsBasedOnSize ();
		else {
			SwingUtilities.invokeLater (this::moveComponentsBasedOnSize);
		}
	}
	
	
	private void moveComponentsBasedOnSize () {
		if (handlingResizing)
			return;
		
		handlingResizing = true;
		
		// Narrow: the right segment is emptied and each RIGHT action goes into the More menu at
		// positions 0, 1, 2…, in the order keys were added, kept by the LinkedHashMap.
		if (getWidth () < minComponentSize) {
			// remove all buttons in the component for this width
			rightSegment.removeAll ();
			
			// re-add the buttons that belong in the more segment
			int index = 0;
			for (String key : allActionSegments.keySet ()) {
				Segment segment = allActionSegments.get (key);
				if (Segment.RIGHT.equals (segment)) {
					WebButton button = allActionComponents.get (key);
					button.setHovering (false);
					Action action = button.getAction ();
					// put in the more action
					moreAction.addMoreAction (action, index);
					index++;
				}
			}
		}
		else {
			// remove the more buttons and put them back into their standard place
			for (String key : allActionSegments.keySet ()) {
				Segment segment = allActionSegments.get (key);
				if (Segment.RIGHT.equals (segment)) {
					WebButton button = allActionComponents.get (key);
					button.setHovering (false);
					moreAction.removeMoreAction (button.getAction ());
					// Adding a button already in rightSegment moves it to the end, so repeated
					// passes keep the original order.
					rightSegment.add (button);
				}
			}
		}

		// Also stays visible when the bar is wide, if any action was added to the MORE segment.
		moreButton.setVisible (moreAction.getSize () > 0);
		
		handlingResizing = false;
	}
}
