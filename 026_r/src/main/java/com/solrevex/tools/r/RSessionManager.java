/*
 * Hands out and takes back RSession objects, backed either by Rserve connections or by an embedded
 * JRI engine, depending on the static useServer flag. In server mode, acquireSession reuses an
 * idle pooled connection that still answers. Otherwise newConnection opens one on a known
 * RInstance, starts a local Rserve process, or falls back to the configured default server.
 * releaseSession wipes the workspace and returns the connection to the idle pool, so the static
 * collections hold all pooling state. Each new session gets UTF-8 encoding, a user library path
 * and an mlr install check before initialize, and a shutdown hook stops each tracked server.
 */
package com.solrevex.tools.r;

import com.solrevex.operator.OperatorException;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.ParameterService;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Logger;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class RSessionManager {

	/**
	 * Connect timeout in milliseconds, passed to Socket.connect when opening a connection to an
	 * Rserve instance.
	 */
	private static final int SOCKET_TIMEOUT = 2000;

	static {
		// Registered once when the class loads, so that local Rserve processes started through
		// newConnection are asked to stop when the application shuts down.
		com.solrevex.SolreVex.addShutdownHook(new Runnable() {
			
			public void run() {
				shutdownInstances();
			}
		});
	}
	/**
	 * Maps each handed-out server session to its connection, so that releaseSession can find the
	 * connection again from the session object alone.
	 */
	private static Map<RServeRSession, RConnection> usedConnections = new ConcurrentHashMap<RServeRSession, RConnection>();
	/**
	 * Idle connections ready for reuse; acquireSession locks the set while iterating because a
	 * synchronized set's iterator is not itself synchronized.
	 */
	private static Set<RConnection> unusedConnections = Collections.synchronizedSet(new HashSet<RConnection>());
	/**
	 * Servers kept sorted by port through RInstance.compareTo, so last() gives the highest port
	 * when picking the next local port.
	 */
	private static ConcurrentSkipListSet<RInstance> runningRServers = new ConcurrentSkipListSet<RInstance>();
	
	
	/**
	 * Chooses between the Rserve pool (true) and embedded JRI sessions (false) in both
	 * acquireSession and releaseSession.
	 */
	private static boolean useServer = false; 
	
	/**
	 * Server taken from solrevex.r.rserve_url, used only when no running server yields a
	 * connection and local start-up is disabled.
	 */
	private static RInstance defaultInstance = null;
			
			
	/**
	 * Parses host:port, so "localhost:6311" gives host localhost and port 6311; a value without
	 * exactly one colon leaves defaultInstance unchanged. A non-numeric port makes Integer.valueOf
	 * throw NumberFormatException, and because the field is static, each construction overwrites
	 * it.
	 */
	public RSessionManager() {
		String serverUrl = ParameterService.getParameterValue("solrevex.r.rserve_url");
		if (serverUrl != null) {
			String[] split = serverUrl.split(":");
			if (split.length == 2) {
				defaultInstance = new RInstance(split[0], Integer.valueOf(split[1]));
			}
		}
	}
	
	/**
	 * One Rserve endpoint plus the connections opened to it, with flags learned from failed
	 * connection attempts.
	 */
	private static class RInstance implements Comparable<RInstance>{
		
		private String host;
		private int port;
		
		public RInstance(String host, int port) {
			this.host = host;
			this.port = port;
		}

		private Collection<RConnection> connections = new Vector<RConnection>();
		
		private boolean isSupportingMultipleConnections = true;
		private boolean isShutdown = false;

		/**
		 * ConcurrentSkipListSet treats a compareTo result of zero as equality, so in
		 * runningRServers instances on the same port count as one regardless of host.
		 */
		public int compareTo(RInstance o) {
			return Integer.signum(port - o.port);
		}
		
		public int hashCode() {
			return host.hashCode() ^ port;
		}
		
		public boolean isSupportingMultipleConnections() {
			return isSupportingMultipleConnections;
		}
		
		public boolean isShutdown() {
			return isShutdown;
		}

        public Collection<RConnection> getCurrentConnections() {
            return connections;
        }

        /**
         * Returns null instead of throwing when connecting fails, or when the server is known to
         * take only one connection and already has it. A failure with no open connections marks
         * the instance shut down, and a failure with exactly one open connection marks it
         * single-connection, which newConnection then skips. A success clears isShutdown.
         */
        public RConnection createConnection() {
			if (isSupportingMultipleConnections || connections.size() < 1) {
				try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(host, port), SOCKET_TIMEOUT);
					RConnection rConnection = new RConnection(socket);
					connections.add(rConnection);
					isShutdown = false;
					return rConnection;
				} catch (RserveException | IOException e) {
					// either server is busy or down; can't distinguish
					
					if (connections.size() == 0) {
						// in this case, the Server is most likely down
						isShutdown = true;
					} else if (connections.size() == 1) {
						// if already one connection was established, we can assume that multiple connections are not supported on this server
						isSupportingMultipleConnections = false;
					}
				}
			}
			return null;
		}

		/**
		 * Removes the connection from the list before closing it, so later size checks in
		 * createConnection see the reduced count.
		 */
		public void closeConnection(RConnection connection) {
			connections.remove(connection);
			connection.close();
		}

		/**
		 * Needs an open connection to send the stop request, so it opens one if none exists. It
		 * tries serverShutdown, then shutdown, then evaluating quit without saving; only an
		 * RserveException from that last step is logged.
		 */
		public void shutdown() {
			if (!isShutdown) {
				if (connections.isEmpty()) {
					createConnection();
				}
				if (!connections.isEmpty()) {
					RConnection connection = connections.iterator().next();
					try {
						connection.serverShutdown();
					} catch (RserveException e) {
						try {
							connection.shutdown();
						} catch (RserveException e2) {
							try {
								connection.voidEval("quit(save=\"no\")");
							} catch (RserveException e3) {
								LOGGER.info("Might have failed to shutdown R Server on "+host+":"+port+" failed. Process might be still alive...");
							} catch (Exception e3) {
								// Finally, we've got no connection
							}
						}
					}
				}
			}
		}

	}
	
		

	/**
	 * Same as acquireSession(false), which asks for a non-console session.
	 */
	public static RSession acquireSession() throws OperatorException {
		return acquireSession(false);
	}
	
	/**
	 * Each returned session must go back through releaseSession so that its connection is cleaned
	 * and pooled. JRI start-up errors are wrapped in OperatorException with a hint to use the
	 * server, and initateConnection runs for both kinds of session.
	 */
	public static RSession acquireSession(boolean consoleSession) throws OperatorException {
		
		RSession rSession = null;
		if (useServer) {
			RConnection connection = null;
			// The first pooled connection that still answers is reused. Dead ones are closed and
			// dropped from the pool and from their instance's connection list.
			synchronized (unusedConnections) {
			Iterator<RConnection> iterator = unusedConnections.iterator();
			while (iterator.hasNext()) {
				RConnection next = iterator.next();
				if (isConnected(next)) {
					connection = next;
					iterator.remove();
					break;
				} else {
					iterator.remove();
					next.close();
					for (RInstance rInstance : runningRServers) {
                        if (rInstance.getCurrentConnections().contains(next)) {
                            rInstance.getCurrentConnections().remove(next);
                        }
					}
				}
			}
			}

			// Nothing reusable was found, which includes an empty pool; newConnection either
			// returns a connection or throws.
			if (connection == null) {
				connection = newConnection();
			}
			RServeRSession rServeSession = new RServeRSession(connection);
			usedConnections.put(rServeSession, connection);
			rSession = rServeSession;
		} else {
			try {
				rSession = new JRIRSession(consoleSession);
			} catch (REXPMismatchException e) {
				throw new OperatorException("Could not initiate session with native R. Try using server. Reason: "+e.getMessage(), e);
			} catch (REngineException e) {
				throw new OperatorException("Could not initiate session with native R. Try using server. Reason: "+e.getMessage(), e);
			}
		}
		initateConnection(rSession);
		return rSession;
		
	}

	
	
	/**
	 * A connection counts as alive only if the socket reports connected and an empty voidEval
	 * round trip succeeds; any RserveException counts as dead.
	 */
	private static boolean isConnected(RConnection connection){
		if (!connection.isConnected()) {
			return false;
		}
		try {
			 connection.voidEval("");
			 return true;
		} catch (RserveException e) {

		}
		return false;
		
	}
	/**
	 * Tries known servers in port order first, skipping those marked single-connection or shut
	 * down. Only if none yields a connection does it read solrevex.r.use_locally: exactly "true"
	 * starts a local server, and anything else, including null, uses defaultInstance.
	 */
	private static RConnection newConnection() throws OperatorException {
		RConnection rConnection = null;

		Iterator<RInstance> iterator = runningRServers.iterator();
		while (iterator.hasNext() && rConnection == null) {
			RInstance instance = iterator.next();
			if (instance.isSupportingMultipleConnections() && !instance.isShutdown()) {
				rConnection = instance.createConnection();
			}
		}

		if (rConnection == null) {
			boolean useLocally = true;
			String locally = ParameterService.getParameterValue("solrevex.r.use_locally");
			if (locally != null && "true".equals(locally)) {
				useLocally = true;
			} else {
				useLocally = false;
			}

			if (useLocally) {

				// The first local server gets a random port in 16000..16999; later ones use the
				// highest known port plus one, so 16420 is followed by 16421.
				int newPort = 16000 + new Random().nextInt(1000);
				if (!runningRServers.isEmpty()) {
					newPort = runningRServers.last().port + 1;
				}
				
				String portParameter = " --RS-port "+newPort;

				try {
					// The command comes from solrevex.r.rserve_command with port and UTF-8 flags
					// appended; the process is not waited on, so the loop below polls until the
					// server accepts a connection.
					Runtime.getRuntime().exec(ParameterService.getParameterValue("solrevex.r.rserve_command") + portParameter + " --RS-encoding utf8");
					RInstance newInstance = new RInstance("localhost", newPort);
					// Added before any connection succeeds, so the instance stays tracked for
					// shutdown even if the start-up wait times out.
					runningRServers.add(newInstance);
					long startTime = System.currentTimeMillis();
					// Retries without pausing for up to SERVER_START_UP_TIME milliseconds; each
					// failed attempt marks the instance shut down until one succeeds and clears
					// the flag.
					while (rConnection == null && System.currentTimeMillis() - startTime < SERVER_START_UP_TIME) {
						rConnection = newInstance.createConnection();
					}

					if (rConnection == null) {
						throw new OperatorException("Could not connect to newly started local RServer.");
					}
				} catch (IOException e) {
					throw new OperatorException("Could not start new local RServer: ", e);
				}
			} else {
				if (defaultInstance == null) {
					throw new OperatorException("Could not connect to predefined server because either address was undefined or invalid.");	
				}
				rConnection = defaultInstance.createConnection();
			}
		}
		// Reached with null when defaultInstance refuses a connection.
		if (rConnection == null) {
			throw new OperatorException("Could not connect to predefined servers and useLocally is disabled.");
		}
		return rConnection;
	}






	/**
	 * In server mode, a session that is not in usedConnections, for example one already released,
	 * is ignored. The workspace is cleared and garbage-collected before pooling so that the next
	 * session starts empty; if either call fails, the connection is closed through its instance
	 * instead of being pooled. In JRI mode only the workspace is cleared, and failures are
	 * ignored.
	 */
	public static void releaseSession(RSession rSession) {
		if (useServer) {
			RConnection connection = usedConnections.remove(rSession);
			if (connection != null) {
				try {
					connection.voidEval("rm(list=ls(all=TRUE))"); // deletes workspace
					connection.voidEval("gc()"); // frees closed/dead handles
					unusedConnections.add(connection);
				} catch (RserveException e) {
					// connection might be dead. We remove and close it
					for (RInstance instance : runningRServers) {
						if (instance.getCurrentConnections().contains(connection)) {
							instance.closeConnection(connection);
						}
					}
				}
			}
		} else {
			try {
				rSession.execute("rm(list=ls())");
			} catch (OperatorException e) {}
		}
	}

	/**
	 * Stops each server in runningRServers; defaultInstance is never added to that set, so it is
	 * left running.
	 */
	protected static void shutdownInstances() {
		for (RInstance instance : runningRServers) {
			instance.shutdown();
		}
	}


	private static final Logger LOGGER = Logger.getLogger(RSessionManager.class.getName());
	/**
	 * Milliseconds newConnection waits for a newly launched local server to accept a connection.
	 */
	private static final long SERVER_START_UP_TIME = 6000;
	

	
	/**
	 * Sets UTF-8 encoding, then puts rLibPath from the user's SolreVex directory first in
	 * .libPaths, followed by the existing paths. Separators become forward slashes so that the
	 * paths are valid R strings. Failures in this part are only logged, but the mlr install and
	 * initialize below throw on failure.
	 */
	private static void initateConnection(RSession rSession) throws OperatorException {
		try {

			rSession.execute("options(encoding=\"utf8\")");
			File userDir = FileSystemService.getUserSolreVexDir();
			
			File libCacheDir = new File(userDir, "rLibPath");
			if (!libCacheDir.exists()) {
				libCacheDir.mkdir();
			}
			
			if (libCacheDir.exists()) {
				StringBuilder builder = new StringBuilder(".libPaths(c(");
				builder.append("\""+libCacheDir.getAbsolutePath().replace(File.separatorChar, '/')+"\"");
				try {
					// If reading the current paths fails, the .libPaths call still goes ahead with
					// the cache directory alone.
					String[] originalPaths = rSession.eval(".libPaths()").asStrings();
					for (String originalPath : originalPaths) {
						builder.append(",\""+originalPath.replace(File.separatorChar, '/')+"\"");
					}
				} catch (Exception e2) {
				}
				builder.append("))");
				rSession.execute(builder.toString());
				
			}
		} catch (OperatorException e) {
			LOGGER.info("Could not set defaults for session in R. Might result in unpredictable results and modify your workspace in R.");
		}
		// Installs mlr from R-Forge unless a folder named mlr already exists under one of the
		// library paths.
		RTools.installPackage(rSession, "mlr", "https://R-Forge.R-project.org");
		rSession.initialize();
	}

}
