/*
 * Declares a variable on a rule context by passing the context, name, type and visibility to
 * Variable, and narrows getContext to return a RuleContext.
 */
package scriptor.trans.rules.internal;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.RuleContext;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;

/**
 * A variable the context of a rule declares.
 */
public class BasicRuleContextVariable extends Variable {

	public BasicRuleContextVariable(final RuleContext context, final String name, final TypeKind type, final VisibilityKind visibility) {
		super(context, name, type, visibility);
	}

	@Override
	public RuleContext getContext() {
		return (RuleContext) super.getContext();
	}
}
