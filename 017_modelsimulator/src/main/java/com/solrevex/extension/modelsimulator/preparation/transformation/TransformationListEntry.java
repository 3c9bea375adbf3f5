/*
 * Pairs a transformation with a flag telling whether it opens a new group in the list; both are
 * set once in the constructor and are only read afterwards.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

public class TransformationListEntry {

	private Transformation transformation;
	private boolean firstInGroup;

	public TransformationListEntry(Transformation transformation, boolean firstInGroup) {
		this.transformation = transformation;
		this.firstInGroup = firstInGroup;
	}

	/**
	 * @return the transformation
	 */
	public Transformation getTransformation() {
		return transformation;
	}

	/**
	 * @return the firstInGroup
	 */
	public boolean isFirstInGroup() {
		return firstInGroup;
	}

	
}
