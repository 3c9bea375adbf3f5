package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.PaintScale;

/**
 * A PaintScale that uses a shade of the positive or negative color depending on whether the number is above or below 0
 */
public class PosNegHeatmapScale implements PaintScale {

	private double lowerBound;
	private double upperBound;

	public PosNegHeatmapScale(double minZ, double maxZ) {
		this.lowerBound = minZ;
		this.upperBound = maxZ;
	}

	/**
	 * Example with bounds -2 and 4: z = -1 gives 1/4, so alpha 64. Values beyond the larger bound
	 * are clamped to alpha 255.
	 */
	@Override
	public Paint getPaint(double z) {
		// relate the absolute number to the largest absolute bound of the heatmap
		double relZ = Math.abs(z) / Math.max(Math.abs(lowerBound), Math.abs(upperBound));
		// get the alpha value
		int a = Math.max(0, Math.min(255, (int)Math.round(relZ * 255)));
		// Zero falls into the negative branch with alpha 0, so it is fully transparent.
		if (z <= 0) {
			// returns the negative color with an alpha channel based on the absolute value of the number
			return new Color(
					ChartTools.NEGATIVE_COLOR.getRed(),
					ChartTools.NEGATIVE_COLOR.getGreen(),
					ChartTools.NEGATIVE_COLOR.getBlue(), a);
		} else {
			// returns the positive color with an alpha channel based on the absolute value of the number
			return new Color(
					ChartTools.POSITIVE_COLOR.getRed(),
					ChartTools.POSITIVE_COLOR.getGreen(),
					ChartTools.POSITIVE_COLOR.getBlue(), a);
		}
	}

	@Override
	public double getUpperBound() {
		return upperBound;
	}

	@Override
	public double getLowerBound() {
		return lowerBound;
	}

}
