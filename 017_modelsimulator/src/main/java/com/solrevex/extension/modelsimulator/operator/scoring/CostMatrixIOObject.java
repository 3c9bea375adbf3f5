package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.ResultObjectAdapter;

/**
 * This IO Object defines a cost matrix such that it can be connected to the results.
 *
 */
public class CostMatrixIOObject extends ResultObjectAdapter {

    /** generated serial version UID */
    private static final long serialVersionUID = 487755683678209529L;

    private CostMatrix costMatrix;

    public CostMatrixIOObject(CostMatrix costMatrix) {
        // Kept as passed in, so later changes to that matrix show through getCostMatrix.
        this.costMatrix = costMatrix;
    }

    /**
     * @return the costMatrix
     */
    public CostMatrix getCostMatrix() {
        return costMatrix;
    }

    @Override
    public String toString() {
        // Delegates to the matrix, so a null matrix passed to the constructor makes this throw.
        // The renderer's report text also comes from here.
        return this.costMatrix.toString();
    }

}
