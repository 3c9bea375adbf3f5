/*
 * Scores how closely two attributes' value distributions agree, using statistics already gathered
 * in two PreparationStatistics objects; higher means closer. calculateMatch rejects null input and
 * mismatched value types with 0, then sends nominal attributes to a frequency comparison,
 * numerical ones to the overlap of two normal curves built from mean and standard deviation, and
 * date-time ones to a histogram comparison. Each comparison runs both ways and is averaged, so
 * swapping the attributes gives the same score.
 */
package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.tools.ValueTypeCheck;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.jfree.data.statistics.HistogramDataset;

/**
 * Static Helper Class to calculate the match of two distributions
 * 
 *
 */
public class MatchCalculator {

	
	public static final int SAMPLE_SIZE = 5000;
	
	public static double calculateMatch(Attribute attribute1, Attribute attribute2, PreparationStatistics stats1, PreparationStatistics stats2) {
		return calculateMatch(attribute1, attribute2, stats1, stats2, true);
	}
	/**
	 * With checkValueType the value types must be identical; otherwise
	 * ValueTypeCheck.isValueTypeCompatible decides. The branch below is picked from attribute1's
	 * type alone, and a type that is neither nominal, numerical nor date-time yields NaN.
	 */
	public static double calculateMatch(Attribute attribute1, Attribute attribute2, PreparationStatistics stats1, PreparationStatistics stats2, boolean checkValueType) {
		
		if (attribute1 == null || attribute2 == null || stats1 == null || stats2 == null) {
			return 0;
		}
		
		if (checkValueType) {
			if (attribute1.getValueType() != attribute2.getValueType()) {
				return 0;
			}
		}else {
			if (!ValueTypeCheck.isValueTypeCompatible(attribute1.getValueType(), attribute2.getValueType())) {
				return 0;
			}
		}

		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute1.getValueType(), Ontology.NOMINAL)) {
			return calculateNominalMatch(attribute1, attribute2, stats1, stats2);
		}else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute1.getValueType(), Ontology.NUMERICAL) || Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute1.getValueType(), Ontology.DATE_TIME)) {
			return getNumericalMatch(attribute1, attribute2, stats1, stats2);
		}else {
			return Double.NaN;
		}
	}
	
	private static double getNumericalMatch(Attribute attribute1, Attribute attribute2, PreparationStatistics stats1, PreparationStatistics stats2) {
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute1.getValueType(), Ontology.NUMERICAL)) {
			//gaussian distribution
			double mu1 = stats1.getNumericalStatisticsHandler().getStatistics(attribute1).get(NumericalStatisticsHandler.Type.AVG);
			double sigma1 = stats1.getNumericalStatisticsHandler().getStatistics(attribute1).get(NumericalStatisticsHandler.Type.STD_DEV);
			double mu2 = stats2.getNumericalStatisticsHandler().getStatistics(attribute2).get(NumericalStatisticsHandler.Type.AVG);
			double sigma2= stats2.getNumericalStatisticsHandler().getStatistics(attribute2).get(NumericalStatisticsHandler.Type.STD_DEV);
			return calculateNumericalMatch(mu1, sigma1, mu2, sigma2);
		}else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute1.getValueType(), Ontology.DATE_TIME)) {
			//histogram overlap
			HistogramDataset histogram1 = stats1.getDistributionHandler().getNumericalDistribution(attribute1);
			HistogramDataset histogram2 = stats2.getDistributionHandler().getNumericalDistribution(attribute2);
			// calculateHistogramMatch only averages over its first argument's bins, so it is run
			// with each histogram first and the two results are averaged.
			return (0.5 * calculateHistogramMatch(histogram1, histogram2)) + (0.5 * calculateHistogramMatch(histogram2, histogram1));
		}else {
			return Double.NaN;
		}
	}
	
	/**
	 * Averages, over the bins of histogram1 in series 0, how well histogram2 matches each bin.
	 * Heights are scaled by each histogram's tallest bin, so histograms with different total
	 * counts can still score 1.
	 */
	private static double calculateHistogramMatch(HistogramDataset histogram1, HistogramDataset histogram2) {
		double maxHeight1 = Double.NEGATIVE_INFINITY;
		for (int b = 0; b < histogram1.getItemCount(0); b++) {
			maxHeight1 = Math.max(maxHeight1, histogram1.getY(0, b).doubleValue());
		}
		double maxHeight2 = Double.NEGATIVE_INFINITY;
		for (int b = 0; b < histogram2.getItemCount(0); b++) {
			maxHeight2 = Math.max(maxHeight2, histogram2.getY(0, b).doubleValue());
		}

		double result = 0;
		
		int counter = 0;
		for (int b = 0; b < histogram1.getItemCount(0); b++) {
			double binStart = histogram1.getStartX(0, b).doubleValue();
			double binEnd = histogram1.getEndX(0, b).doubleValue();
			double binHeight = histogram1.getY(0, b).doubleValue();

			double resultForBin = calculateWeightedBinMatch(binStart, binEnd, binHeight, histogram2, maxHeight1, maxHeight2);
			// Empty bins scoring 0 are left out of the average; non-empty bins without a match
			// count as 0.
			if (resultForBin > 0 || binHeight > 0) {
				result += resultForBin;
				counter++;
			}
		}
		// Reached when histogram1 has no bins or only empty ones, since an empty bin always scores
		// 0 and is skipped.
		if (counter == 0) {
			return 0;
		}
		return result / counter;
	}
	
	/**
	 * Averages weight times height ratio over every bin of histogram2 that overlaps bin1. Example:
	 * bin1 [0,10] of height 4 with maxHeight1 8 scales to 0.5; a bin [5,15] of height 3 with
	 * maxHeight2 3 scales to 1.0; overlap 5 gives weight 0.5, the ratio is 0.5, and with no other
	 * overlapping bin the result is 0.25.
	 */
	private static double calculateWeightedBinMatch(double bin1Start, double bin1End, double height1, HistogramDataset histogram2, 
			double maxHeight1, double maxHeight2) {
		double result = 0;
		
		int counter = 0;
		for (int f = 0; f < histogram2.getItemCount(0); f++) {
			double currentStart = histogram2.getStartX(0, f).doubleValue();
			double currentEnd = histogram2.getEndX(0, f).doubleValue();
			
			double overlap = Math.min(currentEnd, bin1End) - Math.max(currentStart, bin1Start);
			if (overlap > 0) {
				double binRange = bin1End - bin1Start;
				// A zero-width bin would divide by zero, so it adds nothing.
				if (binRange > 0) {
					double weight = overlap / binRange;
					
					double height2 = histogram2.getY(0, f).doubleValue();
					
					// Smaller over larger normalized height, from 0 to 1; when both heights are 0
					// this is 0/0, NaN, and that bin is not counted.
					double heightMatch = (Math.min(height2 / maxHeight2, height1 / maxHeight1)) / (Math.max(height2 / maxHeight2, height1 / maxHeight1));
					if (!Double.isNaN(heightMatch)) {
						result += weight * heightMatch;
						counter++;
					}
				}
			}
		}
		if (counter == 0) {
			return 0;
		}
		return result / counter;
	}
	
	private static double calculateNominalMatch(Attribute attribute1, Attribute attribute2, PreparationStatistics stats1, PreparationStatistics stats2) {
		Map<String, Integer> counts1 = stats1.getNominalValueCountHandler().getValueCounts(attribute1);
		Map<String, Integer> counts2 = stats2.getNominalValueCountHandler().getValueCounts(attribute2);
		return calculateNominalMatch(counts1, counts2);
	}
	
	/**
	 * For a value in both maps the share difference is weighted by that side's share; a value on
	 * one side only adds its whole share. Example: {a:3,b:1} against {a:1,c:1} gives 0.4375 one
	 * way and 0.625 the other, so the score is 1 - 0.53125 = 0.46875; identical shares give 1,
	 * disjoint values give 0.
	 */
	public static double calculateNominalMatch(Map<String, Integer> counts1, Map<String, Integer> counts2) {
		
		double sum1 = 0;
		for (int count : counts1.values()) {
			sum1 += count;
		}
		double sum2 = 0;
		for (int count : counts2.values()) {
			sum2 += count;
		}

		double differences1 = 0;
		for (String c : counts1.keySet()) {
			double count1Percentage = counts1.get(c) / sum1;
			if (counts2.keySet().contains(c)) {
				
				double count2Percentage = counts2.get(c) / sum2;
				
				differences1 += Math.abs(count1Percentage - count2Percentage) * count1Percentage;;
			}else {
				differences1 += count1Percentage;
			}
		}

		double differences2 = 0;
		for (String c : counts2.keySet()) {
			double count2Percentage = counts2.get(c) / sum2;
			if (counts1.keySet().contains(c)) {
				
				double count1Percentage = counts1.get(c) / sum1;

				differences2 += Math.abs(count1Percentage - count2Percentage) * count2Percentage;;
			}else {
				differences2 += count2Percentage;
			}
		}

		return 1 - ((0.5 * differences1) + (0.5 * differences2));
	}
	
	/**
	 * calculateOverlap divides by the first curve's area, so it is taken both ways and averaged.
	 */
	public static double calculateNumericalMatch(double mu1, double sigma1, double mu2, double sigma2) {
		return (0.5 * calculateOverlap(mu1, sigma1, mu2, sigma2)) + (0.5 * calculateOverlap(mu2, sigma2, mu1, sigma1));	
	}

	
	/**
	 * The seeded Random makes the same arguments produce the same rows, each holding mu plus sigma
	 * times a standard normal draw in one REAL attribute.
	 */
	public static ExampleSet createGaussianExampleSet(String attributeName, double mu, double sigma, int sampleSize, long randomSeed) {
		Random random = new Random(randomSeed);
		List<Attribute> attributes = new LinkedList<Attribute>();
		Attribute attribute = AttributeFactory.createAttribute(attributeName, Ontology.REAL);
		attributes.add(attribute);
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		for (int i = 0; i < sampleSize; i++) {
			builder.addRow(new double[] { (random.nextGaussian() * sigma) + mu });
		}
		
		return builder.build();
	}
	
	/**
	 * Approximates the shared area of two normal curves by summing, step by step, the smaller of
	 * their probabilities, then divides by curve 1's probability over the whole range. A sigma
	 * that Tools.isZero treats as zero gives 0 before any distribution is built.
	 */
	private static double calculateOverlap(double mu1, double sigma1, double mu2, double sigma2) {
		if (Tools.isZero(sigma1) || Tools.isZero(sigma2)) {
			return 0;
		}
		
		NormalDistribution normalDistribution1 = new NormalDistribution(mu1, sigma1);
		NormalDistribution normalDistribution2 = new NormalDistribution(mu2, sigma2);

		double min = Math.min(mu1 - 6 * sigma1, mu2 - 6 * sigma2);
		double max = Math.max(mu1 + 6 * sigma1, mu2 + 6 * sigma2);
		
		double range = max - min;

		// Steps are about one smaller sigma wide; the range spans at least 12 of either sigma, so
		// resolution is at least 12 and partwidth is never zero.
		int resolution = (int) (range / Math.min(sigma1, sigma2));
		double partwidth = range / resolution;		
		
		double area1 = normalDistribution1.probability(min, max);
		double intersectionArea = 0;

		// Only steps inside both ±6 sigma spans are summed, while area1 covers the whole range.
		// Example: mu 0/1, sigma 1/2 gives min -11, max 13, width 1, and steps 5 to 16.
		int begin = (int) ((Math.max(mu1 - (6 * sigma1), mu2 - (6 * sigma2)) - min) / partwidth);
		int end = (int) ((Math.min(mu1 + (6 * sigma1), mu2 + (6 * sigma2)) - min) / partwidth);
		
		for (int ii = begin; ii < end; ii++) {
			double partMin = min + partwidth * ii;
			double partMax = min + partwidth * (ii+1);
			
			double areaOfDist1 = normalDistribution1.probability(partMin, partMax);
			double areaOfDist2 = normalDistribution2.probability(partMin, partMax);
			
			intersectionArea += Math.min(areaOfDist1, areaOfDist2);
		}
		if (area1 > 0) {
			return intersectionArea / area1;
		}else {
			return 0;
		}
	}
	
}
