/*
 * Checked cloud client exception that offers just a single message-taking constructor.
 */
package com.solrevex.tools;

public class ServerAPILevelIncompatibleException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    public ServerAPILevelIncompatibleException(String s) {
        super(s);
    }

}
