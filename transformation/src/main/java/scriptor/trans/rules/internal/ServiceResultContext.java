package scriptor.trans.rules.internal;

import java.util.ArrayList;
import java.util.List;

import com.mia.openapi.trans.LocalContext;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.TypeKind;

/**
 * What a call of a service saw: its parameters with their arguments, and the value it returned.
 */
public class ServiceResultContext implements LocalContext {

	private final Service fService;

	private final List<?> fArguments;

	private final Object fReturnValue;

	public ServiceResultContext(final Service service, final List<?> arguments, final Object returnValue) {
		fService = service;
		fArguments = arguments;
		fReturnValue = returnValue;
	}

	public Service getService() {
		return fService;
	}

	/** The names of the parameters. */
	public List<String> getVariableNames() {
		List<String> result = new ArrayList<String>();
		// Names in declaration order, including parameters that got no argument.
		for (Service.Parameter parameter : fService.getParameters()) {
			result.add(parameter.getName());
		}
		return result;
	}

	/** The argument of a parameter. */
	public Object getValue(final String name) {
		Service.Parameter[] parameters = fService.getParameters();
		// Parameters and arguments are matched by position. An unknown name, a parameter without
		// argument and a null argument all give null.
		for (int i = 0; i < parameters.length && i < fArguments.size(); i++) {
			if (parameters[i].getName().equals(name)) {
				return fArguments.get(i);
			}
		}
		return null;
	}

	public TypeKind getReturnType() {
		return fService.getReturnType();
	}

	public Object getReturnValue() {
		return fReturnValue;
	}
}
