package scriptor.trans.rules;

import com.mia.resource.VisibilityKind;
import com.mia.trans.trace.FilterTracePoint;

import scriptor.trans.rules.internal.AbstractContext;

/**
 * A variable a context declares: one of a rule, or of the local context of a rule set.
 */
public class Variable extends VariableInfo {

	private final AbstractContext fContext;

	public Variable(final AbstractContext context, final String name, final TypeKind type, final VisibilityKind visibility) {
		super(name, visibility, type);
		fContext = context;
	}

	/** The context that declares the variable. */
	public AbstractContext getContext() {
		return fContext;
	}

	/**
	 * @return the filter of traces on this variable, null when it has none
	 */
	public FilterTracePoint getTraceFilter() {
		// Only variables of a rule context can carry a trace filter; those of other contexts
		// always give null.
		return fContext instanceof RuleContext
				? ((RuleContext) fContext).getRule().getRuleSet().getProject().getTracePointsManager().getFilterTracePoint(this)
				: null;
	}

	public boolean hasFilterTracePoint() {
		return getTraceFilter() != null;
	}

	public boolean hasEnabledFilterTracePoint() {
		FilterTracePoint filter = getTraceFilter();
		// A filter that exists but is disabled gives false.
		return filter != null && filter.enabled();
	}
}
