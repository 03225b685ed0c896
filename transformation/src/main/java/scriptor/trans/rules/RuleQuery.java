package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * The query of a rule: it selects the contexts the rule applies to. Its result is read as a list
 * of contexts: a map gives the values of its variables by name, any other item is the value of
 * the variable {@link #ELEMENT}; a single value is a list of one, true is the context of the
 * caller, null and false are no context.
 */
public abstract class RuleQuery extends QARulePart {

	/** The variable that holds the items of a query result that are not maps. */
	public static final String ELEMENT = "element"; //$NON-NLS-1$

	protected RuleQuery(final QARule rule, final ServiceFactory factory, final BasicQARulePart part, final String defaultBody) {
		super(rule, kind(), factory, part, TypeKind.ObjectType.OBJECT, defaultBody);
	}

	public static String kind() {
		return "query"; //$NON-NLS-1$
	}

	/**
	 * Runs the query.
	 * 
	 * @return the contexts selected
	 */
	public List<Map<String, Object>> select(final EvaluationFrame frame) throws Exception {
		return toContexts(run(frame));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> toContexts(final Object result) {
		List<Map<String, Object>> contexts = new ArrayList<Map<String, Object>>();
		// Checked first, so true gives one empty context: the rule runs once with the caller's
		// variables.
		if (Boolean.TRUE.equals(result)) {
			contexts.add(Collections.<String, Object> emptyMap());
		} else if (result instanceof Collection || result instanceof Object[]) {
			// For example, ["a", "b"] gives [{element=a}, {element=b}].
			for (Object item : result instanceof Collection ? (Collection<Object>) result : java.util.Arrays.asList((Object[]) result)) {
				contexts.add(toContext(item));
			}
		} else if (result != null && !Boolean.FALSE.equals(result)) {
			contexts.add(toContext(result));
		}
		return contexts;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toContext(final Object item) {
		if (item instanceof Map) {
			// A copy, so later changes to the query's map do not reach the context; its key order
			// is kept.
			return new LinkedHashMap<String, Object>((Map<String, Object>) item);
		}
		return Collections.singletonMap(ELEMENT, item);
	}

	/** The language of the query, that of its system service. */
	@Override
	public RuleQueryFactory getFactory() {
		// Null when the system service's kind has no query factory.
		return RuleQueryFactory.getFactory(getSystemService().getFactory().getKind());
	}
}
