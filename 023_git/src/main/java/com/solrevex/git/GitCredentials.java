package com.solrevex.git;

/**
 * Credentials to authenticate against a remote repository; created by the implementation.
 */
public interface GitCredentials {
}
