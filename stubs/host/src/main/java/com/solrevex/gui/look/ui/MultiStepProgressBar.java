/*
 * Stand-in for the absent host program: the steps of a wizard as a bar, the current one marked, and
 * the progress of a step's work (a count of sub-steps, or indeterminate).
 */
package com.solrevex.gui.look.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Arrays;

import javax.swing.JComponent;

public class MultiStepProgressBar extends JComponent {

	private static final long serialVersionUID = 1L;

	private final String[] stepNames;
	private final Color highlight;
	private int currentStep;
	private int subprocessTarget = -1;
	private int subprocessSteps;
	private int subprocessStep;

	public MultiStepProgressBar(String[] stepNames, Color highlight) {
		this.stepNames = stepNames.clone();
		this.highlight = highlight;
	}

	/** Each step as wide as its longest name needs (120 pixels at least), so the names do not overlap. */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		FontMetrics metrics = getFontMetrics(getFont() == null ? new Font("SansSerif", Font.PLAIN, 11) : getFont());
		int width = 120;
		for (String name : stepNames) {
			width = Math.max(width, metrics.stringWidth(name) + 16);
		}
		return new Dimension(width * stepNames.length, 40);
	}

	/** The index of the step of that name, or -1. */
	public int getIndexForName(String name) {
		return Arrays.asList(stepNames).indexOf(name);
	}

	public void setCurrentStep(int step) {
		currentStep = step;
		subprocessTarget = -1;
		repaint();
	}

	public void setCurrentStep(String name) {
		setCurrentStep(getIndexForName(name));
	}

	/** With animate, the host moves the mark over; the stand-in sets it. */
	public void setCurrentStep(String name, boolean animate) {
		setCurrentStep(name);
	}

	/** Shows work of the given number of sub-steps on the way to the target step. */
	public void startSubprocess(int steps, int targetStep) {
		subprocessSteps = steps;
		subprocessStep = 0;
		subprocessTarget = targetStep;
		repaint();
	}

	/** Shows work of unknown length on the way to the target step. */
	public void startIndeterminateSubprocess(int targetStep) {
		startSubprocess(0, targetStep);
	}

	public int getSubprocessStep() {
		return subprocessStep;
	}

	public void setSubprocessStep(int step) {
		subprocessStep = step;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		int width = getWidth() / Math.max(1, stepNames.length);
		g2.setFont(getFont() == null ? new Font("SansSerif", Font.PLAIN, 11) : getFont());
		for (int i = 0; i < stepNames.length; i++) {
			g2.setColor(i <= currentStep ? highlight : Color.LIGHT_GRAY);
			g2.fillOval(i * width + width / 2 - 6, 4, 12, 12);
			if (i == subprocessTarget && subprocessSteps > 0) {
				g2.fillRect(i * width, 18, width * Math.min(subprocessStep, subprocessSteps) / subprocessSteps, 3);
			}
			g2.setColor(i == currentStep ? highlight : Color.GRAY);
			int textWidth = g2.getFontMetrics().stringWidth(stepNames[i]);
			g2.drawString(stepNames[i], i * width + (width - textWidth) / 2, 34);
		}
		g2.dispose();
	}
}
