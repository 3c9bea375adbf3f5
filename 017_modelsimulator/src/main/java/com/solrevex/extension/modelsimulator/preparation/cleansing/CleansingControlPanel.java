/*
 * Defines the cleansing transformation group. It builds a fixed, ordered list of eight
 * transformations, each flagged as preselected or not, and exposes it through
 * getTransformationList. It identifies the group by name, the CLEANSE view and a shared icon. The
 * list is filled before initGUI is called, so anything read through getTransformationList during
 * setup is complete. It also contributes the auto cleansing action, which receives this panel as
 * the one its wizard works with.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.TransformationListEntry;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The control panel for the cleansing group.
 *
 */
public class CleansingControlPanel extends AbstractTransformationControlPanel {

private static final long serialVersionUID = -869993805779200787L;

	private static final String RESOURCE_PREFIX="com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	/**
	 * Loaded once in the static block below and shared by every instance.
	 */
	private static Icon CLEANSING_ICON;

	/**
	 * The same list instance is returned on every call, in the order the constructor adds the
	 * entries.
	 */
	private List<TransformationListEntry> allTransformationTypes = new LinkedList<TransformationListEntry>();

	/*
	 * Load icons.
	 */
	static {
		// The icon is resolved through IconAction's class loader under RESOURCE_PREFIX, not this
		// class's.
		URL imageURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "cleanse_icon_16.png");
		CLEANSING_ICON = new ImageIcon(imageURL);
	}

	/**
	 * The boolean on each entry marks whether it starts selected: here only low quality removal,
	 * missing value replacement and duplicate removal do.
	 */
	CleansingControlPanel() {
		// Add transformations. Select the good ones.
		allTransformationTypes.add(new TransformationListEntry(new RemoveLowQualityTransformation(), true));
		allTransformationTypes.add(new TransformationListEntry(new RemoveCorrelatedTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new ReplaceMissingTransformation(), true));
		allTransformationTypes.add(new TransformationListEntry(new NormalizationTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new DiscretizationTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new DummyEncodingTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new PCATransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new RemoveDuplicatesTransformation(), true));

		// Must come after the entries are added, see the overview.
		initGUI("Cleanse");
	}

	@Override
	public String getTransformationGroupName() {
		return "Cleansing";
	}

	@Override
	public MainView.Views getTransformationGroupView() {
		return MainView.Views.CLEANSE;
	}

	@Override
	public Icon getTransformationGroupIcon() {
		return CLEANSING_ICON;
	}

	@Override
	public List<TransformationListEntry> getTransformationList() {
		return allTransformationTypes;
	}

	@Override
	public List<Action> getPreTransformationActions() {
		// A new list and a new action are made on each call, each bound to this panel.
		List<Action> actions = new LinkedList<>();
		actions.add(new AutoCleansingAction(this));
		return actions;
	}
}
