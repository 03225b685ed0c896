package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The variables of the context of a rule: those it declares, and with those of its parents all
 * the variables its query and action see.
 */
public class RuleContext {

	private final QARule fRule;

	private final List<Variable> fVariables = new ArrayList<Variable>();

	public RuleContext(final QARule rule) {
		fRule = rule;
	}

	public QARule getRule() {
		return fRule;
	}

	public List<Variable> getVariables() {
		return Collections.unmodifiableList(fVariables);
	}

	public Variable addVariable(final String name, final TypeKind type, final com.mia.resource.VisibilityKind visibility) {
		Variable variable = new Variable(this, name, type, visibility);
		fVariables.add(variable);
		return variable;
	}

	public Variable getVariable(final String name) {
		for (Variable variable : getAllVariables()) {
			if (variable.getName().equals(name)) {
				return variable;
			}
		}
		return null;
	}

	/** The variables of this context and of the parents' ones, nearest first. */
	public List<Variable> getAllVariables() {
		List<Variable> result = new ArrayList<Variable>(fVariables);
		for (Rule parent = fRule.getParentRule(); parent != null; parent = parent.getParentRule()) {
			if (parent instanceof QARule) {
				result.addAll(((QARule) parent).getContext().getVariables());
			}
		}
		return result;
	}

	public void removeVariable(final Variable variable) {
		fVariables.remove(variable);
	}
}
