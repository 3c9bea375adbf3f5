package com.solrevex.charts.html5.util;

import com.solrevex.charts.util.HTML5AdditionalScripts;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Helpers for writing chart pages.
 */
public enum HTML5ChartGenerationUtilities {

	INSTANCE;

	/**
	 * @param path
	 *            the absolute class path of a script or style sheet, e.g.
	 *            "/com/solrevex/charts/resources/html5/js/moment.min.js"
	 * @return its text, or "" if it cannot be read
	 */
	public String loadScriptFromResources(String path) {
		try (InputStream in = HTML5ChartGenerationUtilities.class.getResourceAsStream(path)) {
			if (in == null) {
				LogService.getRoot().log(Level.FINE, "Chart resource {0} not found", path);
				return "";
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot read chart resource " + path, e);
			return "";
		}
	}

	/**
	 * Appends the scripts of the position. Scripts before or after a chart get script tags of their
	 * own; those run during its callback are appended as they are, since they go inside the
	 * callback's function.
	 *
	 * @param sb
	 *            the page or script written
	 * @param scripts
	 *            the scripts of a chart, may be null
	 * @param position
	 *            the position written now
	 */
	public void addAdditionalScripts(StringBuilder sb, Collection<HTML5AdditionalScripts> scripts,
			HTML5AdditionalScripts.Position position) {
		if (scripts == null) {
			return;
		}
		for (HTML5AdditionalScripts script : scripts) {
			if (script.getPosition() != position) {
				continue;
			}
			if (position == HTML5AdditionalScripts.Position.DURING_CALLBACK) {
				sb.append(script.getJavaScript());
			} else {
				sb.append("<script type=\"text/javascript\">").append(script.getJavaScript()).append("</script>");
			}
		}
	}
}
