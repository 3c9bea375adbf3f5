/*
 * Counts classification outcomes in a square table of longs, with one row per predicted class and
 * one column per true class. Rows and columns follow each class name's position in a private copy
 * of the list given at construction. Counts are written and read by name, and the total and cost
 * sums reach every cell through the same name lookup.
 */
package com.solrevex.extension.mdm.tools;

import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ConfusionMatrix {

	private List<String> classes;	
	/**
	 * Indexed as [predicted][true]. A name not in the class list gets index -1 from indexOf, so
	 * setCount and getCount then throw ArrayIndexOutOfBoundsException. With duplicate names, only
	 * the first position can be reached.
	 */
	private long[][] counters;
	
	public ConfusionMatrix(List<String> classes) {
		this.classes = new ArrayList<String>(classes);
		this.counters= new long[this.classes.size()][this.classes.size()];
		for (int p=0; p<this.classes.size(); p++) {
			for (int t=0; t<this.classes.size(); t++) {				
				this.counters[p][t] = 0;				
			}
		}
	}
	
	public List<String> getClasses() {
		return classes;
	}		

	public void setCount(String predictedClass, String trueClass, long count) {
		int predictedIndex = this.classes.indexOf(predictedClass);
		int trueIndex = this.classes.indexOf(trueClass);
		this.counters[predictedIndex][trueIndex] = count;
	}
	
	public long getCount(String predictedClass, String trueClass) {
		int predictedIndex = this.classes.indexOf(predictedClass);
		int trueIndex = this.classes.indexOf(trueClass);
		return this.counters[predictedIndex][trueIndex];
	}
	
	public long getTotalCount() {
		long count = 0l;
		for (String predicted: this.classes) {
			for (String actual: this.classes) {
				count += getCount(predicted, actual);
			}
		}
		return count;
	}
	
	/**
	 * Weights each cell's count by the cost of its (predicted, true) pair and sums the results.
	 */
	public double calculateCosts(CostMatrix costMatrix) {
		double result = 0d;
		for (String predicted: this.classes) {
			for (String actual: this.classes) {
				result+=getCount(predicted, actual)*costMatrix.getCost(predicted, actual);
			}
		}
		return result;
	}
	
	/**
	 * Gives the cost if every example had been predicted as constantPrediction: each count is
	 * priced at the cost of constantPrediction against that cell's true class. Classes the cost
	 * matrix does not list are skipped. For example, counts (A,B)=3 and (B,B)=2 with constant A
	 * give 5*cost(A,B).
	 */
	public double calculateCostsForConstantPrediction(CostMatrix costMatrix, String constantPrediction) {
		double result = 0d;
		List<String> knownClasses = costMatrix.getClasses();
		for (String predicted: this.classes) {
			if (!knownClasses.contains(predicted)) {
				continue;
			}
			for (String actual: this.classes) {
				if (!knownClasses.contains(actual)) {
					continue;
				}
				result+=getCount(predicted, actual)*costMatrix.getCost(constantPrediction, actual);
			}
		}
		return result;			
	}
	
	/**
	 * Tab-separated output: a line of class names, then one line per predicted class with its
	 * counts across the true classes.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (String className: this.classes) {
			result.append(className).append("\t");
		}
		result.append(Tools.getLineSeparator());
		for (int p=0; p<this.classes.size(); p++) {
			result.append(this.classes.get(p)).append("\t");
			for (int t=0; t<this.classes.size(); t++) {				
				result.append(Tools.formatIntegerIfPossible(this.counters[p][t])).append("\t");
			}
			result.append(Tools.getLineSeparator());
		}
		return result.toString();
	}
}
