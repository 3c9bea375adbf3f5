/*
 * Replacement for Salesforce's SOAP partner API (HTTP on 127.0.0.1) over the users and objects of a
 * JSON file: login (the password followed by the user's security token), describeGlobal and
 * describeSObject for the session that login opened. The answers are written by the partner API
 * library's own types. The file: {"users": [{"username", "password", "token"}],
 * "objects": {"Account": {"Id": "ID", "Name": "string", ...}}}, each field with its SOAP type.
 */
package com.solrevex.cloudservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sforce.soap.partner.DescribeGlobalResponse_element;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResponse_element;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.LoginResponse_element;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.SoapType;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SalesforceServer implements AutoCloseable {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String PARTNER = "urn:partner.soap.sforce.com";

	private final HttpServer server;
	private final JsonNode data;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public SalesforceServer(int port, Path dataFile) throws IOException {
		data = new ObjectMapper().readTree(dataFile.toFile());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/services/Soap/u/", this::handle);
		server.start();
	}

	/** The login URL that a Salesforce connection is pointed at. */
	public String getLoginUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/u/38.0";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(Exchanges.bytes(exchange)));
			Element call = firstElement(request.getElementsByTagNameNS(SOAP, "Body").item(0).getChildNodes());
			if ("login".equals(call.getLocalName())) {
				login(exchange, text(call, "username"), text(call, "password"));
			} else if (!sessions.contains(text(request.getDocumentElement(), "sessionId"))) {
				fault(exchange, "INVALID_SESSION_ID", "UnexpectedErrorFault", "Invalid Session ID found in SessionHeader");
			} else if ("describeGlobal".equals(call.getLocalName())) {
				describeGlobal(exchange);
			} else if ("describeSObject".equals(call.getLocalName())) {
				describeSObject(exchange, text(call, "sObjectType"));
			} else {
				fault(exchange, "UNKNOWN_EXCEPTION", "UnexpectedErrorFault", "Not served here: " + call.getLocalName());
			}
		} catch (Exception e) {
			fault(exchange, "UNKNOWN_EXCEPTION", "UnexpectedErrorFault", String.valueOf(e.getMessage()));
		}
	}

	private void login(HttpExchange exchange, String username, String passwordAndToken) throws IOException {
		for (JsonNode user : data.path("users")) {
			if (user.path("username").asText().equals(username)
					&& (user.path("password").asText() + user.path("token").asText()).equals(passwordAndToken)) {
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				LoginResult result = new LoginResult();
				result.setSessionId(session);
				// Every user gets the same fixed organisation and user ids here, unlike
				// Salesforce, which returns the ids of the user who logged in.
				result.setServerUrl(getLoginUrl() + "/00D000000000001");
				result.setMetadataServerUrl(getLoginUrl().replace("/Soap/u/", "/Soap/m/"));
				result.setUserId("005000000000001");
				LoginResponse_element response = new LoginResponse_element();
				response.setResult(result);
				answer(exchange, "loginResponse", response);
				return;
			}
		}
		fault(exchange, "INVALID_LOGIN", "LoginFault", "Invalid username, password, security token; or user locked out.");
	}

	private void describeGlobal(HttpExchange exchange) throws IOException {
		List<DescribeGlobalSObjectResult> objects = new ArrayList<>();
		for (Iterator<String> names = data.path("objects").fieldNames(); names.hasNext();) {
			DescribeGlobalSObjectResult object = new DescribeGlobalSObjectResult();
			object.setName(names.next());
			object.setLabel(object.getName());
			// Each object is queryable and labelled with its own name, unlike Salesforce, which
			// reports per-object labels and flags.
			object.setQueryable(true);
			objects.add(object);
		}
		DescribeGlobalResult result = new DescribeGlobalResult();
		result.setEncoding("UTF-8");
		result.setMaxBatchSize(200);
		result.setSobjects(objects.toArray(new DescribeGlobalSObjectResult[0]));
		DescribeGlobalResponse_element response = new DescribeGlobalResponse_element();
		response.setResult(result);
		answer(exchange, "describeGlobalResponse", response);
	}

	private void describeSObject(HttpExchange exchange, String name) throws IOException {
		JsonNode object = data.path("objects").path(name);
		if (object.isMissingNode()) {
			fault(exchange, "INVALID_TYPE", "InvalidSObjectFault", "sObject type '" + name + "' is not supported.");
			return;
		}
		List<Field> fields = new ArrayList<>();
		for (Iterator<Map.Entry<String, JsonNode>> entries = object.fields(); entries.hasNext();) {
			Map.Entry<String, JsonNode> entry = entries.next();
			Field field = new Field();
			field.setName(entry.getKey());
			field.setLabel(entry.getKey());
			// A field carries only its name, label and SOAP type, unlike Salesforce, which
			// describes many more attributes. A type name that SoapType lacks throws, and handle
			// turns that into an UNKNOWN_EXCEPTION fault.
			field.setSoapType(SoapType.valueOf(entry.getValue().asText()));
			fields.add(field);
		}
		DescribeSObjectResult result = new DescribeSObjectResult();
		result.setName(name);
		result.setLabel(name);
		result.setFields(fields.toArray(new Field[0]));
		DescribeSObjectResponse_element response = new DescribeSObjectResponse_element();
		response.setResult(result);
		answer(exchange, "describeSObjectResponse", response);
	}

	private static void answer(HttpExchange exchange, String element, XMLizable response) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XmlOutputStream out = new XmlOutputStream(bytes, false);
		out.setPrefix("soapenv", SOAP);
		out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		out.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
		out.setPrefix("sf", PARTNER);
		out.startDocument();
		out.writeStartTag(SOAP, "Envelope");
		out.writeStartTag(SOAP, "Body");
		response.write(new QName(PARTNER, element), out, new TypeMapper());
		out.writeEndTag(SOAP, "Body");
		out.writeEndTag(SOAP, "Envelope");
		out.endDocument();
		out.close();
		Exchanges.send(exchange, 200, "text/xml; charset=utf-8", bytes.toString(StandardCharsets.UTF_8));
	}

	private static void fault(HttpExchange exchange, String code, String type, String message) throws IOException {
		Exchanges.send(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\" xmlns:sf=\"urn:fault.partner.soap.sforce.com\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>sf:" + code + "</faultcode><faultstring>" + code + ": " + escape(message) + "</faultstring>"
				+ "<detail><sf:" + type + " xsi:type=\"sf:" + type + "\"><sf:exceptionCode>" + code + "</sf:exceptionCode>"
				+ "<sf:exceptionMessage>" + escape(message) + "</sf:exceptionMessage></sf:" + type + "></detail>"
				+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstElement(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return (Element) nodes.item(i);
			}
		}
		throw new IllegalArgumentException("No call in the SOAP body");
	}

	/** The text of the first element of that local name below the element, or null. */
	private static String text(Element element, String localName) {
		NodeList nodes = element.getElementsByTagNameNS(PARTNER, localName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
