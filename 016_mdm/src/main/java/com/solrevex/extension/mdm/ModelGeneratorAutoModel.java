/*
 * Implements the ModelGenerator strategy for the auto-model case. The name, description and
 * DeploymentComponents are fixed at construction, and each createModel call adds the deployment,
 * ID and folder it is given.
 */
package com.solrevex.extension.mdm;

import com.solrevex.extension.modelsimulator.modelwizard.DeploymentComponents;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.XMLException;

import java.io.IOException;

public class ModelGeneratorAutoModel implements ModelGenerator {

    private String name;

    private String description;

    private DeploymentComponents deploymentComponents;

    ModelGeneratorAutoModel(String name, String description, DeploymentComponents deploymentComponents) {
        this.name = name;
        this.description = description;
        this.deploymentComponents = deploymentComponents;
    }

    @Override
    public Model createModel(Deployment deployment, String modelID, RepositoryLocation modelFolder) throws RepositoryException, XMLException, IOException, MalformedRepositoryLocationException {
        // Every call reuses the same stored name, description and components, so models from one
        // generator differ only in ID, deployment and folder.
        return new Model(modelID, deployment, this.name, this.description, this.deploymentComponents, modelFolder);
    }
}
