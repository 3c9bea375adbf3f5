/*
 * Stand-in for the absent host program: Swing helpers. A missing icon image gets a blank
 * placeholder of its size.
 */
package com.solrevex.gui.tools;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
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

	/** The URL of the icon at the path below icons/ as text, or the path where the icon set has none. */
	public static String getIconPath(String path) {
		URL url = SwingTools.class.getResource("/com/solrevex/resources/icons/" + path);
		return url != null ? url.toString() : path;
	}

	/** Adds a help icon with the tooltip to the panel. */
	public static void addTooltipHelpIconToLabel(String tooltip, javax.swing.JPanel panel, Component component) {
		javax.swing.JLabel helpLabel = new javax.swing.JLabel(createIcon("16/question.png"));
		helpLabel.setToolTipText(tooltip);
		panel.add(helpLabel);
	}

	/** Shows the prompt in the text component while it is empty (as its tooltip in the stand-in). */
	public static void setPrompt(String prompt, javax.swing.text.JTextComponent component) {
		component.setToolTipText(prompt);
	}

	/** Whether control (or the Mac's command key) is held down. */
	public static boolean isControlOrMetaDown(java.awt.event.InputEvent e) {
		return e.isControlDown() || e.isMetaDown();
	}

	/** As the other chooseFile, starting without a file. */
	public static File chooseFile(Component parent, String key, boolean open, boolean onlyDirectories, String extension,
			String extensionDescription) {
		return chooseFile(parent, key, (File) null, onlyDirectories, extension, extensionDescription);
	}

	/** The colour darker by the factor (each channel times it, 0 to 1). */
	public static java.awt.Color darkenColor(java.awt.Color color, float factor) {
		return new java.awt.Color(Math.round(color.getRed() * factor), Math.round(color.getGreen() * factor),
				Math.round(color.getBlue() * factor), color.getAlpha());
	}

	/** Gives the dialog the program's icon. */
	public static void setDialogIcon(java.awt.Window dialog) {
		dialog.setIconImage(createIcon("16/solrevex.png").getImage());
	}

	/** Gives the frame the program's icon. */
	public static void setFrameIcon(java.awt.Frame frame) {
		setDialogIcon(frame);
	}

	/** Shows the provider's tip for what lies under the mouse on the component. */
	public static void setupTooltip(com.solrevex.gui.tools.components.ToolTipWindow.TipProvider provider, Object owner,
			JComponent component) {
		component.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				component.setToolTipText(provider.getTip(provider.getIdUnder(e.getPoint())));
			}
		});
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

	/** As the other showConfirmDialog; the stand-in shows it over the main window. */
	public static int showConfirmDialog(Component owner, String key, int mode, Object... keyArguments) {
		return showConfirmDialog(key, mode, keyArguments);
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

	/** Shows the error message of the key for the failure. */
	public static void showSimpleErrorMessage(Component owner, String key, Throwable error, Object... keyArguments) {
		showSimpleErrorMessage(key, error, keyArguments);
	}

	public static void showSimpleErrorMessage(String key, Object... keyArguments) {
		showVerySimpleErrorMessage(key, keyArguments);
	}

	/** Shows the error of gui.dialog.error.KEY with the arguments; it is logged too. */
	public static void showVerySimpleErrorMessage(String key, Object... keyArguments) {
		String message = I18N.getGUIMessage("gui.dialog.error." + key + ".message", keyArguments);
		LogService.getRoot().warning(message);
		if (!GraphicsEnvironment.isHeadless()) {
			invokeLater(() -> JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(), message,
					I18N.getGUIMessage("gui.dialog.error." + key + ".title"), JOptionPane.ERROR_MESSAGE));
		}
	}

	/** As showVerySimpleErrorMessage, but waits until the message is closed. */
	public static void showVerySimpleErrorMessageAndWait(String key, Object... keyArguments) {
		String message = I18N.getGUIMessage("gui.dialog.error." + key + ".message", keyArguments);
		LogService.getRoot().warning(message);
		if (!GraphicsEnvironment.isHeadless()) {
			invokeAndWait(() -> JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(), message,
					I18N.getGUIMessage("gui.dialog.error." + key + ".title"), JOptionPane.ERROR_MESSAGE));
		}
	}

	/** Shows the message of gui.dialog.message.KEY with the arguments; it is logged too. */
	public static void showMessageDialog(String key, Object... keyArguments) {
		String message = I18N.getGUIMessage("gui.dialog.message." + key + ".message", keyArguments);
		LogService.getRoot().info(message);
		if (!GraphicsEnvironment.isHeadless()) {
			invokeLater(() -> JOptionPane.showMessageDialog(ApplicationFrame.getApplicationFrame(), message,
					I18N.getGUIMessage("gui.dialog.message." + key + ".title"), JOptionPane.INFORMATION_MESSAGE));
		}
	}

	/** As showMessageDialog(key, keyArguments); the stand-in shows it over the main window. */
	public static void showMessageDialog(Component owner, String key, Object... keyArguments) {
		showMessageDialog(key, keyArguments);
	}

	/**
	 * Lets the user choose a file to open or save, starting at the file given, with a filter for each
	 * extension (and one for all files, if wanted); null if cancelled. Without a screen: null.
	 */
	public static File chooseFile(Component parent, File initialFile, boolean open, boolean onlyDirectories, String[] extensions,
			String[] extensionDescriptions, boolean acceptAllFiles) {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		return invokeAndWaitWithResult(() -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setSelectedFile(initialFile);
			chooser.setFileSelectionMode(onlyDirectories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			chooser.setAcceptAllFileFilterUsed(acceptAllFiles);
			for (int i = 0; i < extensions.length; i++) {
				chooser.addChoosableFileFilter(new FileNameExtensionFilter(extensionDescriptions[i], extensions[i]));
			}
			int answer = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
			return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
		});
	}

	/** The text shortened to its first and last characters with "[...]" between, if longer than both. */
	public static String stripString(String text, int beginLength, int endLength) {
		if (text == null || text.length() <= beginLength + endLength + "[...]".length()) {
			return text;
		}
		return text.substring(0, beginLength) + "[...]" + text.substring(text.length() - endLength);
	}

	/** The width of the text in the component's font. */
	public static int getStringWidth(JComponent component, String text) {
		return getStringWidth(component, text, component.getFont());
	}

	public static int getStringWidth(JComponent component, String text, Font font) {
		return component.getFontMetrics(font).stringWidth(text);
	}

	/** The text, shortened in its middle (keeping endLength last characters) until it fits the width in the component. */
	public static String getStrippedJComponentText(JComponent component, String text, int maxWidth, int endLength) {
		String stripped = text;
		for (int begin = text.length() - endLength - 1; begin >= 0 && getStringWidth(component, stripped) > maxWidth; begin--) {
			stripped = text.substring(0, begin) + "[...]" + text.substring(text.length() - endLength);
		}
		return stripped;
	}

	/** True if the mouse left the component (not only entered one of its children). */
	public static boolean isMouseEventExitedToChildComponents(Component component, MouseEvent e) {
		return !new Rectangle(component.getLocationOnScreen(), component.getSize()).contains(e.getLocationOnScreen());
	}

	/** Asks for a text (gui.dialog.KEY.message); null if cancelled. Without a screen the initial text is taken. */
	public static String showInputDialog(String key, String initialText, Object... keyArguments) {
		if (GraphicsEnvironment.isHeadless()) {
			return initialText;
		}
		return invokeAndWaitWithResult(() -> JOptionPane.showInputDialog(ApplicationFrame.getApplicationFrame(),
				I18N.getGUIMessage("gui.dialog." + key + ".message", keyArguments), initialText));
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
