/*
 * Stand-in for the absent host program: the key and class of an operator, as a descriptor declares
 * them (see OperatorService).
 */
package com.solrevex.operator;

import com.solrevex.gui.tools.SwingTools;

import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;

public class OperatorDescription {

	private final String key;
	private final Class<? extends Operator> operatorClass;

	public OperatorDescription(String key, Class<? extends Operator> operatorClass) {
		this.key = key;
		this.operatorClass = operatorClass;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return key;
	}

	public String getShortDescription() {
		return key;
	}

	/** The operator's icon; the stand-in has no operator icons, so a blank one. */
	public ImageIcon getSmallIcon() {
		return SwingTools.createIcon("16/" + key + ".png");
	}

	public Class<? extends Operator> getOperatorClass() {
		return operatorClass;
	}

	/** Calls the operator class's constructor that takes its description. */
	public Operator createOperatorInstance() throws OperatorCreationException {
		try {
			return operatorClass.getConstructor(OperatorDescription.class).newInstance(this);
		} catch (InvocationTargetException e) {
			throw new OperatorCreationException("Cannot create operator '" + key + "'", e.getCause());
		} catch (ReflectiveOperationException | LinkageError e) {
			// LinkageError: the class cannot load, e.g. its static block refused it
			throw new OperatorCreationException("Cannot create operator '" + key + "'", e);
		}
	}

	@Override
	public String toString() {
		return key + " (" + operatorClass.getName() + ")";
	}
}
