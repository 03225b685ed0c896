package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.internal.AbstractContext;
import scriptor.trans.rules.internal.BasicRuleContextVariable;

/**
 * The variables of the context of a rule: those it declares, and with those of its parents all
 * the variables its query and action see.
 */
public class RuleContext extends AbstractContext {

	private final QARule fRule;

	public RuleContext(final QARule rule) {
		fRule = rule;
	}

	public QARule getRule() {
		return fRule;
	}

	@Override
	protected Variable createVariable(final String name, final VisibilityKind visibility, final TypeKind type) {
		return new BasicRuleContextVariable(this, name, type, visibility);
	}

	public Variable addVariable(final String name, final TypeKind type, final VisibilityKind visibility) {
		// Only reorders the arguments of the inherited addVariable(name, visibility, type).
		return addVariable(name, visibility, type);
	}

	/** The variable of that name, of this context or of a parent's one. */
	@Override
	public Variable getVariable(final String name) {
		// Since the list is nearest first, a variable of this rule hides a same-named one of a
		// parent. A null name finds nothing.
		for (Variable variable : getAllVariables()) {
			if (name != null && name.equals(variable.getName())) {
				return variable;
			}
		}
		return null;
	}

	/** The variables of this context and of the parents' ones, nearest first. */
	public List<Variable> getAllVariables() {
		List<Variable> result = new ArrayList<Variable>(getVariables());
		for (Rule parent = fRule.getParentRule(); parent != null; parent = parent.getParentRule()) {
			// Parents that are not query-action rules add no variables.
			if (parent instanceof QARule) {
				result.addAll(((QARule) parent).getContext().getVariables());
			}
		}
		return result;
	}

	/** The variable of that name, of this context or of a parent's one. */
	public Variable findVariable(final String name) {
		return getVariable(name);
	}
}
