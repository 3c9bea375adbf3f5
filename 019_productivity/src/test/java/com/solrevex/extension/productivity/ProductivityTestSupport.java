package com.solrevex.extension.productivity;

import static org.junit.jupiter.api.Assertions.fail;

import com.solrevex.Process;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.tools.OperatorService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/** The processes, operators and dialog answers the productivity tests share. */
public final class ProductivityTestSupport {

	private ProductivityTestSupport() {}

	/** A text passed between operators. */
	public static final class Text extends ResultObjectAdapter {

		private static final long serialVersionUID = 1L;

		final String value;

		Text(String value) {
			this.value = value;
		}
	}

	/** Appends the value of its parameter "text" to the text it receives. */
	public static final class Append extends Operator {

		private final InputPort in = getInputPorts().createPort("in");
		private final OutputPort out = getOutputPorts().createPort("out");

		public Append(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			out.deliver(new Text(in.getData(Text.class).value + getParameter("text")));
		}
	}

	public static Operator append(String text) throws Exception {
		Operator operator = OperatorService.createOperator("test.append");
		operator.rename(text.toUpperCase());
		operator.setParameter("text", text);
		return operator;
	}

	/** A process with an inner source "in" and an inner sink "out" and nothing between them. */
	public static Process emptyProcess() {
		Process process = new Process();
		process.getRootOperator().getSubprocess(0).getInnerSources().createPort("in");
		process.getRootOperator().getSubprocess(0).getInnerSinks().createPort("out");
		return process;
	}

	/** Adds the operators in a row between the unit's first inner source and first inner sink. */
	public static void chain(ExecutionUnit unit, Operator... operators) {
		OutputPort previous = unit.getInnerSources().getPortByIndex(0);
		for (Operator operator : operators) {
			unit.addOperator(operator);
			previous.connectTo(operator.getInputPorts().getPortByIndex(0));
			previous = operator.getOutputPorts().getPortByIndex(0);
		}
		previous.connectTo(unit.getInnerSinks().getPortByIndex(0));
	}

	/** Runs the process on the text "x" and returns the text it delivers. */
	public static String run(Process process) throws OperatorException {
		process.getRootOperator().getSubprocess(0).getInnerSources().getPortByIndex(0).deliver(new Text("x"));
		return ((Text) process.run().getElementAt(0)).value;
	}

	/** A main window, as the program's start opens it. */
	public static MainFrame mainFrame() {
		MainFrame mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		SolreVexGUI.setMainFrame(mainFrame);
		return mainFrame;
	}

	public static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/** Waits for a shown window of the type. */
	public static <T extends Window> T awaitWindow(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(50);
		}
		return fail("no " + type.getSimpleName() + " shown");
	}

	/** Waits for the option pane shown, answers it with the input (if any) and returns its message. */
	public static String answer(Object input) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = window.isShowing() ? find(window, JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					JOptionPane pane = panes.get(0);
					SwingTools.invokeAndWait(() -> {
						pane.setInputValue(input);
						pane.setValue(JOptionPane.OK_OPTION);
					});
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		return fail("no message shown");
	}
}
