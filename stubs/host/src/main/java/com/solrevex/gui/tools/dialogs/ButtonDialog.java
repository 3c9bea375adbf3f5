/*
 * Stand-in for the absent host program: a dialog with a title and message from the GUI bundle
 * (gui.dialog.<key>.title/.message), a content panel and a row of buttons.
 */
package com.solrevex.gui.tools.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.tools.I18N;

public class ButtonDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The stand-in's step of a dialog's size argument. */
	private static final Dimension SIZE_STEP = new Dimension(64, 36);

	protected final String key;
	private final Object[] arguments;
	protected boolean wasConfirmed;

	public ButtonDialog(Window owner, String key, Dialog.ModalityType modalityType, Object... arguments) {
		super(owner, I18N.getGUIMessage("gui.dialog." + key + ".title", arguments), modalityType);
		this.key = key;
		this.arguments = arguments;
	}

	public ButtonDialog(Window owner, String key, Object... arguments) {
		this(owner, key, Dialog.ModalityType.APPLICATION_MODAL, arguments);
	}

	/** A dialog over the main window, modal or not. */
	public ButtonDialog(String key, boolean modal, Object... arguments) {
		this(ApplicationFrame.getApplicationFrame(), key, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS,
				arguments);
	}

	/** A modal dialog over the main window. */
	public ButtonDialog(String key) {
		this(key, true);
	}

	/** The dialog's message from the GUI bundle. */
	protected String getInfoText() {
		return I18N.getGUIMessage("gui.dialog." + key + ".message", arguments);
	}

	/** Lays the message, the main component and the buttons out and sizes the dialog to its content. */
	protected void layoutDefault(JComponent mainComponent, AbstractButton... buttons) {
		layoutDefault(mainComponent, 0, buttons);
	}

	/** As layoutDefault(mainComponent, buttonPanel, size) with a row of the buttons. */
	protected void layoutDefault(JComponent mainComponent, int size, AbstractButton... buttons) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (AbstractButton button : buttons) {
			buttonPanel.add(button);
		}
		layoutDefault(mainComponent, buttonPanel, size);
	}

	/**
	 * Lays the message, the main component and a panel of buttons out. The dialog is at least size
	 * times SIZE_STEP wide and high (0: as its content); it is sized once, so its parts know their
	 * widths when it returns.
	 */
	protected void layoutDefault(JComponent mainComponent, JPanel buttonPanel, int size) {
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(getInfoText()), BorderLayout.NORTH);
		if (mainComponent != null) {
			content.add(mainComponent, BorderLayout.CENTER);
		}
		content.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(content);
		setMinimumSize(new Dimension(size * SIZE_STEP.width, size * SIZE_STEP.height));
		pack();
		setLocationRelativeTo(getOwner());
	}

	protected void layoutDefault(JComponent mainComponent, Collection<AbstractButton> buttons) {
		layoutDefault(mainComponent, buttons.toArray(new AbstractButton[0]));
	}

	protected JButton makeOkButton() {
		return makeOkButton("ok");
	}

	/** A button labelled by gui.action.<key>.label that confirms and closes the dialog. */
	protected JButton makeOkButton(String i18nKey) {
		JButton button = new JButton(I18N.getGUIMessage("gui.action." + i18nKey + ".label"));
		button.addActionListener(e -> ok());
		getRootPane().setDefaultButton(button);
		return button;
	}

	protected JButton makeCancelButton() {
		return makeCancelButton("cancel");
	}

	/** A button labelled by gui.action.<key>.label that cancels and closes the dialog. */
	protected JButton makeCancelButton(String i18nKey) {
		JButton button = new JButton(I18N.getGUIMessage("gui.action." + i18nKey + ".label"));
		button.addActionListener(e -> cancel());
		return button;
	}

	protected JButton makeCloseButton() {
		JButton button = new JButton(I18N.getGUIMessage("gui.action.close.label"));
		button.addActionListener(e -> ok());
		return button;
	}

	protected void ok() {
		setConfirmed(true);
		dispose();
	}

	protected void cancel() {
		setConfirmed(false);
		dispose();
	}

	protected void setConfirmed(boolean confirmed) {
		this.wasConfirmed = confirmed;
	}

	/** The i18n key prefix of the dialog's texts: gui.dialog.KEY. */
	protected String getKey() {
		return "gui.dialog." + key;
	}

	/** A border with the title around a part of the dialog. */
	protected javax.swing.border.Border createTitledBorder(String title) {
		return javax.swing.BorderFactory.createTitledBorder(createBorder(), title);
	}

	/** The border of the dialog's lists and areas. */
	protected javax.swing.border.Border createBorder() {
		return javax.swing.BorderFactory.createLineBorder(java.awt.Color.LIGHT_GRAY);
	}

	public boolean wasConfirmed() {
		return wasConfirmed;
	}

	/** Builds a dialog of a key with its content, buttons, owner and modality. */
	public static class ButtonDialogBuilder {

		private final String key;
		private Window owner;
		private Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
		private JComponent content;
		private int size;
		private AbstractButton[] buttons = new AbstractButton[0];

		public ButtonDialogBuilder(String key) {
			this.key = key;
		}

		public ButtonDialogBuilder setOwner(Window owner) {
			this.owner = owner;
			return this;
		}

		public ButtonDialogBuilder setModalityType(Dialog.ModalityType modalityType) {
			this.modalityType = modalityType;
			return this;
		}

		public ButtonDialogBuilder setContent(JComponent content, int size) {
			this.content = content;
			this.size = size;
			return this;
		}

		public ButtonDialogBuilder setButtons(AbstractButton... buttons) {
			this.buttons = buttons;
			return this;
		}

		public ButtonDialog build() {
			ButtonDialog dialog = new ButtonDialog(owner, key, modalityType);
			dialog.layoutDefault(content, size, buttons);
			return dialog;
		}
	}
}
