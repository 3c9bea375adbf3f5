package com.solrevex.tools.r;

/**
 * A plot made in R, handed to listeners by RSessionListener.notifyPlotListener. No caller uses a
 * member of it yet.
 */
public interface RPlotPainter {
}
