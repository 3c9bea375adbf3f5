/*
 * Runs Launcher.start with settings that prefer the program's own licence, asserts that parts
 * 020_professional and 022_utility are refused by their integrity check and, with a display, that
 * the window shows one line per part.
 */
package com.solrevex.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.tools.FileSystemService;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

	/** The start's licence detection takes the program's own licence, so no licence wizard waits for an answer. */
	@BeforeAll
	static void preferOwnLicence(@TempDir Path userDir) throws IOException {
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		Files.writeString(userDir.resolve("settings.cfg"), "solrevex.license.preferred_license=SolreVex License\n");
	}

	@Test
	void startReportsEachPartsInitAndGoesOnPastRefusedOnes() {
		Map<String, Launcher.PluginStart> starts = Launcher.start().stream()
				.collect(Collectors.toMap(Launcher.PluginStart::getName, Function.identity()));
		for (String part : List.of("020_professional", "022_utility")) {
			assertTrue(starts.get(part).isRefused(), starts.get(part).toString());
		}
		if (!GraphicsEnvironment.isHeadless()) {
			MainFrame mainFrame = SolreVexGUI.getMainFrame();
			assertTrue(mainFrame.isVisible());
			String listed = ((javax.swing.JTextArea) ((javax.swing.JScrollPane) mainFrame.getContentPane().getComponent(0)).getViewport()
					.getView()).getText();
			assertEquals(starts.size(), listed.lines().filter(line -> line.contains(": ")).count());
			assertTrue(listed.contains("020_professional: refused by its integrity check"), listed);
			mainFrame.dispose();
		}
	}
}
