package com.solrevex.extension.mdm.logging;

/**
 * Exception thrown when a logging exception occurs.
 */
public class LoggingException extends Exception {

    /**
     * Exception constructor.
     *
     * @param message exception message
     */
    LoggingException(String message) {
        // The constructors are package-private, so only this package can create the exception.
        // Code outside it can only catch it.
        super(message);
    }

    /**
     * Exception constructor.
     *
     * @param message exception message
     * @param cause exception cause
     */
    LoggingException(String message, Throwable cause) {
        super(message, cause);
    }

}
