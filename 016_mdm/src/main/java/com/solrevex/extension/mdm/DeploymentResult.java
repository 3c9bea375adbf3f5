package com.solrevex.extension.mdm;

/**
 * The result of a deployment operation
 *
 */
public class DeploymentResult {

    /**
     * Set only through the package-private constructor, so results are created only inside this
     * package and never change.
     */
    private boolean successful;
    private Model model;
    private String errorMessage;

    DeploymentResult(boolean successful, Model model, String errorMessage) {
        this.successful = successful;
        this.model = model;
        this.errorMessage = errorMessage;
    }

    /**
     * @return whether the deployment was successful
     */
    public boolean wasSuccessful() {
        return successful;
    }

    /**
     * @return the newly created model
     */
    public Model getModel() {
        return model;
    }

    /**
     * @return the error message for an unsuccessful model, or {@code null}
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "Deployment Result\n" +
                "Successful: " + successful + '\n' +
                "Model: " + model + '\n' +
                "Error Message: " + errorMessage;
    }
}
