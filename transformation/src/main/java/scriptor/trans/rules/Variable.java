package scriptor.trans.rules;

import com.mia.resource.VisibilityKind;

/**
 * A variable of the context of a rule.
 */
public class Variable {

	private final RuleContext fContext;

	private final String fName;

	private final TypeKind fType;

	private final VisibilityKind fVisibility;

	public Variable(final RuleContext context, final String name, final TypeKind type, final VisibilityKind visibility) {
		fContext = context;
		fName = name;
		fType = type;
		fVisibility = visibility;
	}

	public RuleContext getContext() {
		return fContext;
	}

	public String getName() {
		return fName;
	}

	public TypeKind getType() {
		return fType;
	}

	public VisibilityKind getVisibility() {
		return fVisibility;
	}

	@Override
	public String toString() {
		return fName;
	}
}
