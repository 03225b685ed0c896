/*
 * Records one service call: the arguments are snapshotted as the step is made, the result later
 * through setResult, and both feed createResultContext.
 */
package scriptor.trans.trace;

import java.util.ArrayList;
import java.util.List;

import com.mia.common.Resolvable;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.internal.ServiceResultContext;

/**
 * A call of a service: its arguments and what it returned.
 */
public class ServiceStep extends ErrorStep {

	private final Service fService;

	private final List<Object> fArguments = new ArrayList<Object>();

	private Object fResult;

	ServiceStep(final TraceStep parent, final Service service, final List<?> arguments) {
		super(parent, service.getShortSignature());
		fService = service;
		// Model elements are copied with the feature values they have now, so the step shows them
		// as they were at the call.
		for (Object argument : arguments) {
			fArguments.add(TracedMIAObject.trace(argument));
		}
	}

	public Service getService() {
		return fService;
	}

	public List<Object> getArguments() {
		return fArguments;
	}

	public Object getResult() {
		return fResult;
	}

	/**
	 * The result stays null until this is called; it is traced the same way as the arguments.
	 */
	void setResult(final Object result) {
		fResult = TracedMIAObject.trace(result);
	}

	/**
	 * @return the parameters with their arguments, and the returned value
	 */
	public ServiceResultContext createResultContext() {
		return new ServiceResultContext(fService, fArguments, fResult);
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fService;
	}
}
