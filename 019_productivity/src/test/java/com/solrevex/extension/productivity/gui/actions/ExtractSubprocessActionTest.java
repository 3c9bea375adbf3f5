/*
 * Builds the process x -> A -> B -> C -> D before each test, shows it in the main window and
 * applies ExtractSubprocessAction to it. Each Append operator adds its lower-case letter to the
 * text. A valid selection must become one SimpleOperatorChain in the root unit, holding the
 * selected operators with their connections rewired through the chain's ports, and the output must
 * stay xabcd. A refused selection is started later on the event thread, so the test thread can
 * answer the error pane and then check that nothing changed. Each test is skipped without a
 * display, and the window is disposed after each test.
 */
package com.solrevex.extension.productivity.gui.actions;

import static com.solrevex.extension.productivity.ProductivityTestSupport.answer;
import static com.solrevex.extension.productivity.ProductivityTestSupport.append;
import static com.solrevex.extension.productivity.ProductivityTestSupport.chain;
import static com.solrevex.extension.productivity.ProductivityTestSupport.emptyProcess;
import static com.solrevex.extension.productivity.ProductivityTestSupport.mainFrame;
import static com.solrevex.extension.productivity.ProductivityTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.Process;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.flow.processrendering.draw.ProcessDrawer;
import com.solrevex.gui.flow.processrendering.model.ProcessRendererModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Extract subprocess on the process x -> A -> B -> C -> D shown in the main window; it needs a display. */
class ExtractSubprocessActionTest {

	private MainFrame mainFrame;
	private final Process process = emptyProcess();
	/**
	 * The root's first subprocess, where chain places the four operators.
	 */
	private final ExecutionUnit unit = process.getRootOperator().getSubprocess(0);
	private Operator a;
	private Operator b;
	private Operator c;
	private Operator d;

	@BeforeEach
	void showProcess() throws Exception {
		// Skips rather than fails when headless. mainFrame then stays null, which is why close
		// checks it.
		assumeFalse(GraphicsEnvironment.isHeadless());
		a = append("a");
		b = append("b");
		c = append("c");
		d = append("d");
		chain(unit, a, b, c, d);
		mainFrame = mainFrame();
		// Showing the process in the window gives the operators the rectangles in the renderer
		// model that the placement checks read.
		SwingTools.invokeAndWait(() -> mainFrame.setProcess(process));
	}

	@AfterEach
	void close() throws Exception {
		if (mainFrame != null) {
			SwingUtilities.invokeAndWait(mainFrame::dispose);
		}
	}

	private ProcessRendererModel model() {
		return mainFrame.getProcessPanel().getProcessRenderer().getModel();
	}

	/** Selects the operators and starts the action, without waiting for it. */
	private void extractLater(Operator... selection) {
		// invokeLater returns at once, so the test thread can go on to wait in answer for the
		// message the action shows.
		SwingUtilities.invokeLater(() -> {
			mainFrame.selectOperators(List.of(selection));
			new ExtractSubprocessAction(mainFrame.getActions()).actionPerformed(null);
		});
	}

	private static InputPort in(Operator operator) {
		return operator.getInputPorts().getPortByIndex(0);
	}

	private static OutputPort out(Operator operator) {
		return operator.getOutputPorts().getPortByIndex(0);
	}

	@Test
	void extractsConnectedOperatorsIntoASubprocessThatRunsToTheSameResult() throws Exception {
		assertEquals("xabcd", run(process));
		// The union of B's and D's rectangles, taken before extraction, is the area the new
		// chain's center is compared against.
		Rectangle2D selection = model().getOperatorRect(b).createUnion(model().getOperatorRect(d));
		SwingUtilities.invokeAndWait(() -> {
			mainFrame.selectOperators(List.of(b, c, d));
			new ExtractSubprocessAction(mainFrame.getActions()).actionPerformed(null);
		});

		// A stays and the group B, C, D becomes one operator, so two operators remain with the
		// chain at index 1.
		assertEquals(2, unit.getNumberOfOperators());
		SimpleOperatorChain subprocess = (SimpleOperatorChain) unit.getOperators().get(1);
		ExecutionUnit inner = subprocess.getSubprocess(0);
		assertEquals(List.of(b, c, d), inner.getOperators());
		// outer connections run through the subprocess's ports, inner ones stay
		assertSame(subprocess.getInputPorts().getPortByIndex(0), out(a).getDestination());
		assertSame(in(b), inner.getInnerSources().getPortByIndex(0).getDestination());
		assertSame(in(c), out(b).getDestination());
		assertSame(in(d), out(c).getDestination());
		assertSame(inner.getInnerSinks().getPortByIndex(0), out(d).getDestination());
		assertSame(unit.getInnerSinks().getPortByIndex(0), subprocess.getOutputPorts().getPortByIndex(0).getDestination());

		assertEquals(List.of(subprocess), mainFrame.getActions().getSelectedOperators());
		Rectangle2D placed = model().getOperatorRect(subprocess);
		// Each coordinate of the chain's center may differ from the selection's center by up to
		// 7.5.
		assertEquals(selection.getCenterX(), placed.getCenterX(), 7.5);
		assertEquals(selection.getCenterY(), placed.getCenterY(), 7.5);
		// Inside the subprocess, B is laid out at x 45 and at the grid's top offset.
		assertEquals(45, model().getOperatorRect(b).getX());
		assertEquals(ProcessDrawer.GRID_Y_OFFSET, model().getOperatorRect(b).getY());
		// Running again still gives xabcd, so the rewiring keeps the order in which data flows.
		assertEquals("xabcd", run(process));
	}

	@Test
	void refusesSelectionsAcrossALoopOrWithDifferentParents() throws Exception {
		// A -> B -> C with B left out would feed the subprocess from itself
		extractLater(a, c);
		// With A and C selected but not B, C's input would come from B, which depends on A, so the
		// subprocess would feed itself. answer(null) confirms the message, and all four operators
		// stay in place.
		assertTrue(answer(null).contains("would feed itself"));
		assertEquals(List.of(a, b, c, d), unit.getOperators());

		// Extracts B and C first, waiting for it, so that A stays in the root unit while B sits
		// inside the new chain.
		SwingUtilities.invokeAndWait(() -> {
			mainFrame.selectOperators(List.of(b, c));
			new ExtractSubprocessAction(mainFrame.getActions()).actionPerformed(null);
		});
		extractLater(a, b);
		// Selecting A together with B now spans two execution units and is refused.
		assertTrue(answer(null).contains("different subprocesses"));
		// The chain built earlier still holds exactly B and C, and the process output is
		// unchanged.
		assertEquals(List.of(b, c), ((SimpleOperatorChain) unit.getOperators().get(1)).getSubprocess(0).getOperators());
		assertEquals("xabcd", run(process));
	}
}
