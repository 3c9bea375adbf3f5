/*
 * Stand-in for the absent host program: Swing helpers. A missing icon image gets a blank
 * placeholder of its size.
 */
package com.solrevex.gui.tools;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.solrevex.tools.I18N;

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

	public static void invokeLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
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
}
