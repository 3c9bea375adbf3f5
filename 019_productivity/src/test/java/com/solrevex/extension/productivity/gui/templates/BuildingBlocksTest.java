/*
 * Runs one building block through its whole life in the user's block folder. All stored blocks are
 * deleted first. A chain holding B then C is saved under the name typed into the input pane, and
 * the menu built afterwards lists it. Clicking the menu entry inserts a copy into another process,
 * and the manage dialog then renames and deletes the block. Actions that open dialogs are started
 * with invokeLater so the test thread can answer them; plain state changes use invokeAndWait.
 */
package com.solrevex.extension.productivity.gui.templates;

import static com.solrevex.extension.productivity.ProductivityTestSupport.answer;
import static com.solrevex.extension.productivity.ProductivityTestSupport.append;
import static com.solrevex.extension.productivity.ProductivityTestSupport.awaitWindow;
import static com.solrevex.extension.productivity.ProductivityTestSupport.chain;
import static com.solrevex.extension.productivity.ProductivityTestSupport.emptyProcess;
import static com.solrevex.extension.productivity.ProductivityTestSupport.find;
import static com.solrevex.extension.productivity.ProductivityTestSupport.mainFrame;
import static com.solrevex.extension.productivity.ProductivityTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.Process;
import com.solrevex.extension.productivity.gui.actions.ManageBuildingBlocksAction;
import com.solrevex.extension.productivity.gui.actions.SaveBuildingBlockAction;
import com.solrevex.gui.MainFrame;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.tools.OperatorService;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A subprocess saved as a building block, inserted from the menu and managed in the dialog; it needs a display. */
class BuildingBlocksTest {

	@Test
	void savedBlockIsListedInsertedRenamedAndDeleted() throws Exception {
		// Skipped, not failed, without a display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Clearing the store first makes the one-item and name assertions independent of blocks
		// left from earlier runs; this also deletes the user's own blocks in that folder.
		for (String name : BuildingBlockStore.getNames()) {
			BuildingBlockStore.delete(name);
		}
		Process process = emptyProcess();
		OperatorChain subprocess = OperatorService.createOperator(SimpleOperatorChain.class);
		chain(process.getRootOperator().getSubprocess(0), subprocess);
		// The block is the chain itself, with B and C connected inside it.
		chain(subprocess.getSubprocess(0), append("b"), append("c"));
		MainFrame mainFrame = mainFrame();
		SwingUtilities.invokeAndWait(() -> {
			mainFrame.setProcess(process);
			mainFrame.selectOperators(List.of(subprocess));
		});

		// The save action waits in its name dialog; answer types "b and c" and confirms.
		SwingUtilities.invokeLater(() -> new SaveBuildingBlockAction(mainFrame.getActions()).actionPerformed(null));
		answer("b and c");
		NewBuildingBlockMenu menu = new NewBuildingBlockMenu(mainFrame.getActions());
		// The menu reads the store only when addAllMenuItems runs, so it is filled after the save.
		SwingUtilities.invokeAndWait(menu::addAllMenuItems);
		assertEquals(1, menu.getItemCount());
		assertEquals("b and c", menu.getItem(0).getText());

		Process other = emptyProcess();
		JMenuItem item = menu.getItem(0);
		SwingUtilities.invokeAndWait(() -> {
			// Switching the displayed process first makes the click insert into the other process,
			// not the first one.
			mainFrame.setProcess(other);
			item.doClick();
		});
		ExecutionUnit unit = other.getRootOperator().getSubprocess(0);
		Operator inserted = unit.getOperators().get(0);
		// Inserting the block selects the new operator.
		assertEquals(List.of(inserted), mainFrame.getActions().getSelectedOperators());
		// The inserted copy comes in unconnected, so its ports are wired by hand; the result xbc
		// shows B and C came back with their parameters.
		unit.getInnerSources().getPortByIndex(0).connectTo(inserted.getInputPorts().getPortByIndex(0));
		inserted.getOutputPorts().getPortByIndex(0).connectTo(unit.getInnerSinks().getPortByIndex(0));
		assertEquals("xbc", run(other));

		SwingUtilities.invokeLater(() -> new ManageBuildingBlocksAction().actionPerformed(null));
		// The dialog is opened later on the event thread, so awaitWindow polls until it is
		// showing.
		ManageBuildingBlocksDialog dialog = awaitWindow(ManageBuildingBlocksDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Selecting index 0 copies the name into the field, which is then overwritten with the
			// new name before rename is clicked.
			find(dialog, JList.class).get(0).setSelectedIndex(0);
			find(dialog, JTextField.class).get(0).setText("renamed");
			button(dialog, "rename").doClick();
		});
		// The file was moved and the list reloaded, so both the store and the dialog show only the
		// new name.
		assertEquals(List.of("renamed"), BuildingBlockStore.getNames());
		assertEquals("renamed", find(dialog, JList.class).get(0).getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JList.class).get(0).setSelectedIndex(0);
			button(dialog, "delete").doClick();
		});
		// After delete the store is empty again.
		assertEquals(List.of(), BuildingBlockStore.getNames());
		SwingUtilities.invokeAndWait(() -> {
			dialog.dispose();
			mainFrame.dispose();
		});
	}

	private static JButton button(ManageBuildingBlocksDialog dialog, String name) {
		// Finds a button by the component name makeButton gave it, not by its label, so the lookup
		// does not depend on the language; orElseThrow fails the test if the button is missing.
		return find(dialog, JButton.class).stream().filter(button -> name.equals(button.getName())).findFirst().orElseThrow();
	}
}
