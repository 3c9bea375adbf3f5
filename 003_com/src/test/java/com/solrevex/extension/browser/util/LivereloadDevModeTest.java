package com.solrevex.extension.browser.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.extension.browser.util.BrowserUtilitiesTest.Load;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Run alone with -DwebappDevMode=true (see the pom): livereload:// serves files from disk. */
class LivereloadDevModeTest {

	@Test
	void livereloadServesFilesInWebappDevMode(@TempDir Path folder) throws Exception {
		Path file = Files.writeString(folder.resolve("index.html"), "<p>live</p>");
		// The expected body must equal the string written above, so changing only one of the two
		// breaks the test.
		assertEquals(new Load(200, "<p>live</p>", "text/html", null),
				BrowserUtilitiesTest.load(BrowserUtilitiesTest.engine(false, true, Map.of()), "livereload://" + file));
	}
}
