package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.ExampleSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statistics of the attributes of a data set: missing values, date ranges, numerical
 * statistics, nominal value counts, quality measures and distributions, kept by attribute name with
 * the attribute's value type and, for special attributes, its role. The correlation of each
 * attribute to the label is only computed if asked for at construction.
 */
public class PreparationStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean calculateCorrelations;
	private final Map<String, Integer> knownAttributes = new LinkedHashMap<>();
	private final Map<String, String> knownRoles = new HashMap<>();
	private final MissingHandler missingHandler;
	private final DateStatisticsHandler dateStatisticsHandler;
	private final NumericalStatisticsHandler numericalStatisticsHandler;
	private final NominalValueCountHandler nominalValueCountHandler;
	private final QualityMeasurementsHandler qualityMeasurementsHandler;
	private final DistributionHandler distributionHandler;

	public PreparationStatistics() {
		this(false);
	}

	/**
	 * @param calculateCorrelations
	 *            whether the correlation of each attribute to the label is computed
	 */
	public PreparationStatistics(boolean calculateCorrelations) {
		this.calculateCorrelations = calculateCorrelations;
		missingHandler = new MissingHandler();
		dateStatisticsHandler = new DateStatisticsHandler();
		numericalStatisticsHandler = new NumericalStatisticsHandler();
		nominalValueCountHandler = new NominalValueCountHandler();
		qualityMeasurementsHandler = new QualityMeasurementsHandler();
		distributionHandler = new DistributionHandler();
	}

	/**
	 * A copy that later updates of either leave unchanged in the other.
	 */
	public PreparationStatistics(PreparationStatistics origin) {
		calculateCorrelations = origin.calculateCorrelations;
		knownAttributes.putAll(origin.knownAttributes);
		knownRoles.putAll(origin.knownRoles);
		missingHandler = new MissingHandler(origin.missingHandler);
		dateStatisticsHandler = new DateStatisticsHandler(origin.dateStatisticsHandler);
		numericalStatisticsHandler = new NumericalStatisticsHandler(origin.numericalStatisticsHandler);
		nominalValueCountHandler = new NominalValueCountHandler(origin.nominalValueCountHandler);
		qualityMeasurementsHandler = new QualityMeasurementsHandler(origin.qualityMeasurementsHandler);
		distributionHandler = new DistributionHandler(origin.distributionHandler);
	}

	/**
	 * Computes the statistics of all attributes of the example set, regular and special.
	 */
	public void updateStatistics(ExampleSet exampleSet) {
		exampleSet.recalculateAllAttributeStatistics();
		Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes();
		while (attributes.hasNext()) {
			updateStatistics(exampleSet, attributes.next(), false);
		}
	}

	/**
	 * Computes the statistics of one attribute anew, such as after a change of its column.
	 */
	public void updateStatistics(ExampleSet exampleSet, Attribute attribute) {
		updateStatistics(exampleSet, attribute, true);
	}

	/**
	 * @param recalculate
	 *            false if the example set's own statistics of the attribute are already up to date
	 */
	public void updateStatistics(ExampleSet exampleSet, Attribute attribute, boolean recalculate) {
		if (recalculate) {
			exampleSet.recalculateAttributeStatistics(attribute);
		}
		String name = attribute.getName();
		knownAttributes.put(name, attribute.getValueType());
		AttributeRole role = exampleSet.getAttributes().getRole(attribute);
		if (role != null && role.isSpecial()) {
			knownRoles.put(name, role.getSpecialName());
		} else {
			knownRoles.remove(name);
		}
		missingHandler.addMissing(exampleSet, attribute);
		dateStatisticsHandler.addStatistics(exampleSet, attribute);
		numericalStatisticsHandler.addStatistics(exampleSet, attribute);
		nominalValueCountHandler.addCounts(exampleSet, attribute);
		qualityMeasurementsHandler.addMeasures(exampleSet, attribute, calculateCorrelations);
		distributionHandler.addDistribution(exampleSet, attribute, nominalValueCountHandler.getValueCounts(attribute));
	}

	public void clear() {
		knownAttributes.clear();
		knownRoles.clear();
		missingHandler.clear();
		dateStatisticsHandler.clear();
		numericalStatisticsHandler.clear();
		nominalValueCountHandler.clear();
		qualityMeasurementsHandler.clear();
		distributionHandler.clear();
	}

	/**
	 * The value types (see Ontology) of the attributes by name.
	 */
	public Map<String, Integer> getKnownAttributes() {
		return knownAttributes;
	}

	/**
	 * The roles of the special attributes by name.
	 */
	public Map<String, String> getKnownRoles() {
		return knownRoles;
	}

	public MissingHandler getMissingHandler() {
		return missingHandler;
	}

	public DateStatisticsHandler getDateStatisticsHandler() {
		return dateStatisticsHandler;
	}

	public NumericalStatisticsHandler getNumericalStatisticsHandler() {
		return numericalStatisticsHandler;
	}

	public NominalValueCountHandler getNominalValueCountHandler() {
		return nominalValueCountHandler;
	}

	public QualityMeasurementsHandler getQualityMeasurementsHandler() {
		return qualityMeasurementsHandler;
	}

	public DistributionHandler getDistributionHandler() {
		return distributionHandler;
	}
}
