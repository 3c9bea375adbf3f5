/*
 * Base for Swing actions that carry four icon variants: normal, highlight, disabled and white. All
 * four are loaded once in the constructor from named image resources under a fixed resource
 * folder. Subclasses supply the action behavior, and callers pick a variant through the getters.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.tools.Tools;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action which provides different kinds of icons to be used via Actions.
 * 
 */
public abstract class IconAction extends AbstractAction {

	private static final long serialVersionUID = 6486872680263027948L;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	private Icon normalIcon;
	private Icon highlightIcon;
	private Icon disabledIcon;
	private Icon whiteIcon;

	public IconAction(String name, String normalName, String highlightName, String disabledName, String whiteName) {
		super(name);
		normalIcon = generateIcon(normalName);
		highlightIcon = generateIcon(highlightName);
		disabledIcon = generateIcon(disabledName);
		whiteIcon = generateIcon(whiteName);
	}

	private Icon generateIcon(String iconName) {
		// Each name is resolved under RESOURCE_PREFIX with this class's class loader, so all four
		// images must sit in that one folder.
		URL imageURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, iconName);
		return new ImageIcon(imageURL);
	}

	public Icon getNormalIcon() {
		return normalIcon;
	}

	public Icon getHighlightIcon() {
		return highlightIcon;
	}

	public Icon getDisabledIcon() {
		return disabledIcon;
	}

	public Icon getWhiteIcon() {
		return whiteIcon;
	}

}
