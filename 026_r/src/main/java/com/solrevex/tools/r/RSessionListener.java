/*
 * Callback interface for R session events: output, errors and warnings arrive as arrays of lines,
 * and the other methods receive the session, a help URL or a plot painter.
 */
package com.solrevex.tools.r;

import java.net.URL;

public interface RSessionListener {
	public void informOutput(String[] lines);
	public void informErrors(String[] lines);
	public void informWarnings(String[] lines);
	public void informAssignment(RSession session);
	public void informEvaluation(RSession session);
	public void informExecution(RSession session);
	public void informInterpretation(RSession session);
	public void informHelpChange(URL url);
	public void notifyPlotListener(RPlotPainter plotter);
}
