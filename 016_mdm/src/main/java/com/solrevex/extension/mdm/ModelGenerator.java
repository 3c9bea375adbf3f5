package com.solrevex.extension.mdm;

import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.XMLException;

import java.io.IOException;

/**
 * Strategy that creates the Model for a deployment. The caller supplies the model ID and folder;
 * implementations differ in which Model constructor they use.
 */
public interface ModelGenerator {


    /**
     * Creates a new model
     * @param deployment the deployment of the model
     * @param modelID the model's ID
     * @param modelFolder the location
     * @return the model
     * @throws RepositoryException if there is a problem with the repository
     * @throws XMLException if there is a problem with the repository
     * @throws IOException if there is a problem with the repository
     * @throws MalformedRepositoryLocationException if there is a problem with the repository
     */
    Model createModel(Deployment deployment, String modelID, RepositoryLocation modelFolder) throws RepositoryException, XMLException, IOException, MalformedRepositoryLocationException;
}
