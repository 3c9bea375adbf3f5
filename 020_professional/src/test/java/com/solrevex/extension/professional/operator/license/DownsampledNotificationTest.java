package com.solrevex.extension.professional.operator.license;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.gui.tools.NotificationPopup;
import com.solrevex.gui.tools.SwingTools;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The "data was downsampled" banner, shown on the event thread as the row limit check shows it. */
class DownsampledNotificationTest {

	@Test
	void theBannerStaysOpenAfterItIsShown() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		SwingTools.invokeAndWait(new DownsampledNotification(10_000)::show);
		// whatever show queued on the event thread has run once this returns
		SwingTools.invokeAndWait(() -> {});
		assertTrue(Arrays.stream(Window.getWindows()).anyMatch(window -> window instanceof NotificationPopup && window.isShowing()));
		SwingTools.invokeAndWait(DownsampledNotification::killCurrentNotification);
	}
}
