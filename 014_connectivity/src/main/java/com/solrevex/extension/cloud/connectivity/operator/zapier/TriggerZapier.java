/*
 * Posts each row of the input example set as a JSON object to the configured webhook URL, then
 * passes the set through unchanged. For each example, doWork builds a map with the special
 * attributes' values at top level plus a "values" map holding every attribute, serializes it with
 * Jackson and writes it as UTF-8 over HTTPS. A serialization failure, I/O error or non-200 reply
 * aborts the run with a UserError, so later rows are not sent.
 */
package com.solrevex.extension.cloud.connectivity.operator.zapier;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.cloud.connectivity.parameter.ParameterTypeZapierURL;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class TriggerZapier extends Operator {

	private static final String PARAMETER_TEST = "test_hook";
	public static final String PARAMETER_URL = "zapier_url";

	private InputPort inputPort = getInputPorts().createPort("example set in");
	private OutputPort outputPort = getOutputPorts().createPort("example set out");

	public TriggerZapier(final OperatorDescription description) {
		super(description);
		// Output metadata mirrors the input's, since the example set is delivered as is.
		getTransformer().addPassThroughRule(inputPort, outputPort);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = inputPort.getData(ExampleSet.class);
		String zapierURL = getParameter(PARAMETER_URL);
		boolean testHook = getParameterAsBoolean(PARAMETER_TEST);
		ObjectMapper mapper = new ObjectMapper();
		Iterator<AttributeRole> roles = exampleSet.getAttributes().specialAttributes();
		List<String> specialnames = new LinkedList<>();
		while (roles.hasNext()) {
			specialnames.add(roles.next().getSpecialName());
		}
		for (Example ex : exampleSet) {
			// Checked once per row, so a stop request takes effect between HTTP calls.
			checkForStop();
			Map<String, Object> dataValues = new HashMap<>();
			Map<String, Object> exampleData = new HashMap<>();
			// A fresh iterator is needed per example because the previous one is exhausted.
			Iterator<AttributeRole> allAttributeRoles = exampleSet.getAttributes().allAttributeRoles();
			while (allAttributeRoles.hasNext()) {
				AttributeRole role = allAttributeRoles.next();
				Attribute attr = role.getAttribute();
				String exampleValue = ex.getValueAsString(attr);
				if (role.isSpecial()) {
					// Special attributes appear twice; a label "yes" yields
					// {"label":"yes","values":{"label":"yes",...}}.
					exampleData.put(attr.getName(), exampleValue);
				}
				dataValues.put(attr.getName(), exampleValue);
			}
			exampleData.put("values", dataValues);
			String jsonString = "";
			try {
				jsonString = mapper.writeValueAsString(exampleData);
			} catch (JsonProcessingException e) {
				throw new UserError(this, e, "JSON_exception");
			}
			try {
				// The prefix test is case-sensitive and guards the HttpsURLConnection cast below.
				if (!zapierURL.startsWith("https")) {
					throw new UserError(this, "wrong_protocol", zapierURL);
				}
				URL url = new URL(zapierURL);
				URLConnection urlZapierConnection = url.openConnection();
				HttpsURLConnection con = (HttpsURLConnection) urlZapierConnection;
				try {
					con.setDoOutput(true);
					if (testHook) {
						// With the test flag set, this header is added to the request.
						con.addRequestProperty("X-Hook-Test", "true");
					}
					try (OutputStream out = con.getOutputStream()) {
						out.write(jsonString.getBytes("UTF-8"));
					}
					// Any status other than exactly 200, including 201 or 204, is treated as
					// failure.
					int response = con.getResponseCode();
					if (response != 200) {
						throw new UserError(this, "unexpected_http_response", response);
					}
				} finally {
					// Runs whether the request succeeded or threw, releasing the connection.
					con.disconnect();
				}
			} catch (MalformedURLException e) {
				throw new UserError(this, e, 313, zapierURL);
			} catch (IOException e) {
				throw new UserError(this, e, 309, zapierURL);
			}
		}
		outputPort.deliver(exampleSet);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeZapierURL(PARAMETER_URL, "The URL of the Zap created on the Zapier webpage. The URL has to start with https.", false));
		ParameterTypeBoolean type = new ParameterTypeBoolean(PARAMETER_TEST, "Test the Zapier web hook without triggering the Zap.", false, false);
		types.add(type);
		return types;
	}
}
