package com.solrevex.job.monitoring.exception;

/**
 * This is the root exception for all the RapidAnalytics Job Monitoring Service exceptions
 *
 */
public class JobMonitoringException extends Exception {

	/** The constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The error code. */
	private int code;

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param code the http error code
     */
    public JobMonitoringException(int code) {
        // No message or cause is set here, so getMessage returns null for exceptions built this
        // way.
        this.code = code;
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param message the message
     */
    public JobMonitoringException(String message) {
        // Constructors without a code argument leave the HTTP code at 0.
        super(message);
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param message the message
     * @param code the http error code
     */
    public JobMonitoringException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param cause the cause
     */
    public JobMonitoringException(Throwable cause) {
        super(cause);
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param cause the cause
     * @param code the http error code
     */
    public JobMonitoringException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public JobMonitoringException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new job monitoring exception.
     *
     * @param message the message
     * @param cause the cause
     * @param code the http error code
     */
    public JobMonitoringException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }
    
	/**
	 * Gets the http error code.
	 *
	 * @return the http error code
	 */
	public int getHTTPCode(){
		// Returns 0 when the exception was created without a code, so 0 means "no code given".
		return this.code;
	}

}
