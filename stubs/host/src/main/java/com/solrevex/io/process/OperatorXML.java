/*
 * Stand-in for the absent host program: an operator as XML and back. The element <operator name
 * class> (class is the operator's key in the OperatorService) holds the values set of its
 * parameters and, for a chain, one <process> per subprocess with its operators and the connections
 * between them and the subprocess's inner ports (a connection without from_op starts at an inner
 * source, one without to_op ends at an inner sink). An operator whose class cannot be created is
 * read as an UnknownOperator, which keeps its subprocesses. A list parameter is written as <list key> and an
 * enumeration as <enumeration key>, each with one <parameter key value> per entry (an enumeration's
 * entries have the enumeration's key).
 */
package com.solrevex.io.process;

import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.UnknownOperator;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.Ports;
import com.solrevex.parameter.ParameterTypeEnumeration;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.tools.LogService;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.XMLException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OperatorXML {

	private OperatorXML() {}

	/** The operator as an XML document of its own. */
	public static String toXML(Operator operator) throws XMLException {
		Document document = XMLTools.createDocument();
		document.appendChild(toElement(operator, document));
		return XMLTools.toString(document);
	}

	/** The XML of the process whose root operator is given: a <process> element around the root's. */
	public static String toProcessXML(Operator rootOperator) throws XMLException {
		Document document = XMLTools.createDocument();
		document.appendChild(document.createElement("process")).appendChild(toElement(rootOperator, document));
		return XMLTools.toString(document);
	}

	private static Element toElement(Operator operator, Document document) {
		Element element = document.createElement("operator");
		element.setAttribute("name", operator.getName());
		element.setAttribute("class", operator.getOperatorDescription().getKey());
		for (String key : operator.getParameters().getKeys()) {
			String value = operator.getParameters().getParameterOrNull(key);
			if (value.indexOf('\u001F') >= 0) {
				Element list = (Element) element.appendChild(document.createElement("list"));
				list.setAttribute("key", key);
				for (String[] entry : ParameterTypeList.transformString2List(value)) {
					addParameter(list, entry[0], entry[1]);
				}
			} else if (value.indexOf('\u001E') >= 0) {
				Element enumeration = (Element) element.appendChild(document.createElement("enumeration"));
				enumeration.setAttribute("key", key);
				for (String entry : ParameterTypeEnumeration.transformString2Enumeration(value)) {
					addParameter(enumeration, key, entry);
				}
			} else {
				addParameter(element, key, value);
			}
		}
		if (operator instanceof OperatorChain) {
			OperatorChain chain = (OperatorChain) operator;
			for (int index = 0; index < chain.getNumberOfSubprocesses(); index++) {
				element.appendChild(toElement(chain.getSubprocess(index), document));
			}
		}
		return element;
	}

	private static void addParameter(Element parent, String key, String value) {
		Element parameter = (Element) parent.appendChild(parent.getOwnerDocument().createElement("parameter"));
		parameter.setAttribute("key", key);
		parameter.setAttribute("value", value);
	}

	private static Element toElement(ExecutionUnit unit, Document document) {
		Element element = document.createElement("process");
		element.setAttribute("name", unit.getName());
		List<OutputPort> sources = new ArrayList<>(unit.getInnerSources().getAllPorts());
		for (Operator operator : unit.getOperators()) {
			element.appendChild(toElement(operator, document));
			sources.addAll(operator.getOutputPorts().getAllPorts());
		}
		for (OutputPort source : sources) {
			InputPort destination = source.getDestination();
			if (destination != null) {
				Element connect = (Element) element.appendChild(document.createElement("connect"));
				setOperator(connect, "from_op", source.getPorts(), unit);
				connect.setAttribute("from_port", source.getName());
				setOperator(connect, "to_op", destination.getPorts(), unit);
				connect.setAttribute("to_port", destination.getName());
			}
		}
		return element;
	}

	/** Names the ports' operator, unless they are the unit's own inner ports. */
	private static void setOperator(Element connect, String attribute, Ports<?> ports, ExecutionUnit unit) {
		if (ports != unit.getInnerSources() && ports != unit.getInnerSinks()) {
			connect.setAttribute(attribute, ports.getOwner().getOperator().getName());
		}
	}

	/** The operator the XML describes, new, with its parameters, subprocesses and connections. */
	public static Operator parseOperator(String xml) throws XMLException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return parseOperator(document.getDocumentElement());
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XMLException("Cannot read XML: " + e.getMessage(), e);
		}
	}

	/** Reads the operators and connections of the root's first subprocess (<process>) into the unit. */
	public static void parseProcess(ExecutionUnit unit, Element element) throws XMLException {
		parseUnit(unit, element);
	}

	private static Operator parseOperator(Element element) throws XMLException {
		Operator operator;
		try {
			operator = OperatorService.createOperator(element.getAttribute("class"));
		} catch (OperatorCreationException e) {
			LogService.getRoot().warning(() -> "Cannot create the operator " + element.getAttribute("name") + ", kept as unknown: " + e.getMessage());
			operator = new UnknownOperator(element.getAttribute("class"), XMLTools.getChildElements(element, "process"));
		}
		operator.rename(element.getAttribute("name"));
		int subprocess = 0;
		for (Element child : XMLTools.getChildElements(element)) {
			if ("parameter".equals(child.getTagName())) {
				operator.setParameter(child.getAttribute("key"), child.getAttribute("value"));
			} else if ("list".equals(child.getTagName())) {
				List<String[]> list = new ArrayList<>();
				for (Element entry : XMLTools.getChildElements(child, "parameter")) {
					list.add(new String[] { entry.getAttribute("key"), entry.getAttribute("value") });
				}
				operator.setParameter(child.getAttribute("key"), ParameterTypeList.transformList2String(list));
			} else if ("enumeration".equals(child.getTagName())) {
				List<String> values = new ArrayList<>();
				for (Element entry : XMLTools.getChildElements(child, "parameter")) {
					values.add(entry.getAttribute("value"));
				}
				operator.setParameter(child.getAttribute("key"), ParameterTypeEnumeration.transformEnumeration2String(values));
			} else if ("process".equals(child.getTagName()) && operator instanceof OperatorChain) {
				parseUnit(((OperatorChain) operator).getSubprocess(subprocess++), child);
			}
		}
		return operator;
	}

	/**
	 * Adds the operators and connects them. A connection whose port does not exist yet (a growing
	 * port appears once the one before it is connected) is tried again after the others.
	 */
	private static void parseUnit(ExecutionUnit unit, Element element) throws XMLException {
		List<Element> connections = new ArrayList<>();
		for (Element child : XMLTools.getChildElements(element)) {
			if ("operator".equals(child.getTagName())) {
				unit.addOperator(parseOperator(child));
			} else if ("connect".equals(child.getTagName())) {
				connections.add(child);
			}
		}
		boolean connected = true;
		while (connected) {
			connected = false;
			for (Element connect : new ArrayList<>(connections)) {
				Operator from = operator(unit, connect.getAttribute("from_op"));
				Operator to = operator(unit, connect.getAttribute("to_op"));
				if (from instanceof UnknownOperator) {
					((UnknownOperator) from).ensureOutputPort(connect.getAttribute("from_port"));
				}
				if (to instanceof UnknownOperator) {
					((UnknownOperator) to).ensureInputPort(connect.getAttribute("to_port"));
				}
				if (unit.getEnclosingOperator() instanceof UnknownOperator) {
					UnknownOperator enclosing = (UnknownOperator) unit.getEnclosingOperator();
					if (from == null) {
						enclosing.ensureInnerPort(unit, connect.getAttribute("from_port"), false);
					}
					if (to == null) {
						enclosing.ensureInnerPort(unit, connect.getAttribute("to_port"), true);
					}
				}
				OutputPort source = (from == null ? unit.getInnerSources() : from.getOutputPorts()).getPortByName(connect.getAttribute("from_port"));
				InputPort destination = (to == null ? unit.getInnerSinks() : to.getInputPorts()).getPortByName(connect.getAttribute("to_port"));
				if (source != null && destination != null) {
					source.connectTo(destination);
					connections.remove(connect);
					connected = true;
				}
			}
		}
		for (Element connect : connections) {
			LogService.getRoot().warning(() -> "Cannot connect " + connect.getAttribute("from_op") + "." + connect.getAttribute("from_port")
					+ " to " + connect.getAttribute("to_op") + "." + connect.getAttribute("to_port"));
		}
	}

	/** The unit's operator of the name, or null for an empty name. */
	private static Operator operator(ExecutionUnit unit, String name) {
		return unit.getOperators().stream().filter(operator -> operator.getName().equals(name)).findFirst().orElse(null);
	}
}
