package scriptor.trans.rules.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;

/**
 * A context that declares variables, in their order.
 */
public abstract class AbstractContext {

	private final List<Variable> fVariables = new ArrayList<Variable>();

	/** The variables this context declares. */
	public List<Variable> getVariables() {
		// A read-only view: later additions and removals show through it, but callers cannot
		// change the list.
		return Collections.unmodifiableList(fVariables);
	}

	/** Makes a variable of this context. */
	protected Variable createVariable(final String name, final VisibilityKind visibility, final TypeKind type) {
		// Subclasses may override this to make their own variables; addVariable always goes
		// through it.
		return new Variable(this, name, type, visibility);
	}

	/**
	 * Declares a variable after the others.
	 */
	public Variable addVariable(final String name, final VisibilityKind visibility, final TypeKind type) {
		Variable variable = createVariable(name, visibility, type);
		fVariables.add(variable);
		return variable;
	}

	public void removeVariable(final Variable variable) {
		// Neither Variable nor VariableInfo overrides equals, so only that very instance is
		// removed.
		fVariables.remove(variable);
	}

	/**
	 * @return the variable of that name this context sees, null when there is none
	 */
	public Variable getVariable(final String name) {
		for (Variable variable : fVariables) {
			// The first variable of that name in declaration order wins. Unnamed variables are
			// skipped, and a null name finds none.
			if (variable.getName() != null && variable.getName().equals(name)) {
				return variable;
			}
		}
		return null;
	}
}
