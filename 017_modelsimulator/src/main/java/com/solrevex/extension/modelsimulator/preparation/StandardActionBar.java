/*
 * Builds the white panel that holds the data preparation action bar. The DataAction enum fixes
 * four things for each action: its label, its Action instance, the bar segment it goes into and a
 * group-start flag. The constructor walks the constants in declaration order and adds each one to
 * the ActionBar. It always leaves out Remove All, and it leaves out Process unless the current
 * mode is FULL. It then places the bar at the top of the panel.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.SolreVexMode;
import com.solrevex.extension.modelsimulator.preparation.actions.CleanseAction;
import com.solrevex.extension.modelsimulator.preparation.actions.CopyDataPathAction;
import com.solrevex.extension.modelsimulator.preparation.actions.DeleteAction;
import com.solrevex.extension.modelsimulator.preparation.actions.DeleteAllAction;
import com.solrevex.extension.modelsimulator.preparation.actions.GenerateAction;
import com.solrevex.extension.modelsimulator.preparation.actions.MergeAction;
import com.solrevex.extension.modelsimulator.preparation.actions.ModelAction;
import com.solrevex.extension.modelsimulator.preparation.actions.OpenChartsAction;
import com.solrevex.extension.modelsimulator.preparation.actions.OpenProcessAction;
import com.solrevex.extension.modelsimulator.preparation.actions.PivotAction;
import com.solrevex.extension.modelsimulator.preparation.actions.RenameAction;
import com.solrevex.extension.modelsimulator.preparation.actions.SaveAction;
import com.solrevex.extension.modelsimulator.preparation.actions.ShowHistoryAction;
import com.solrevex.extension.modelsimulator.preparation.actions.TransformAction;
import com.solrevex.extension.modelsimulator.ui.ActionBar;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Defines which actions will be shown during data preparation and where.
 */
class StandardActionBar extends JPanel {

	private static final long serialVersionUID = -4150440957523791026L;

	/**
	 * Each constant creates its Action once, when the enum is initialised, so every
	 * StandardActionBar built shares the same Action objects. The declaration order is the order
	 * in which the constructor adds them.
	 */
	public enum DataAction {
		TRANSFORM("Transform", new TransformAction(), ActionBar.Segment.LEFT, true),
		CLEANSE("Cleanse", new CleanseAction(), ActionBar.Segment.LEFT, false),
		GENERATE("Generate", new GenerateAction(), ActionBar.Segment.LEFT, false),
		PIVOT("Pivot", new PivotAction(), ActionBar.Segment.LEFT, false),
		MERGE("Merge", new MergeAction(), ActionBar.Segment.LEFT, false),
		MODEL("Model", new ModelAction(), ActionBar.Segment.RIGHT, true),
		OPEN_CHARTS("Charts", new OpenChartsAction(), ActionBar.Segment.RIGHT, false),
		OPEN_PROCESS("Process", new OpenProcessAction(), ActionBar.Segment.RIGHT, false),
		SHOW_HISTORY("History", new ShowHistoryAction(), ActionBar.Segment.RIGHT, false),
		SAVE("Save", new SaveAction(), ActionBar.Segment.MORE, true),
		RENAME("Rename", new RenameAction(), ActionBar.Segment.MORE, true),
		COPY("Copy", new CopyDataPathAction(), ActionBar.Segment.MORE, false),
		DELETE("Remove", new DeleteAction(), ActionBar.Segment.MORE, false),
		DELETE_ALL("Remove All", new DeleteAllAction(), ActionBar.Segment.MORE, false);

		private String key;
		private Action action;
		private ActionBar.Segment segment;
		private boolean firstInGroup;

		
		DataAction(String key, Action action, ActionBar.Segment segment, boolean firstInGroup) {
			this.key = key;
			this.action = action;
			this.segment = segment;
			this.firstInGroup = firstInGroup;
		}
		
		/**
		 * The key is both the label handed to addAction and the value that toString returns.
		 */
		public String getKey() {
			return this.key;
		}

		public Action getAction() {
			return this.action;
		}

		public ActionBar.Segment getSegment() {
			return this.segment;
		}
		
		public boolean isFirstInGroup() {
			return this.firstInGroup;
		}
		
		@Override
		public String toString() {
			return this.key;
		}
	}
	
	
	/**
	 * There is one ActionBar per panel, and getActionBar exposes it so callers can work with the
	 * actions added here.
	 */
	private ActionBar actionBar = new ActionBar(1000);

	StandardActionBar() {
		for (DataAction dataAction : DataAction.values()) {
			// DELETE_ALL is never added to the bar here, even though it has a segment assigned.
			if (!DataAction.DELETE_ALL.equals(dataAction)) {
				if (DataAction.OPEN_PROCESS.equals(dataAction)) {
					// The mode is read only once, at construction, so a later mode switch does not
					// add or remove Process on a bar that already exists.
					if (SolreVexMode.FULL.equals(SolreVexMode.getCurrentMode()))
						actionBar.addAction(dataAction.getKey(), dataAction.getAction(), false, dataAction.getSegment());
				}
				else
					actionBar.addAction(dataAction.getKey(), dataAction.getAction(), false, dataAction.getSegment());
			}
		}


		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		// NORTH keeps the bar at its preferred height at the top, and the white background fills
		// the rest of the panel.
		add(actionBar, BorderLayout.NORTH);
	}


	ActionBar getActionBar() {
		return actionBar;
	}

}
