/*
 * Implements the ModelGenerator strategy that builds each Model from the CustomDeployment held
 * since construction, plus the deployment, ID and folder passed to createModel.
 */
package com.solrevex.extension.mdm;

import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeployment;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

public class ModelGeneratorCustom implements ModelGenerator {

    private CustomDeployment customDeployment;

    public ModelGeneratorCustom(CustomDeployment customDeployment) {
        this.customDeployment = customDeployment;
    }

    @Override
    public Model createModel(Deployment deployment, String modelID, RepositoryLocation modelFolder) throws RepositoryException, MalformedRepositoryLocationException {
        // Narrows the throws clause to the two repository exceptions that the
        // CustomDeployment-based Model constructor path needs.
        return new Model(modelID, deployment, customDeployment, modelFolder);
    }
}
