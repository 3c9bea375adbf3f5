package com.solrevex.extension.modelsimulator.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * An Action that shows a PopUp with more Actions and displays with the label
 * "..."
 *
 */
public class MoreAction extends AbstractAction {

	private static final long serialVersionUID = -1549463089426200329L;

	private List<Action> moreActions;
	private WebButton invoker;

	public MoreAction() {
		// Three bullet characters serve as the button label.
		super("\u2022\u2022\u2022");
		moreActions = new LinkedList<>();

		putValue(SHORT_DESCRIPTION, "Show additional actions.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The popup is rebuilt on every click, so added or removed actions show up on the next
		// open.
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);
		for (Action action : moreActions) {
			WebButton webButton = new WebButton(action);
			// Each entry closes the popup after its own action fires.
			webButton.addActionListener(e1 -> {
				popupMenu.setVisible(false);
			});
			popupMenu.add(webButton);
		}
		// setInvoker must be called first. The popup opens at the invoker's center.
		popupMenu.show(invoker, invoker.getWidth() / 2, invoker.getHeight() / 2);
	}

	/**
	 * Defines the button that is supposed to open the PopUp.
	 *
	 * @param invoker
	 */
	public void setInvoker(WebButton invoker) {
		this.invoker = invoker;
	}

	/**
	 * Adds an action as an additional more action.
	 *
	 * @param moreAction
	 */
	public void addMoreAction(Action moreAction) {
		// Duplicates, judged by equals, are ignored.
		if (!moreActions.contains(moreAction)) {
			moreActions.add(moreAction);
		}
	}

	public void addMoreAction(Action moreAction, int index) {
		if (!moreActions.contains(moreAction)) {
			// The index must lie between 0 and getSize(), otherwise the list throws.
			moreActions.add(index, moreAction);
		}
	}

	/**
	 * Removes an action from the list of more actions.
	 *
	 * @param moreAction
	 */
	public void removeMoreAction(Action moreAction) {
		moreActions.remove(moreAction);
	}

	/**
	 * Returns the number of actions.
	 *
	 * @return The size of this MoreAction
	 */
	public int getSize() {
		return moreActions.size();
	}
}
