package com.solrevex.extension.timeseries.metadata;

import com.solrevex.extension.timeseries.operator.multi_label_model.MultiLabelHelper;
import com.solrevex.extension.timeseries.operator.multi_label_model.MultiLabelModel;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.ModelMetaData;
import com.solrevex.operator.ports.metadata.PredictionModelMetaData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Meta data for {@link MultiLabelModel}.
 *
 */
public class MultiLabelModelMetaData extends ModelMetaData {

	private static final long serialVersionUID = -2548056719624102086L;
	/**
	 * Stays null when built by the no-argument or example-set-only constructor. Insertion order is
	 * kept and decides the order in applyEffects.
	 */
	protected LinkedHashMap<String, PredictionModelMetaData> labelModelMap;

	public MultiLabelModelMetaData() {
		super();
	}

	/**
	 * @param emd the meta data of example set
	 */
	public MultiLabelModelMetaData(ExampleSetMetaData emd) {
		super(MultiLabelModel.class, emd);
	}

	/**
	 * @param model the multi label model
	 * @param shortenend whether the meta data is shortened
	 */
	public MultiLabelModelMetaData(MultiLabelModel model, boolean shortenend) {
		super(model, shortenend);

		// Copies the model's label map: one meta data entry per label, built from that model's
		// class and training header, in the same order.
		LinkedHashMap<String, PredictionModel> map = model.getLabelModelMap();
		this.labelModelMap = new LinkedHashMap<>();
		for(Map.Entry<String, PredictionModel> entry : map.entrySet()) {
			this.labelModelMap.put(entry.getKey(), new PredictionModelMetaData(entry.getValue().getClass(), new ExampleSetMetaData(entry.getValue().getTrainingHeader())));
		}
	}

	/**
	 * @param labelAttributes      the label attributes
	 * @param emd                  the meta data of input example set
	 * @param predictionModel      the meta data of input model
	 */
	public MultiLabelModelMetaData(Collection<AttributeMetaData> labelAttributes, ExampleSetMetaData emd,
			PredictionModelMetaData predictionModel) {
		super(MultiLabelModel.class, emd);

		// create prediction model for every label attribute
		this.labelModelMap = new LinkedHashMap<>();
		Class<? extends PredictionModel> predictionModelClass = predictionModel.getObjectClass();
		for(AttributeMetaData amd : labelAttributes) {
			// Each label gets its own clone of emd rather than sharing the input meta data.
			PredictionModelMetaData pmmd = new PredictionModelMetaData(predictionModelClass, MultiLabelHelper.setLabelMetaData(amd.getName(), emd.clone()));
			this.labelModelMap.put(amd.getName(), pmmd);
		}
	}

	@Override
	protected ExampleSetMetaData applyEffects(ExampleSetMetaData emd, InputPort inputPort) {
		// Null only for the two constructors that do not fill the map. Then the input passes
		// through unchanged.
		if (this.labelModelMap == null)
			return emd;

		// apply every model of every label
		for(Map.Entry<String, PredictionModelMetaData> entry : this.labelModelMap.entrySet()) {
			PredictionModelMetaData model = entry.getValue();
			// Models are chained in map order. Each output is reset for its label before the next
			// model sees it.
			emd = model.apply(emd, inputPort);
			emd = MultiLabelHelper.resetPredictionMetaData(entry.getKey(), emd);
		}

		return emd;
	}

	/**
	 * Overwrite the method to display the models of every label.
	 */
	@Override
	public String getDescription() {
		if (this.labelModelMap == null)
			return super.getDescription();
		StringBuilder builder = new StringBuilder(super.getDescription()).append("; trained for ")
				.append(this.labelModelMap.size())
				.append(" label attributes:");

		for (PredictionModelMetaData pmmd : this.labelModelMap.values())
			builder = builder.append("\n").append(pmmd.getDescription());

		return builder.toString();
	}

	@Override
	public ModelMetaData clone() {
		MultiLabelModelMetaData clone = (MultiLabelModelMetaData) super.clone();
		// Entries are cloned one by one, so the copy's map and values are independent. A null map
		// stays null in the clone.
		if (this.labelModelMap != null) {
			LinkedHashMap<String, PredictionModelMetaData> newMap = new LinkedHashMap<>();
			for (Map.Entry<String, PredictionModelMetaData> entry : this.labelModelMap.entrySet()) {
				newMap.put(entry.getKey(), entry.getValue().clone());
			}
			clone.labelModelMap = newMap;
		}
		return clone;
	}
}
