/*
 * Builds the fixed, ordered list of transformation types for the Transform view and supplies the
 * group name, view, icon and remove entry to the abstract base through overrides. The constructor
 * fills the list before calling initGUI, and the overrides hand back the same list and the same
 * remove entry each time.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.tools.Tools;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Control panel for all transformations
 * 
 *
 */
public class TransformationControlPanel extends AbstractTransformationControlPanel {

	private static final long serialVersionUID = -4218701022569507110L;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static Icon TRANSFORMATION_ICON;

	static {
		// The icon is loaded once per class from the resource prefix via IconAction's class loader
		// and shared by all instances.
		URL imageURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "transform_icon_16.png");
		TRANSFORMATION_ICON = new ImageIcon(imageURL);
	}

	/**
	 * Kept in its own field so that getRemoveTransformation returns the same entry instance that
	 * sits third in the list.
	 */
	private TransformationListEntry removeTransformation = new TransformationListEntry(new RemoveTransformation(),
			false);

	private List<TransformationListEntry> allTransformationTypes = new LinkedList<>();

	/**
	 * The flag marks entries that open a new group, which gives three groups: Rename to Copy,
	 * Filter to Sort, and Replace to Split.
	 */
	TransformationControlPanel() {
		allTransformationTypes.add(new TransformationListEntry(new RenameTransformation(), true));
		allTransformationTypes.add(new TransformationListEntry(new ChangeTypeTransformation(), false));
		allTransformationTypes.add(removeTransformation);
		allTransformationTypes.add(new TransformationListEntry(new CopyTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new FilterTransformation(), true));
		allTransformationTypes.add(new TransformationListEntry(new FilterRangeTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new SampleTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new SortTransformation(), false));
		allTransformationTypes.add(new TransformationListEntry(new ReplaceTransformation(), true));
		allTransformationTypes.add(new TransformationListEntry(new SplitTransformation(), false));

		initGUI("Transform");
	}

	@Override
	public String getTransformationGroupName() {
		return "Transformations";
	}

	@Override
	public MainView.Views getTransformationGroupView() {
		return MainView.Views.TRANSFORM;
	}

	@Override
	public Icon getTransformationGroupIcon() {
		return TRANSFORMATION_ICON;
	}

	@Override
	public List<TransformationListEntry> getTransformationList() {
		// Returns the live list rather than a copy, so changes made by a caller alter this panel's
		// list.
		return allTransformationTypes;
	}

	@Override
	public TransformationListEntry getRemoveTransformation() {
		return removeTransformation;
	}
}
