package scriptor.trans.rules;

import java.util.Arrays;
import java.util.List;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.internal.AbstractFactory;

/**
 * Creates the actions of one language.
 */
public abstract class RuleActionFactory extends AbstractFactory {

	protected RuleActionFactory(final String kind, final String name) {
		super(kind, name);
	}

	public static List<RuleActionFactory> getFactories() {
		// A new list on each call. Java comes first and is the fallback that QARule uses.
		return Arrays.asList(scriptor.trans.rules.java.JavaAction.FACTORY, scriptor.trans.rules.miatl.MIAAction.FACTORY,
				scriptor.trans.rules.rltl.RLAction.FACTORY);
	}

	/** The factory of a kind (ignoring case), or null. */
	public static RuleActionFactory getFactory(final String kind) {
		for (RuleActionFactory factory : getFactories()) {
			// A null or unknown kind matches nothing and gives null; callers choose their own
			// default.
			if (factory.getKind().equalsIgnoreCase(kind)) {
				return factory;
			}
		}
		return null;
	}

	/** An action with the default body. */
	public RuleAction createAction(final QARule rule) {
		// A null part gives the default body.
		return createAction(rule, null);
	}

	/** The action a unit file holds, or a default one when the part is null. */
	public abstract RuleAction createAction(QARule rule, BasicQARulePart part);
}
