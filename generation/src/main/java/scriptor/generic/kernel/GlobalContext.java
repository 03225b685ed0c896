package scriptor.generic.kernel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The variables the generations of an engine share, by name.
 */
public class GlobalContext {

	/**
	 * Insertion order is kept, so keySet lists names in the order they were first set.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public synchronized Object getValue(final String name) {
		return values.get(name);
	}

	public synchronized void setValue(final String name, final Object value) {
		values.put(name, value);
	}

	public synchronized void remove(final String name) {
		values.remove(name);
	}

	/**
	 * @return the names of the variables.
	 */
	public synchronized Set<String> keySet() {
		// This is the map's live view, not a copy, so it reflects later changes.
		return values.keySet();
	}

	public synchronized void clear() {
		values.clear();
	}
}
