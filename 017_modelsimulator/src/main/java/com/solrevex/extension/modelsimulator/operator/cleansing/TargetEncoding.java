/*
 * Trains target encoding of nominal attributes and wraps the result in a TargetEncodingModel,
 * which performs the encoding through the preprocessing framework. Training requires a label,
 * computes preparation statistics once, then collects nominal non-text attributes that are missing
 * in every example. If enabled, it also collects those with more distinct values than the
 * configured maximum. The encoding and smoothing settings are passed to the model with both lists.
 * At design time, modifyAttributeMetaData predicts the output columns so downstream ports see
 * real-valued attributes in place of the nominal ones.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.SetRelation;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.operator.preprocessing.PreprocessingOperator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.math.container.Range;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An operator that performs target encoding , a.k.a. impact encoding or likelihood encoding.
 *
 */
@LicenseLevel(productId = "solrevex-.+", i18nKey = "auto_model", precedence = 30)
public class TargetEncoding extends PreprocessingOperator {

	/**
	 * When this flag is false, the maximum value count is never read and the too-many list stays
	 * empty.
	 */
	public static final String PARAMETER_REMOVE_WITH_TOO_MANY_VALUES = "remove with too many values";
	public static final String PARAMETER_REMOVE_WITH_MORE_THAN = "maximum number of values";
	public static final String PARAMETER_PERFORM_ENCODING = "perform encoding";
	public static final String PARAMETER_PERFORM_SMOOTHING = "perform smoothing";
	public static final String PARAMETER_SMOOTHING_STRENGTH = "smoothing strength";

	static {
		PluginInitModelSimulator.verifyInstallation();
	}

	public TargetEncoding(OperatorDescription description) {
		super(description);
	}

	/**
	 * Multi-class nominal labels expand each non-label attribute into one column per label value;
	 * any other label turns each non-label attribute into one real column of the same name.
	 */
	@Override
	protected Collection<AttributeMetaData> modifyAttributeMetaData(ExampleSetMetaData emd, AttributeMetaData amd) {
		AttributeMetaData labelMD = emd.getLabelMetaData();
		// Example: a label with values {a, b, c} and attribute "color" yields "color for a",
		// "color for b" and "color for c", each REAL with range [0, 1]. The label's own metadata
		// is never expanded.
		if (labelMD != null && labelMD.isNominal() && labelMD.getValueSet().size() > 2
				&& !amd.getName().equals(labelMD.getName())) {
			// Multi-class classification, create one new AMD per label value.
			Collection<AttributeMetaData> newAttribs = new LinkedList<>();
			for (String value : labelMD.getValueSet()) {
				AttributeMetaData newAttrib = new AttributeMetaData(amd.getName() + " for " + value, Ontology.REAL);
				newAttrib.setValueRange(new Range(0, 1), SetRelation.EQUAL);
				newAttribs.add(newAttrib);
			}
			return newAttribs;
		} else if (labelMD == null) {
			// No label present
			return Collections.singleton(amd);
		} else {
			// Reached for a label with at most two values or a non-nominal label; the label itself
			// keeps its original metadata.
			if (!amd.getName().equals(labelMD.getName())) {
				return Collections.singleton(new AttributeMetaData(amd.getName(), Ontology.REAL));
			} else {
				return Collections.singleton(amd);
			}
		}
	}

	@Override
	public PreprocessingModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException {
		// first make sure a label exists
		if (exampleSet.getAttributes().getLabel() == null) {
			// Encoding is computed from label values, so training stops with user error 105 when
			// no label is set.
			throw new UserError(this, 105);
		}

		// then calculate some statistics
		PreparationStatistics statistics = new PreparationStatistics(false);
		statistics.updateStatistics(exampleSet);

		// check for attributes that have missing values in all examples
		List<String> removeInAllCases = new LinkedList<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			// Only nominal attributes that are not text typed are checked.
			if (attribute.isNominal() && !Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.TEXT)) {
				int numberOfMissing = statistics.getMissingHandler().getMissing(attribute);
				// An attribute counts only if missing in every row; for example, 500 missing out
				// of 500 examples is collected, while 499 out of 500 is not.
				if (numberOfMissing == exampleSet.size()) {
					removeInAllCases.add(attribute.getName());
				}
			}
		}

		// optionally check for too many nominal values
		boolean removeWithTooMany = getParameterAsBoolean(PARAMETER_REMOVE_WITH_TOO_MANY_VALUES);
		List<String> attributesWithTooMany = new LinkedList<>();
		if (removeWithTooMany) {
			int maxValueCount = getParameterAsInt(PARAMETER_REMOVE_WITH_MORE_THAN);
			for (Attribute attribute : exampleSet.getAttributes()) {
				// Attributes already in the all-missing list are skipped, so no name appears in
				// both lists.
				if (!removeInAllCases.contains(attribute.getName())
						&& (attribute.isNominal() && !Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.TEXT))) {
					int numberOfValues = statistics.getNominalValueCountHandler().getValueCounts(attribute).size();
					// The comparison is strict: with a maximum of 100, an attribute with 100
					// distinct values is kept and one with 101 is listed.
					if (numberOfValues > maxValueCount) {
						attributesWithTooMany.add(attribute.getName());
					}
				}
			}
		}

		boolean performEncoding = getParameterAsBoolean(PARAMETER_PERFORM_ENCODING);
		// Disabled smoothing passes 0, which the strength parameter's description defines as no
		// smoothing.
		int smoothing = 0;
		if (getParameterAsBoolean(PARAMETER_PERFORM_SMOOTHING)) {
			smoothing = getParameterAsInt(PARAMETER_SMOOTHING_STRENGTH);
		}

		return new TargetEncodingModel(exampleSet, statistics, removeWithTooMany, attributesWithTooMany, performEncoding,
				removeInAllCases, smoothing);
	}

	@Override
	public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
		return TargetEncodingModel.class;
	}

	@Override
	protected int[] getFilterValueTypes() {
		// Restricts the attribute filter to nominal value types, so numeric attributes are never
		// encoded.
		return new int[] { Ontology.NOMINAL };
	}

	@Override
	public boolean writesIntoExistingData() {
		return true;
	}

	@Override
	public boolean isSupportingView() {
		return false;
	}

	@Override
	public boolean isSupportingAttributeRoles() {
		return true;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		ParameterType type = new ParameterTypeBoolean(PARAMETER_REMOVE_WITH_TOO_MANY_VALUES,
				"Should nominal attributes with too many values be removed?", false);
		types.add(type);

		// Allowed range is 1 to Integer.MAX_VALUE with default 100; it is shown only while the
		// removal flag is true.
		type = new ParameterTypeInt(PARAMETER_REMOVE_WITH_MORE_THAN,
				"Attributes with more values than this will be removed from the example set.", 1, Integer.MAX_VALUE, 100);
		type.registerDependencyCondition(
				new BooleanParameterCondition(this, PARAMETER_REMOVE_WITH_TOO_MANY_VALUES, false, true));
		types.add(type);

		type = new ParameterTypeBoolean(PARAMETER_PERFORM_ENCODING,
				"Indicates if the actual one-hot encoding should be performed or not.", true);
		types.add(type);

		type = new ParameterTypeBoolean(PARAMETER_PERFORM_SMOOTHING,
				"Defines if smoothing should be performed for target encoding to reduce the risk of overfitting.", true,
				true);
		// Smoothing settings are shown only while encoding is enabled.
		type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_PERFORM_ENCODING, false, true));
		types.add(type);

		// Allowed range is 0 to Integer.MAX_VALUE with default 50, shown only while smoothing is
		// enabled.
		type = new ParameterTypeInt(PARAMETER_SMOOTHING_STRENGTH,
				"Smoothing balances the category value with the overall average values to reduce the influence of small groups.  A value of 0 means that no smoothing is used and large values will eventually lead to global averages.",
				0, Integer.MAX_VALUE, 50, true);
		type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_PERFORM_SMOOTHING, false, true));
		types.add(type);

		// The returned list is the superclass's parameter list with these five types appended in
		// order.
		return types;
	}
}
