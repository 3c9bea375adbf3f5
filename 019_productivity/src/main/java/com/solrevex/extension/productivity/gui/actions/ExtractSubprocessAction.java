package com.solrevex.extension.productivity.gui.actions;

import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.Actions;
import com.solrevex.gui.flow.processrendering.draw.ProcessDrawUtils;
import com.solrevex.gui.flow.processrendering.draw.ProcessDrawer;
import com.solrevex.gui.flow.processrendering.model.ProcessRendererModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.Ports;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.container.Pair;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * This action moves the selected operators into a new subprocess operator.
 */
public class ExtractSubprocessAction extends ResourceAction {

	private static final long serialVersionUID = 807024844800438620L;
	private Actions actions;

	public ExtractSubprocessAction(Actions actions) {
		super(true, "extract_subprocess");
		// an operator must be selected
		setCondition(0, 1);
		// the root process must not be selected
		setCondition(2, -1);
		this.actions = actions;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// Null or empty selection makes the action a no-op.
		List<Operator> selectedOperators = actions.getSelectedOperators();

		if (selectedOperators == null || selectedOperators.isEmpty()) {
			return;
		}

		// A path from a selected operator through unselected operators back into the selection
		// would become a cycle via the new subprocess. For A -> X -> B with only A and B selected,
		// the subprocess would feed X and X would feed the subprocess.
		if (!performLoopCheck(selectedOperators)) {
			SwingTools.showVerySimpleErrorMessage("extract_subprocess.loop");
			return;
		}


		ExecutionUnit parent;
		try {
			// reduce only calls its function when a second distinct execution unit exists; the
			// exception it throws is turned into the different-parents message below.
			parent = selectedOperators.stream()
					.map(Operator::getExecutionUnit)
					.distinct()
					.reduce((a, b) -> {
						throw new RuntimeException();
					})
					.orElse(null);

			if (parent == null) {
				return;
			}

		} catch (RuntimeException ex) {
			SwingTools.showVerySimpleErrorMessage("extract_subprocess.different_parents");
			return;
		}

		// find location in the parent's operator list where to insert the subprocess operator
		// done by finding the operator with the highest index among all operators, and then this + 1
		int lastOperatorIndex = selectedOperators.stream().mapToInt(parent::getIndexOfOperator).max().orElse(0);


		SimpleOperatorChain subProcessOperator = null;
		try {
			subProcessOperator = OperatorService.createOperator(SimpleOperatorChain.class);
			// add subprocess operator to the parent
			parent.addOperator(subProcessOperator, lastOperatorIndex + 1);

		} catch (OperatorCreationException e1) {
			// Creation failure returns before any operator is moved, so the process is left
			// unchanged.
			SwingTools.showSimpleErrorMessage("extract_subprocess.cannot_create_subprocess", e1);
			return;
		}


		moveAndRewireOperators(subProcessOperator, selectedOperators);
		// Must run before positionInnerOperators, which shifts the operators whose rectangles this
		// centers on.
		positionSubprocessOperator(subProcessOperator, selectedOperators);
		positionInnerOperators(selectedOperators);

		ProcessRendererModel processRendererModel = SolreVexGUI.getMainFrame().getProcessPanel()
				.getProcessRenderer().getModel();

		// Afterwards the new subprocess operator is the only selected operator.
		processRendererModel.clearOperatorSelection();
		processRendererModel.addOperatorToSelection(subProcessOperator);
	}


	/**
	 * Takes {@code selectedOperators}, removes them from their current parent and inserts them into
	 * {@code subProcessOperator}'s subprocess. Then rewire so that the ports connect to the correct
	 * neighboring operators.
	 *
	 * @param subProcessOperator the subprocess getting the operators moved into
	 * @param selectedOperators  the selected operators
	 */
	private void moveAndRewireOperators(SimpleOperatorChain subProcessOperator, List<Operator> selectedOperators) {
		// extract the ports that are involved in any connections of the selected operators
		// those connections outside of the selected operators have to be wired from the
		// subprocess-operator's ports
		List<InputPort> connectedInPorts = getConnectedPorts(selectedOperators, Operator::getInputPorts);
		// Collected before anything is moved, so connections between two selected operators count
		// as internal and are kept inside the subprocess.
		List<OutputPort> connectedOutPorts = getConnectedPorts(selectedOperators, Operator::getOutputPorts);

		for (Operator op : selectedOperators) {
			// get connected ports that need to be reconnected outside to the subprocess
			Map<OutputPort, InputPort> inConnections = getConnections(op.getInputPorts(), connectedOutPorts);
			Map<OutputPort, InputPort> outConnections = getConnections(op.getOutputPorts(), connectedInPorts);

			// remove from current parent and all connected ports (except if to selected
			// operator)
			op.removeAndKeepConnections(selectedOperators);

			// move to subprocess
			subProcessOperator.getSubprocess(0).addOperator(op);


			InputPorts inputPorts = subProcessOperator.getInputPorts();
			OutputPorts outputPorts = subProcessOperator.getOutputPorts();
			ExecutionUnit subprocess = subProcessOperator.getSubprocess(0);


			OutputPorts innerSources = subprocess.getInnerSources();
			InputPorts innerSinks = subprocess.getInnerSinks();

			// Inbound: outer source -> subprocess input i, inner source i -> original input.
			// Outbound: inner output -> inner sink i, subprocess output i -> original destination.
			bridgeConnections(inConnections, inputPorts, innerSources);
			bridgeConnections(outConnections, innerSinks, outputPorts);

		}
	}

	/**
	 * Finds all connected ports in the operators in selected operators list, given by the extractor.
	 * In other words, if an operator has some port connected the port is added to the output list,
	 * unconnected ports are filtered out.
	 *
	 * @param selectedOperators the given list of selected operators
	 * @param portExtractor     the extractor that extracts a type of ports from an {@link Operator},
	 *                          e.g. {@link Operator#getOutputPorts()}
	 * @param <P>               the type of ports extracted from the operators, i.e. inputports or
	 *                          outputports
	 * @return a list of connected ports
	 */
	private static <P extends Port> List<P> getConnectedPorts(List<Operator> selectedOperators, Function<Operator,
			Ports<P>> portExtractor) {
		// extract all ports
		return selectedOperators.stream().map(portExtractor)
				.flatMap(ports -> ports.getAllPorts().stream())
				// filter out unconnected ports
				.filter(Port::isConnected)
				.collect(Collectors.toList());
	}

	/**
	 * Retrieves all connections of {@code ports} whose opposite port is not in {@code connectedPorts},
	 * disconnects them and puts them in a map.
	 *
	 * @param ports          The ports to remember the connections and disconnect them
	 * @param connectedPorts the ports whose connections are kept
	 * @return {@link OutputPort}->{@link InputPort} map
	 */
	private static Map<OutputPort, InputPort> getConnections(Ports<?> ports, List<? extends Port> connectedPorts) {


		// remove connections to supplied ports and noting the removed connections in a map
		return ports.getAllPorts().stream().filter(port -> port.isConnected() && !connectedPorts.contains(port.getOpposite()))
				.map(ExtractSubprocessAction::staticDisconnect)
				.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond, (a, b) -> a, LinkedHashMap::new));
	}


	/**
	 * Disconnects the connection the given port takes part in.
	 *
	 * @param port the port to disconnect from the OutputPort
	 * @return a pair firsts element being the outputport and its connected inputport
	 */
	private static Pair<OutputPort, InputPort> staticDisconnect(Port port) {
		// Works from either end: start is the output side of the connection, end the input side it
		// was connected to.
		OutputPort start = port.getSource();
		InputPort end = start.lockDisconnectAndGet();
		// Both ends are unlocked right away so they can be reconnected when the connections are
		// bridged.
		start.unlock();
		end.unlock();
		return new Pair<>(start, end);
	}

	/**
	 * Use the {@code bridgeIn} and {@code bridgeOut} to establish new connections as in
	 * {@code connectionMap}.
	 *
	 * @param connectionMap a mapping of connections
	 * @param bridgeIn      a list of InputPorts to mimic a destination for the connections
	 * @param bridgeOut     a list of OutputPorts to mimic a start of the connections
	 */
	private void bridgeConnections(Map<OutputPort, InputPort> connectionMap, InputPorts bridgeIn, OutputPorts bridgeOut) {
		connectionMap.forEach((start, end) -> {

			// get a currently unused port of the subprocess operator to connect as a bridge
			int bridgeIndex = bridgeIn.getNumberOfConnectedPorts();
			InputPort bridgeStart = bridgeIn.getPortByIndex(bridgeIndex);
			// The same index on both sides pairs an outer port with its inner counterpart.
			OutputPort bridgeEnd = bridgeOut.getPortByIndex(bridgeIndex);

			// connect the unused ports
			start.connectTo(bridgeStart);
			bridgeEnd.connectTo(end);
		});
	}

	/**
	 * Iterates through selected operators, tracks visited operators and checks if {@code selected
	 * operators.get(i)} is a parent to any operator in {@code selectedOperators} when traversing its
	 * children. If this holds for any operator it returns false, true otherwise.
	 *
	 * @param selectedOperators the selected operators to perform the check on
	 * @return false, if the children of {@code selectedOperators.get(i)} contain another operator in
	 * {@code selectedOperators}, true otherwise
	 */
	private boolean performLoopCheck(List<Operator> selectedOperators) {
		for (Operator op : selectedOperators) {
			List<Operator> visitedOperators = new LinkedList<>();
			// Visited operators are shared across the children of one selected operator and reset
			// for the next. Children that are themselves selected are skipped, since direct
			// connections stay internal.
			for (Operator child : getChildOperators(op)) {
				visitedOperators.add(child);
				// Searches only through unselected operators; reaching a selected one means a
				// loop.
				if (!selectedOperators.contains(child) && !checkChildrenRecursively(selectedOperators, visitedOperators, child)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * A list of all children (connected to the outputports)
	 *
	 * @param op the operators whose children are collected
	 * @return all children of {@code op}.
	 */
	private List<Operator> getChildOperators(Operator op) {
		List<Operator> opList = new LinkedList<>();
		// An operator linked by several ports appears once per connection.
		for (OutputPort out : op.getOutputPorts().getAllPorts()) {
			InputPort dest = out.getDestination();
			if (dest != null) {
				opList.add(dest.getPorts().getOwner().getOperator());
			}
		}

		return opList;
	}

	/**
	 * Check if {@code operator} has any childen and iterate through those and add them to {@code
	 * visitedOperators} if not visited, else just check that.
	 *
	 * @param selectedOperators the given list of selected operators
	 * @param visitedOperators  the visited operators
	 * @param operator          the current operator to get the children and check further
	 * @return false, when {@code operator.getChildren()} contains {@code selectedOperators}, true
	 * otherwise
	 */
	private boolean checkChildrenRecursively(List<Operator> selectedOperators, List<Operator> visitedOperators, Operator operator) {
		for (Operator grandChild : getChildOperators(operator)) {

			if (selectedOperators.contains(grandChild)) {
				return false;
			}

			// The visited list stops repeated traversal of shared successors and of cycles.
			if (!visitedOperators.contains(grandChild)) {
				visitedOperators.add(grandChild);
				if (!checkChildrenRecursively(selectedOperators, visitedOperators, grandChild)) {
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Arrange the operator at roughly the center of all other selected operators.
	 *
	 * @param subprocessOperator the operator to position
	 * @param selectedOperators  list of all operators the new operator should be positioned relative
	 *                           to
	 */
	private void positionSubprocessOperator(SimpleOperatorChain subprocessOperator, List<Operator> selectedOperators) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = 0;
		double maxY = 0;

		ProcessRendererModel processRendererModel = SolreVexGUI.getMainFrame().getProcessPanel()
				.getProcessRenderer().getModel();

		// find bounding box containing entire selection
		for (Operator op : selectedOperators) {
			Rectangle2D rect = processRendererModel.getOperatorRect(op);
			if (minX > rect.getMinX()) {
				minX = rect.getMinX();
			}
			if (minY > rect.getMinY()) {
				minY = rect.getMinY();
			}
			if (maxX < rect.getMaxX()) {
				maxX = rect.getMaxX();
			}
			if (maxY < rect.getMaxY()) {
				maxY = rect.getMaxY();
			}
		}

		// position selection for the new operator relative to the bounding box
		double width = 90;
		// Width is fixed at 90 and the height depends on the operator. For a box x 100..300, y
		// 50..150 and height 80, the corner is (155, 60) before snapping.
		double height = ProcessDrawUtils.calcHeighForOperator(subprocessOperator);
		Point2D.Double leftCorner = new Point2D.Double( (minX + maxX) / 2 - width / 2, (minY + maxY) / 2 - height / 2);
		// set new operator position
		Point snappedPoint = ProcessDrawUtils.snap(leftCorner);
		double x = snappedPoint.x;
		double y = snappedPoint.y;
		processRendererModel.setOperatorRect(subprocessOperator, new Rectangle2D.Double(x, y, width, height));
	}

	/**
	 * Position the inner operators at the top-left corner of the subprocess
	 *
	 * @param innerOperators the operators to move within the subprocess
	 */
	private void positionInnerOperators(List<Operator> innerOperators) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;

		ProcessRendererModel processRendererModel = SolreVexGUI.getMainFrame().getProcessPanel().getProcessRenderer().getModel();

		// find bounding box containing entire selection
		for (Operator op : innerOperators) {
			Rectangle2D rect = processRendererModel.getOperatorRect(op);
			if (minX > rect.getMinX()) {
				minX = rect.getMinX();
			}
			if (minY > rect.getMinY()) {
				minY = rect.getMinY();
			}
		}


		// Every operator is shifted by the same offset, keeping their relative layout. The
		// leftmost ends at x 45 and the topmost at GRID_Y_OFFSET; for minX 300 the shift is -255.
		Point anchor = new Point(45, ProcessDrawer.GRID_Y_OFFSET);
		double alignX = anchor.x - minX;
		double alignY = anchor.y - minY;

		for (Operator op : innerOperators) {
			Rectangle2D rect = processRendererModel.getOperatorRect(op);
			rect.setRect(rect.getMinX() + alignX, rect.getMinY() + alignY, rect.getWidth(), rect.getHeight());
		}

	}

}
