package com.solrevex.tools.r;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * An R session over a connection to an Rserve server. Output of interpreted code is captured in R
 * and handed to the listeners.
 */
public class RServeRSession extends AbstractRSession {

	public RServeRSession(RConnection connection) {
		super(connection);
	}
}
