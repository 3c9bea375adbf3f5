package com.solrevex.extension.modelsimulator.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The costs and benefits of predicting a class for an example of a (true) class. Costs are
 * negative, benefits positive numbers. Initially a correct prediction counts 0 and a wrong one -1.
 * As the text of an operator parameter, the matrix is written as "[c11 c12;c21 c22]": one row per
 * predicted class, one column per true class, both in the order of the classes.
 */
public class CostMatrix implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final double CORRECT = 0;
	private static final double WRONG = -1;

	private final List<String> classes;
	private Map<String, Map<String, Double>> costs = new HashMap<>();

	public CostMatrix(List<String> classes) {
		this.classes = new ArrayList<>(classes);
		for (String predicted : this.classes) {
			Map<String, Double> row = new HashMap<>();
			for (String actual : this.classes) {
				row.put(actual, predicted.equals(actual) ? CORRECT : WRONG);
			}
			costs.put(predicted, row);
		}
	}

	/**
	 * The matrix of the classes with the costs of a parameter text (see getParameterString).
	 *
	 * @throws IllegalArgumentException
	 *             if the text does not hold a number for each pair of classes
	 */
	public static CostMatrix fromParameterString(List<String> classes, String parameterString) {
		CostMatrix matrix = new CostMatrix(classes);
		String inner = parameterString.trim();
		if (!inner.startsWith("[") || !inner.endsWith("]")) {
			throw new IllegalArgumentException("Not a matrix: " + parameterString);
		}
		String[] rows = inner.substring(1, inner.length() - 1).split(";");
		if (rows.length != classes.size()) {
			throw new IllegalArgumentException("Expected " + classes.size() + " rows: " + parameterString);
		}
		for (int p = 0; p < rows.length; p++) {
			String[] cells = rows[p].trim().split("\\s+");
			if (cells.length != classes.size()) {
				throw new IllegalArgumentException("Expected " + classes.size() + " columns: " + parameterString);
			}
			for (int t = 0; t < cells.length; t++) {
				matrix.setCost(classes.get(p), classes.get(t), Double.parseDouble(cells[t]));
			}
		}
		return matrix;
	}

	public List<String> getClasses() {
		return classes;
	}

	/**
	 * The cost of predicting the first class for an example of the second.
	 */
	public double getCost(String predicted, String actual) {
		return costs.get(predicted).get(actual);
	}

	public void setCost(String predicted, String actual, double cost) {
		costs.get(predicted).put(actual, cost);
	}

	/**
	 * Whether every cost is still the initial one.
	 */
	public boolean isInitialCosts() {
		for (String predicted : classes) {
			for (String actual : classes) {
				if (getCost(predicted, actual) != (predicted.equals(actual) ? CORRECT : WRONG)) {
					return false;
				}
			}
		}
		return true;
	}

	public String getParameterString() {
		StringBuilder builder = new StringBuilder("[");
		for (int p = 0; p < classes.size(); p++) {
			if (p > 0) {
				builder.append(';');
			}
			for (int t = 0; t < classes.size(); t++) {
				if (t > 0) {
					builder.append(' ');
				}
				builder.append(getCost(classes.get(p), classes.get(t)));
			}
		}
		return builder.append(']').toString();
	}

	@Override
	public Object clone() {
		try {
			CostMatrix copy = (CostMatrix) super.clone();
			copy.costs = new HashMap<>();
			for (Map.Entry<String, Map<String, Double>> row : costs.entrySet()) {
				copy.costs.put(row.getKey(), new HashMap<>(row.getValue()));
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Cost matrix (rows: predicted, columns: true)");
		builder.append(System.lineSeparator());
		for (String actual : classes) {
			builder.append('\t').append(actual);
		}
		for (String predicted : classes) {
			builder.append(System.lineSeparator()).append(predicted);
			for (String actual : classes) {
				builder.append('\t').append(getCost(predicted, actual));
			}
		}
		return builder.toString();
	}
}
