/*
 * Pairs an example set with one sorted list of key-value weights per explained row, so local
 * explanations can be passed on as a result. Its text form states how many rows were explained,
 * then appends the data's result string.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.tools.Tools;

import java.util.List;

/**
 * This IO Object for the local model approximation operators to output a result as result file.
 *
 */
public class ExplainPredictionsIOObject extends ResultObjectAdapter {

    /** generated serial version UID */
    private static final long serialVersionUID = -7573647565275848089L;

    /**
     * toString dereferences this, so a null here makes toString throw a NullPointerException.
     */
    private ExampleSet data;

    private List<List<KeyAndValue>> allSortedWeights;

    public ExplainPredictionsIOObject(ExampleSet data, List<List<KeyAndValue>> allSortedWeights) {
        this.data = data;
        this.allSortedWeights = allSortedWeights;
    }

    /**
     * @return the data
     */
    public ExampleSet getData() {
        return data;
    }

    /**
     * @return the allSortedWeights
     */
    public List<List<KeyAndValue>> getWeights() {
        return allSortedWeights;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Local explanations for the data below.\n");
        // A null weight list only drops the count line; the data is still printed.
        if (allSortedWeights != null) {
            // The count is the number of inner lists, so five lists give a line reading 5
            // explained rows.
            sb.append(Tools.formatIntegerIfPossible(allSortedWeights.size(), 0, true)).append(" explained rows.\n\n");
        }
        sb.append(data.toResultString());
        return sb.toString();
    }

}
