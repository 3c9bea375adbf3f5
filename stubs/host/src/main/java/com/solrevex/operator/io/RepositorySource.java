/*
 * Stand-in for the absent host program: retrieves the object stored at the repository entry
 * (parameter repository_entry) and delivers it at "output".
 */
package com.solrevex.operator.io;

import java.util.List;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

public class RepositorySource extends Operator {

	public static final String PARAMETER_REPOSITORY_LOCATION = "repository_entry";

	private final OutputPort output = getOutputPorts().createPort("output");

	public RepositorySource(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		String location = getParameterAsString(PARAMETER_REPOSITORY_LOCATION);
		try {
			DataEntry entry = new RepositoryLocation(location).locateData();
			if (!(entry instanceof IOObjectEntry)) {
				throw new UserError(this, 312, location, "no data entry");
			}
			IOObject data = ((IOObjectEntry) entry).retrieveData(null);
			data.setSource(getName());
			output.deliver(data);
		} catch (MalformedRepositoryLocationException e) {
			throw new UserError(this, e, 319, location);
		} catch (RepositoryException e) {
			throw new UserError(this, e, 312, location, e.getMessage());
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// The host operator takes this parameter as a repository location and can resolve it
		// against the process; in this stub it is a plain string, read as an absolute location.
		types.add(new ParameterTypeString(PARAMETER_REPOSITORY_LOCATION, "The repository entry to retrieve.", false));
		return types;
	}
}
