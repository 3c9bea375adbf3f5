package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.concurrency.operator.preprocessing.join.BeltTableJoin;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.MergeDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.preprocessing.IdTagging;
import com.solrevex.operator.preprocessing.filter.ChangeAttributeRole;
import com.solrevex.operator.preprocessing.join.ExampleSetMerge;
import com.solrevex.tools.LogService;
import com.solrevex.tools.OperatorService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Viewer panel for the result of a merge operation. Right now, a table presentation of the resulting
 * data is the only available representation.
 * 
 */
class MergeViewer extends JPanel {

	private static final long serialVersionUID = 8638159107444007432L;
	
	/** internal indicator for a special type of merge operation
	 *  and appropriate visualization settings */
	public enum MergeMode {
		/**
		 * NONE shows data without merge highlighting. Every merge type other than append maps to
		 * JOIN in done().
		 */
		NONE, APPEND, JOIN
	}		
	
	private MergeTable mergeTable;
	private DataInfoLine dataInfoLine;
	
	private MergePanel mergePanel;
	

	/** stores the merge operator that was applied to produce the current results */
	private MergeDataPathOperator lastMergeOperator;
	
	/** stores the resulting example set for later reference */
	private ExampleSet lastExampleSet;
	
	
	MergeViewer(MergePanel mergePanel) {
		this.mergePanel = mergePanel;
		
		initGUI();
	}
	
	
	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		
		mergeTable = new MergeTable();
		mergeTable.setBackground(Color.WHITE);
		mergeTable.getTableHeader().setBackground(Color.WHITE);
		ExtendedJScrollPane mergeTablePane = new ExtendedJScrollPane(mergeTable);
		mergeTablePane.setBorder(null);
		mergeTablePane.setBackground(Color.WHITE);
		mergeTablePane.getViewport().setBackground(Color.WHITE);
		add(mergeTablePane, BorderLayout.CENTER);
		
		dataInfoLine = new DataInfoLine(); 
		add(dataInfoLine, BorderLayout.SOUTH);
	}
	
	/**
	 * Sets the cached merge operator and example set to null.
	 */
	void invalidateLastOperation() {
		this.lastMergeOperator = null;
		this.lastExampleSet = null;
	}
	
	/**
	 * @return	the merge operator used to create the current result or <code>null</code>
	 */
	MergeDataPathOperator getCurrentMergeOperator() {
		return lastMergeOperator;
	}
	
	
	/**
	 * @return	the current resulting example set or <code>null</code>
	 */
	ExampleSet getCurrentExampleSet() {
		return lastExampleSet;
	}
	
	
	/**
	 * Returns an updated map of the current column widths of the underlying table.
	 * 
	 * @return	the current column widths mapped by the column names
	 */
	Map<String, Integer> getColumnWidths() {
		return mergeTable.getColumnWidths();
	}
	
	
	// --------------------------------------------------------------------------------------
	
	/**
	 * Updates the table presentation to the new data from the data path.
	 * 
	 * @param dataPath  the new data path
	 */
	void updateDataPath(DataPath dataPath) {
		invalidateLastOperation();
		// New data is shown unmerged: mode NONE, row count 0 and no highlight sets.
		mergeTable.setExampleSet(dataPath.getCurrentExampleSet(), MergeMode.NONE, 0, null, null);
		dataInfoLine.clearLegend();
		dataInfoLine.updateDataInfo(dataPath.getCurrentExampleSet());
		mergePanel.updateActionStates();
	}

	
	/**
	 * Merges the two given example set and stores the current versions in the viewer.
	 * @param first      first example set
	 * @param second     second example set
	 * @param mergeType  type of merge operation (append, join etc.)
	 * @param removeDuplicates  indicates whether the join should remove duplicate attributes (ignored in case of an append)
	 * @param generateIDs       indicates whether IDs should be generated
	 * @param joinKeys          join attribute definition, where each separate attribute pair is stored in an
	 *                          array of size two - first is the left and second is the right attribute name
	 *                          (ignored in case of an append or the <code>generateIDs</code> flag is set to true)
	 */
	synchronized void updateTable(final DataPath first, final DataPath second, final MergeControlPanel.MergeTypes mergeType, final boolean removeDuplicates, 
			final boolean generateIDs, final List<String[]> joinKeys) {
		
		// clean current data in case something crashes between
		// the table rebuild
		this.lastMergeOperator = null;
		this.lastExampleSet = null;
		
		// remember column widths
		final Map<String, Integer> desiredWidths = mergeTable.getColumnWidths();
		
		// The wait screen is shown before the worker starts. done() switches back in every
		// outcome, success or failure.
		mergePanel.switchToPreparationWaitScreen();
		
		MultiSwingWorker<Void, Void> operatorApplication = new MultiSwingWorker<Void, Void>() {

			private MergeDataPathOperator currentMergeOperator;
			private DataPathOperationException transformationException;
			private ExampleSet transformationResult;
			
			@Override
			protected Void doInBackground() {				
				try {
					currentMergeOperator = createMergeOperator(first, second, mergeType, removeDuplicates, generateIDs, joinKeys);
					transformationResult = currentMergeOperator.applyOperator(first.getCurrentExampleSet());					
					// An append keeps the operator's column order. A join puts the join keys first
					// (left names, or "id" when IDs are generated), then the other columns of the
					// first source in their order, then every remaining result column. Example:
					// first [a, k, b], key pair (k, k2), result [a, b, k, c] gives [k, a, b, c].
					if ((transformationResult != null) && !MergeControlPanel.MergeTypes.APPEND.equals(mergeType)) {
						// reorder join keys to the beginning and then the rest of the first data source
						List<String> desiredAttributeOrder = new LinkedList<String>();
						if (generateIDs) {
							desiredAttributeOrder.add("id");
						} else {
							for (String[] keyPair : joinKeys) {
								desiredAttributeOrder.add(keyPair[0]);
							}
						}
						Iterator<Attribute> attributeIterator = first.getCurrentExampleSet().getAttributes().allAttributes();
						while (attributeIterator.hasNext()) {
							Attribute attribute = attributeIterator.next();
							String attributeName = attribute.getName();
							// Names already listed are skipped, so a key column or a shared name
							// appears only once.
							if (!desiredAttributeOrder.contains(attributeName)) {
								desiredAttributeOrder.add(attributeName);
							}
						}
						// add the rest of the second data source
						attributeIterator = transformationResult.getAttributes().allAttributes();
						while (attributeIterator.hasNext()) {
							Attribute attribute = attributeIterator.next();
							String attributeName = attribute.getName();
							if (!desiredAttributeOrder.contains(attributeName)) {
								desiredAttributeOrder.add(attributeName);
							}
						}
						SimpleDataPathOperator.reorderAttributes(desiredAttributeOrder, transformationResult);
					}
				} catch (DataPathOperationException e) {
					transformationException = e;
				} catch (Throwable e) {
					transformationException = new DataPathOperationException(e.getMessage());
				}			
				return null;
			}
			
			public void done() {
				// After a failure both cached results are cleared, so the else branch below shows
				// the first source unmerged.
				if (transformationException != null) {
					// in case of an error simply show a message
					LogService.getRoot().log(Level.SEVERE, "Cannot perform merge: " + transformationException.getMessage(), transformationException);
					String message = transformationException.getMessage();
					if (message != null && message.startsWith("Java heap space")) {
						message = "Your machine does not have enough memory to finish this operation." + 
								"  Potentially you are creating too many combinations and might need to specify more join keys.";
					} 
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), 
							message, "Merge Failed",
							JOptionPane.ERROR_MESSAGE); 
					
					// clean old data because of unknown changes from the operator
					lastExampleSet = null;
					lastMergeOperator = null;
				} else {
					// remember transformation result
					lastMergeOperator = currentMergeOperator;
					lastExampleSet = transformationResult;
				}
				
				// This is also null without any exception when applyOperator returned null. In
				// that case the first source is shown unmerged.
				if (lastExampleSet != null) {
					MergeMode mergeMode = MergeMode.APPEND;
					if (!MergeControlPanel.MergeTypes.APPEND.equals(mergeType)) {
						mergeMode = MergeMode.JOIN;
					}
					// Row count of the first source, handed to the table together with the mode.
					int sizeOfFirst = first.getCurrentExampleSet().size();
					
					// determine highlight sets
					Set<String> joinKeyAttributes = null;
					Set<String> firstSetAttributes = null;
					// These sets follow the same key and first-source rules as the column ordering
					// in doInBackground. For an append both stay null.
					if (mergeMode.equals(MergeMode.JOIN)) {
						joinKeyAttributes = new HashSet<String>();
						if (generateIDs) {
							joinKeyAttributes.add("id");
						} else {
							for (String[] keyPair : joinKeys) {
								joinKeyAttributes.add(keyPair[0]);
							}
						}
						firstSetAttributes = new HashSet<String>();
						Iterator<Attribute> attributeIterator = first.getCurrentExampleSet().getAttributes().allAttributes();
						while (attributeIterator.hasNext()) {
							Attribute attribute = attributeIterator.next();
							String name = attribute.getName();
							if (!joinKeyAttributes.contains(name)) {
								firstSetAttributes.add(name);
							}
						}
					}
					
					mergeTable.setExampleSet(lastExampleSet, mergeMode, sizeOfFirst, joinKeyAttributes, firstSetAttributes);
					dataInfoLine.clearLegend();
					
					if (MergeMode.APPEND.equals(mergeMode)) {
						dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, "Rows from " + first.getDataName());
						dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, "Rows from " + second.getDataName());
					} else if (MergeMode.JOIN.equals(mergeMode)) {
						dataInfoLine.setLegendText(DataInfoLine.Legend.PURPLE, "Join Keys");
						dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, "Columns from " + first.getDataName());
						dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, "Columns from " + second.getDataName());
					}
					dataInfoLine.updateDataInfo(lastExampleSet);
				} else {
					mergeTable.setExampleSet(first.getCurrentExampleSet(), MergeMode.NONE, 0, null, null);
					dataInfoLine.clearLegend();
					dataInfoLine.updateDataInfo(first.getCurrentExampleSet());
				}
				
				// reapply old column widths
				mergeTable.setColumnWidths(desiredWidths);
				
				// switch back to table presentation
				mergePanel.switchToMergeScreen();
				// The update button is disabled after every run, including failed ones.
				mergePanel.setUpdateButtonEnabled(false);
				
				// update button states
				mergePanel.updateActionStates();
			}
		};
		
		operatorApplication.execute();
	}
	
	// -- UTILITY -----------------------------------------------------------------
	
	/**
	 * Creates a merge operator for the two given data paths.
	 * 
	 * @param first      first example set
	 * @param second     second example set
	 * @param mergeType  type of merge operation (append, join etc.)
	 * @param removeDuplicates  indicates whether the join should remove duplicate attributes (ignored in case of an append)
	 * @param generateIDs       indicates whether IDs should be generated
	 * @param joinKeys          join attribute definition, where each separate attribute pair is stored in an
	 *                          array of size two - first is the left and second is the right attribute name
	 *                          (ignored in case of an append or the <code>generateIDs</code> flag is set to true)
	 * @return	the new merge operator
	 * @throws DataPathOperationException  in case of creation problems
	 */
	@SuppressWarnings("deprecation")
	private MergeDataPathOperator createMergeOperator(DataPath first, DataPath second, MergeControlPanel.MergeTypes mergeType, 
			boolean removeDuplicates, boolean generateIDs, List<String[]> joinKeys) throws DataPathOperationException {
			
		if (MergeControlPanel.MergeTypes.APPEND.equals(mergeType)) {
			try {
				Operator append = OperatorService.createOperator(ExampleSetMerge.class);
						
				String finalNote = "Append " + second.getDataName() + " to " + first.getDataName();
				List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
				usageStats.add(new UsageStatisticsEntry("merge_type", "append"));
				return new MergeDataPathOperator("Append", append, finalNote, "example set 1", "example set 2",
						"merged set", second, usageStats);			
			} catch (OperatorCreationException e) {
				throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
			}
			
		} else {
			// create join operator, connected with generated ids if requested
			try {
				List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
				usageStats.add(new UsageStatisticsEntry("merge_type", mergeType.name()));
				String finalNote = "Join " + first.getDataName() + " with " + second.getDataName();
				
				Operator join = OperatorService.createOperator(BeltTableJoin.class);
				// default settings
				join.setParameter("keep_both_join_attributes", "false");
				// Keys always come from key_attributes, never from id roles, including the
				// generated "id" case.
				join.setParameter("use_id_attribute_as_key", "false");
				join.setParameter("remove_double_attributes", Boolean.toString(removeDuplicates));	
				usageStats.add(new UsageStatisticsEntry("remove_duplicates", Boolean.toString(removeDuplicates)));
				// the rest is up to the user
				switch (mergeType) {
				case LEFT:
					// JOIN_TYPES is used by position: 1 left, 2 right, 3 outer. The default
					// branch, including inner, uses 0.
					join.setParameter("join_type", BeltTableJoin.JOIN_TYPES[1]);
					finalNote += " (left join)";
					break;
				case RIGHT:
					join.setParameter("join_type", BeltTableJoin.JOIN_TYPES[2]);
					finalNote += " (right join)";
					break;
				case OUTER:
					join.setParameter("join_type", BeltTableJoin.JOIN_TYPES[3]);
					finalNote += " (outer join)";
					break;
				default:
					join.setParameter("join_type", BeltTableJoin.JOIN_TYPES[0]);
					finalNote += " (inner join)";
				}
				
				usageStats.add(new UsageStatisticsEntry("generate_ids", Boolean.toString(generateIDs)));
				// With generated IDs, joinKeys is ignored. Each input gets an ID column and the
				// join matches "id" to "id". The role change then turns the id back into a regular
				// attribute, so it shows as an ordinary "id" column.
				if (generateIDs) {
					List<String[]> idJoinKeys = new LinkedList<String[]>();
					idJoinKeys.add(new String[] { "id", "id" });
					join.setListParameter("key_attributes", idJoinKeys);
										
					// complex operator structure
					OperatorChain joinChain = OperatorService.createOperator(SimpleOperatorChain.class);
					// The chain is placed in the root subprocess of a new Process, so it has an
					// enclosing process.
					com.solrevex.Process process = new com.solrevex.Process();
					process.getRootOperator().getSubprocess(0).addOperator(joinChain);
					
					Operator generateIDOp1 = OperatorService.createOperator(IdTagging.class);
					Operator generateIDOp2 = OperatorService.createOperator(IdTagging.class);
					Operator changeRoleOp = OperatorService.createOperator(ChangeAttributeRole.class);
					changeRoleOp.setParameter("attribute_name", "id");
					changeRoleOp.setParameter("target_role", "regular");
					
					// Wiring: inner source 0 goes to the first ID tagger and then to the join's
					// left input. Inner source 1 goes to the second ID tagger and then to the
					// join's right input. The join output goes through the role change to inner
					// sink 0.
					joinChain.getSubprocess(0).addOperator(generateIDOp1);
					joinChain.getSubprocess(0).addOperator(generateIDOp2);
					joinChain.getSubprocess(0).addOperator(join);
					joinChain.getSubprocess(0).addOperator(changeRoleOp);
					
					joinChain.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(generateIDOp1.getInputPorts().getPortByIndex(0));
					joinChain.getSubprocess(0).getInnerSources().getPortByIndex(1).connectTo(generateIDOp2.getInputPorts().getPortByIndex(0));
					generateIDOp1.getOutputPorts().getPortByIndex(0).connectTo(join.getInputPorts().getPortByIndex(0));
					generateIDOp2.getOutputPorts().getPortByIndex(0).connectTo(join.getInputPorts().getPortByIndex(1));
					join.getOutputPorts().getPortByIndex(0).connectTo(changeRoleOp.getInputPorts().getPortByIndex(0));
					changeRoleOp.getOutputPorts().getPortByIndex(0).connectTo(joinChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));
					
					return new MergeDataPathOperator("Join", joinChain, finalNote, "in 1", "in 2",
							"out 1", second, usageStats);
				} else {
					// Each key entry is a two-element array, left name then right name, passed to
					// the join unchanged.
					usageStats.add(new UsageStatisticsEntry("number_of_join_keys", joinKeys.size() + ""));
					join.setListParameter("key_attributes", joinKeys);
					
					return new MergeDataPathOperator("Join", join, finalNote, "left", "right",
							"join", second, usageStats);
				}				
			} catch (OperatorCreationException e) {
				throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
			}

		}
	}
	
}
