/*
 * Stand-in for the absent host program: a bubble about a port of an operator.
 */
package com.solrevex.gui.tools.bubble;

import com.solrevex.operator.ports.Port;

import java.awt.Window;

import javax.swing.JComponent;

public class PortInfoBubble extends BubbleWindow {

	private static final long serialVersionUID = 1L;

	private PortInfoBubble(PortBubbleBuilder builder) {
		super(builder.owner, builder.style, builder.i18nKey, builder.arguments, builder.additionalComponents);
	}

	public static class PortBubbleBuilder {

		private final Window owner;
		private final String i18nKey;
		private final Object[] arguments;
		private BubbleStyle style = BubbleStyle.COMIC;
		private JComponent additionalComponents;

		public PortBubbleBuilder(Window owner, Port<?, ?> port, String i18nKey, Object... arguments) {
			this.owner = owner;
			this.i18nKey = i18nKey;
			this.arguments = arguments;
		}

		public PortBubbleBuilder setStyle(BubbleStyle style) {
			this.style = style;
			return this;
		}

		public PortBubbleBuilder setAdditionalComponents(JComponent components) {
			this.additionalComponents = components;
			return this;
		}

		/** The stand-in always shows the bubble in the middle of its owner. */
		public PortBubbleBuilder setEnsureVisible(boolean ensureVisible) {
			return this;
		}

		/** The stand-in always shows the bubble in the middle of its owner. */
		public PortBubbleBuilder setAlignment(AlignedSide side) {
			return this;
		}

		public PortInfoBubble build() {
			return new PortInfoBubble(this);
		}
	}
}
