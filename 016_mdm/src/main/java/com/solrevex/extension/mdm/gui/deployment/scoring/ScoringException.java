/*
 * Checked exception carrying a user-readable scoring failure message, optionally wrapping the
 * underlying cause.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

class ScoringException extends Exception {

    private static final long serialVersionUID = -7577059122060414315L;

    ScoringException(String message) {
        super(message);
    }

    ScoringException(String message, Throwable cause) {
        super(message, cause);
    }
}
