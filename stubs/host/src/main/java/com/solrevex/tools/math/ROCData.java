/*
 * Stand-in for the absent host program: the points of one ROC curve, with the numbers of positive
 * and negative examples.
 */
package com.solrevex.tools.math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ROCData implements Iterable<ROCPoint>, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ROCPoint> points = new ArrayList<>();
	private double totalPositives;
	private double totalNegatives;

	public void addPoint(ROCPoint point) {
		points.add(point);
	}

	public int getNumberOfPoints() {
		return points.size();
	}

	public ROCPoint getPoint(int index) {
		return points.get(index);
	}

	@Override
	public Iterator<ROCPoint> iterator() {
		return points.iterator();
	}

	public double getTotalPositives() {
		return totalPositives;
	}

	public void setTotalPositives(double totalPositives) {
		this.totalPositives = totalPositives;
	}

	public double getTotalNegatives() {
		return totalNegatives;
	}

	public void setTotalNegatives(double totalNegatives) {
		this.totalNegatives = totalNegatives;
	}
}
