package com.solrevex.extension.modelsimulator.tools;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

/**
 * Manages the temporary repository.
 *
 */
public class TemporaryRepositoryManager {

	/**
	 * Name of the user config file that stores the temporary repository's name between sessions.
	 */
	private static final String TEMP_REPOSITORY_FILE_NAME = "prep_temp_repository";
	/**
	 * Upper bound of the number appended by createUniqueName.
	 */
	private static final int RANDOM_COUNTER = 100000;

	private static Repository tempRepository;



	/**
	 * Returns the temporary repository.  If it is undefined or no longer exists, a new one is created.
	 * @return: the temp repository
	 */
	public static Repository getTempRepository() {
		// Stays null when no temporary repository is known or the lookup fails, which triggers
		// creating a new one below.
		Repository repository = null;
		if (tempRepository != null) {
			try {
				// Looking the repository up again by name detects one that was removed from the
				// repository manager since it was stored.
				repository = RepositoryManager.getInstance(null).getRepository(tempRepository.getName());
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Temporary repository not defined yet or was deleted... create new one.");
			}
		}
		if (repository == null) {
			// This replaces tempRepository with the repository chosen in the dialog, so the field
			// is returned below, not the local lookup result.
			createNewTempRepository();
		}
		
		return tempRepository;
	}
	
	
    /**
     * Returns the temporary repository currently used.  This may return `null` if the
     * temporary repository has not yet been created.
     */
    public static Repository getTempRepositoryWithoutCheck() {
        return tempRepository;
    }
    
    
    /**
     * Creates a unique name based on the provided original name.  The unique name is created by adding "Temp" and
     * a RANDOM_COUNTER number (currently set to 100,000) to the original name.
     * @param originalName: The original name assigned by the user (or default name).
     * @return The newly created, unique name.
     */
    public static String createUniqueName (String originalName) {
    	// Returns null, not a name, while no temporary repository exists.
    	if (tempRepository == null) {
    		return null;
    	}
    	// Math.random() is below 1, so the suffix runs from 0 to 100000 inclusive, e.g. 0.123456
    	// gives "Name Temp 12346". Two calls can give the same suffix.
    	return originalName + " Temp " + Integer.toString ((int)Math.round (Math.random () * RANDOM_COUNTER));
    }

	
	/**
	 * Creates a new temporary repository.
	 */
	private static void createNewTempRepository () {

		NewTemporaryRepositoryDialog dialog = new NewTemporaryRepositoryDialog ();
		dialog.setVisible(true);

		// Setting the repository also writes its name to the config file, so it is found again by
		// loadTempRepository.
		setTempRepository (dialog.getLocalRepository ()); 
		dialog.dispose ();

		UsageStatistics.logTurboPrepAction (UsageStatistics.TP_TEMPORARY_REPOSITORY_CREATE);
	}



	private static void setTempRepository (FilesystemRepositoryAdapter newTempRepository) {
		tempRepository = newTempRepository;
		saveTempRepository ();
	}
	
	
	/**
	 * Write the name of the temporary repository to a file.
	 */
	private static void saveTempRepository () {
		
		// With no repository, nothing is written and any existing file keeps its old content.
		if (tempRepository == null) {
			return;
		}
		
		File file = FileSystemService.getUserConfigFile (TEMP_REPOSITORY_FILE_NAME);
		
		// The file is overwritten with exactly two lines: the repository name, then a filler line
		// that loadTempRepository reads and discards.
		try (FileWriter fw = new FileWriter (file); PrintWriter out = new PrintWriter (fw)) {
			out.println (tempRepository.getName ());
			out.println ("this line is here on purpose - do not delete");
		} catch (IOException e) {
			LogService.getRoot ().log (Level.SEVERE, "Cannot write location of temp repository.", e);
		}
	}
	
	
	/**
	 * Load the temporary repository from a file.
	 */
	@SuppressWarnings ("resource")
	public static void loadTempRepository () {
	    // Cleared first, so a missing file, a read error or a failed lookup all leave it null and
	    // getTempRepository then creates a new one.
	    tempRepository = null;
	    
		File file = FileSystemService.getUserConfigFile (TEMP_REPOSITORY_FILE_NAME);
		if (!file.exists())
			return;
		BufferedReader in = null;
		try {
			in = new BufferedReader (new FileReader (file));
			String tempRepositoryName = null;
			String line = in.readLine ();
			if (line != null) {
				// Only the first line is taken as the name; an empty file leaves it null and
				// nothing is looked up.
				tempRepositoryName = line;
			}
			// read the disposable line
			in.readLine ();
			// A third line is not expected from saveTempRepository; it is only logged, and the
			// name is still used.
			line = in.readLine ();
			if (line != null) {
				LogService.getRoot ().log (Level.WARNING, "Too many lines in temporary repository file.");
			}

			if (tempRepositoryName != null) {
				try {
					// If the lookup fails, tempRepository stays null.
					tempRepository = RepositoryManager.getInstance (null).getRepository (tempRepositoryName);
				} catch (RepositoryException e) {
					LogService.getRoot ().log (Level.SEVERE, "Cannot create temp directory - potentially deleted.  Need to create a new one.", e);
				}
			}
		} catch (IOException e) {
			LogService.getRoot ().log (Level.WARNING,
					I18N.getMessage (LogService.getRoot ().getResourceBundle (),
							"com.solrevex.gui.SolreVexGUI.reading_history_file_error"), //$NON-NLS-1$
							e);
		} finally {
			if (in != null) {
				try {
					in.close ();
				} catch (IOException e) {
					LogService.getRoot ().log (Level.WARNING,
							I18N.getMessage (LogService.getRoot ().getResourceBundle (),
									"com.solrevex.gui.SolreVexGUI.reading_history_file_error"), //$NON-NLS-1$
									e);
				}
			}
		}
	}
}
