package scriptor.trans.trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.openapi.trans.LocalContext;

import scriptor.trans.rules.QARule;

/**
 * The variables of a context of a rule as they were when a trace step saw them; model elements
 * are traced copies.
 */
public class TracedLocalContext implements LocalContext {

	private final QARule fRule;

	private final Map<String, Object> fValues = new LinkedHashMap<String, Object>();

	/**
	 * Values are copied now, model elements as TracedMIAObject snapshots. The order of variable
	 * names is kept.
	 */
	public TracedLocalContext(final QARule rule, final LocalContext context) {
		fRule = rule;
		for (String name : context.getVariableNames()) {
			fValues.put(name, TracedMIAObject.trace(context.getValue(name)));
		}
	}

	/**
	 * Used for query results, which arrive as maps. The map's iteration order is kept.
	 */
	public TracedLocalContext(final QARule rule, final Map<String, ?> values) {
		fRule = rule;
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			fValues.put(entry.getKey(), TracedMIAObject.trace(entry.getValue()));
		}
	}

	/** The rule whose context this is. */
	public QARule getRule() {
		return fRule;
	}

	public List<String> getVariableNames() {
		// Returns a fresh list, so changing it does not change the context.
		return new ArrayList<String>(fValues.keySet());
	}

	public Object getValue(final String name) {
		// Null both for an unknown name and for a variable whose value was null.
		return fValues.get(name);
	}
}
