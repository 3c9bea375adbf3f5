/*
 * Static helpers that run small R expressions through an RSession: one tests whether a variable
 * exists, and the other installs a package unless a folder of that name is found under R's library
 * paths.
 */
package com.solrevex.tools.r;

import com.solrevex.operator.OperatorException;

import java.io.File;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPLogical;

public class RTools {

	/**
	 * Returns the first element of the logical result of exists(), and false for any non-logical
	 * reply.
	 */
	public static boolean isExisting(String variable, RSession rSession) throws OperatorException {
		REXP rExp = rSession.eval("exists(\"" + variable + "\")");

		if (rExp.isLogical() && rExp.isVector()) {
			REXPLogical logical = (REXPLogical) rExp;
			return logical.isTRUE()[0];
		}

		return false;
	}
	
	/**
	 * Presence is checked on the Java side through the file system, and if listing the paths fails
	 * the install is attempted anyway. A null or empty repository falls back to R's default repos
	 * option.
	 */
	public static void installPackage(RSession session, String packageName, String repository) throws OperatorException {
        boolean packageInstalled = false;
        try {
            String[] paths = session.eval(".libPaths()").asStrings();
            for (String path : paths) {
                File libPath = new File(path + File.separator + packageName);
                if (libPath.exists() && libPath.isDirectory()) {
                    packageInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {}
        
        try {
            if (!packageInstalled) {
                if (repository != null && !repository.isEmpty()) {
                    session.execute("install.packages(\"" + packageName + "\",repos=\"" + repository + "\")");
                } else {
                    session.execute("install.packages(\"" + packageName + "\")");
                }
            }
        } catch (OperatorException e) {
            throw new OperatorException("Could not install package " + packageName + ".", e);
        }
	}

}
