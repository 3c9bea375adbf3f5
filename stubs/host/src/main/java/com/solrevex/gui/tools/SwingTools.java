/*
 * Stand-in for the absent host program: Swing helpers. A missing icon image gets a blank
 * placeholder of its size.
 */
package com.solrevex.gui.tools;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

public final class SwingTools {

	/** Work done on the event thread that gives a result. */
	public interface ResultRunnable<T> {

		T run();
	}

	private SwingTools() {}

	/** The icon at the path below icons/ (e.g. "16/info.png"); a blank one where there is none. */
	public static ImageIcon createIcon(String path) {
		URL url = path == null ? null : SwingTools.class.getResource("/com/solrevex/resources/icons/" + path);
		if (url != null) {
			return new ImageIcon(url);
		}
		int size = 16;
		if (path != null && path.matches("\\d+/.*")) {
			size = Integer.parseInt(path.substring(0, path.indexOf('/')));
		}
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}

	/** Runs on the event thread: at once when called there, else later. */
	public static void invokeLater(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/** Runs on the event thread and waits for it. */
	public static void invokeAndWait(Runnable runnable) {
		invokeAndWaitWithResult(() -> {
			runnable.run();
			return null;
		});
	}

	/** Runs on the event thread, waits and returns the result. */
	public static <T> T invokeAndWaitWithResult(ResultRunnable<T> runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			return runnable.run();
		}
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> result.set(runnable.run()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		return result.get();
	}

	/**
	 * Asks the question of gui.dialog.confirm.KEY and returns the JOptionPane answer. Without a screen
	 * (headless) nobody can answer, so the first answer, yes or OK, is taken.
	 */
	public static int showConfirmDialog(String key, int mode, Object... keyArguments) {
		if (GraphicsEnvironment.isHeadless()) {
			return JOptionPane.YES_OPTION;
		}
		return invokeAndWaitWithResult(() -> JOptionPane.showConfirmDialog(ApplicationFrame.getApplicationFrame(),
				I18N.getGUIMessage("gui.dialog.confirm." + key + ".message", keyArguments),
				I18N.getGUIMessage("gui.dialog.confirm." + key + ".title"), mode));
	}

	/** Shows the error of gui.dialog.error.KEY with the arguments; it is logged too. */
	public static void showSimpleErrorMessage(String key, Object... keyArguments) {
		showVerySimpleErrorMessage(key, keyArguments);
	}

	public static void showVerySimpleErrorMessage(String key, Object... keyArguments) {
		String message = I18N.getGUIMessage("gui.dialog.error." + key + ".message", keyArguments);
		LogService.getRoot().warning(message);
		if (!GraphicsEnvironment.isHeadless()) {
			invokeLater(() -> JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(), message,
					I18N.getGUIMessage("gui.dialog.error." + key + ".title"), JOptionPane.ERROR_MESSAGE));
		}
	}

	/**
	 * Lets the user pick one of the values, the initial one preselected; null if cancelled. Without
	 * a screen (headless) nobody can pick, so the preselected value is taken.
	 */
	public static Object showInputDialog(String key, Object[] values, Object initialValue, Object... keyArguments) {
		if (GraphicsEnvironment.isHeadless()) {
			return initialValue;
		}
		return invokeAndWaitWithResult(() -> JOptionPane.showInputDialog(null, I18N.getGUIMessage("gui.dialog." + key + ".message", keyArguments),
				I18N.getGUIMessage("gui.dialog." + key + ".title"), JOptionPane.QUESTION_MESSAGE, null, values, initialValue));
	}

	/**
	 * Lets the user choose a file to open or save (gui.dialog.KEY.title), starting at the file given,
	 * of the extension if one is given; null if cancelled. Without a screen nobody can choose: null.
	 */
	public static File chooseFile(Component parent, String key, File initialFile, boolean onlyDirectories, String extension,
			String extensionDescription) {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		return invokeAndWaitWithResult(() -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(I18N.getGUIMessage("gui.dialog." + key + ".title"));
			chooser.setSelectedFile(initialFile);
			chooser.setFileSelectionMode(onlyDirectories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			if (extension != null && !extension.isEmpty()) {
				chooser.setFileFilter(new FileNameExtensionFilter(extensionDescription == null || extensionDescription.isEmpty()
						? extension : extensionDescription, extension));
			}
			return chooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
		});
	}
}
