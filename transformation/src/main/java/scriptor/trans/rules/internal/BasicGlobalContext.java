package scriptor.trans.rules.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.openapi.trans.GlobalContext;

/**
 * A context of named values, in the order they were first set, and the variables it declares.
 */
public class BasicGlobalContext extends AbstractContext implements GlobalContext {

	/**
	 * LinkedHashMap keeps first-set order: setting a name again replaces its value but keeps its
	 * place in getVariableNames.
	 */
	private final Map<String, Object> fValues = new LinkedHashMap<String, Object>();

	public synchronized void clear() {
		fValues.clear();
	}

	public synchronized List<String> getVariableNames() {
		// A copy, so callers may iterate it while values are set or removed.
		return new ArrayList<String>(fValues.keySet());
	}

	public synchronized Object getValue(final String name) {
		return fValues.get(name);
	}

	public synchronized void remove(final String name) {
		fValues.remove(name);
	}

	public synchronized void setValue(final String name, final Object value) {
		fValues.put(name, value);
	}
}
