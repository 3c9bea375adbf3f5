package com.solrevex.extension.html5charts.charts.adapter.impl.aw;

import com.solrevex.charts.data.impl.AbstractChartDataSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNominal;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNumerical;
import com.solrevex.charts.util.Pair;
import com.solrevex.example.AttributeWeights;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapts a {@link AttributeWeights} to be used as data source for charts.
 * 
 *
 */
public class ChartDataForAttributeWeights extends AbstractChartDataSimple {

    /** The name of the data source from which this object was created. */
    private String source;

    /**
     * Initializes a new instance of {@link ChartDataForAttributeWeights}.
     * 
     * @param weights
     *            The attribute weights to adapt.
     */
    public ChartDataForAttributeWeights(AttributeWeights weights) {
        // initAdapter runs before the super constructor, so a null argument raises
        // IllegalArgumentException before the getSource call below.
        super(initAdapter(weights), null, null);
        source = weights.getSource();
    }

    @Override
    public String getName() {
        return I18N.getGUILabel("persistent_charts.adapter.attribute_weights.name.label");
    }

    @Override
    public String getSource() {
        return source;
    }

    /**
     * Adapts the AttributeWeights into a list of one nominal and one numerical column pertaining
     * to the attribute name and weight. Attributes weights are sorted in descending order of
     * weight.
     * 
     * @param weights
     * @return list of ChartDataColumns
     */
    private static List<ChartDataColumnSimple> initAdapter(AttributeWeights weights) {

        // validate attribute weights
        if (weights == null) {
            throw new IllegalArgumentException("weights must not be null!");
        }

        // init structures
        List<ChartDataColumnSimple> columns = new ArrayList<>(2);
        // Sized to the attribute count so that filling it does not grow the list.
        List<Pair<String, Double>> namesAndWeights = new ArrayList<>(weights.size());

        // extract name and weight from AttributeWeight
        weights.getAttributeNames().forEach(
                key -> namesAndWeights.add(new Pair<>(key, weights.getWeight(key))));

        // sort
        namesAndWeights.sort(Comparator.comparingDouble(Pair::getSecond));
        // Sorting ascending and then reversing gives descending order. Double.compare treats NaN
        // as the largest value, so NaN weights end up first. Equal weights come out in the reverse
        // of their name order.
        Collections.reverse(namesAndWeights);

        // unpack into lists
        List<String> names = new ArrayList<>();
        List<Double> weightList = new ArrayList<>();

        // The names and weights stay index-aligned, so row i of both columns belongs to the same
        // attribute.
        namesAndWeights.forEach(p -> {
            names.add(p.getFirst());
            weightList.add(p.getSecond());
        });

        // build columns and return
        columns.add(new ChartDataColumnSimpleNominal(I18N.getGUILabel(
                "persistent_charts.adapter.attribute_weights.column.name.label"), names, false));
        // Each weight is rounded by round-tripping through its formatted string. NaN is passed
        // through unchanged rather than parsed.
        columns.add(new ChartDataColumnSimpleNumerical(I18N.getGUILabel(
                "persistent_charts.adapter.attribute_weights.column.weight.label"), weightList
                        .stream()
                        .mapToDouble(
                                d -> !Double.isNaN(d) ? Double.valueOf(Tools.formatNumber(d)) : d)
                        .toArray(),
                false));
        return columns;
    }

}
