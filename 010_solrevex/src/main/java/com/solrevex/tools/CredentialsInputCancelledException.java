/*
 * Cloud client exception with only the default constructor, so no message.
 */
package com.solrevex.tools;

public class CredentialsInputCancelledException extends CloudClientException {

    private static final long serialVersionUID = 1L;

}
