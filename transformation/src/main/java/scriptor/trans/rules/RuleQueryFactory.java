package scriptor.trans.rules;

import java.util.Arrays;
import java.util.List;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.internal.AbstractFactory;

/**
 * Creates the queries of one language.
 */
public abstract class RuleQueryFactory extends AbstractFactory {

	protected RuleQueryFactory(final String kind, final String name) {
		super(kind, name);
	}

	public static List<RuleQueryFactory> getFactories() {
		// A new list on each call. Java comes first and is the fallback that QARule uses.
		return Arrays.asList(scriptor.trans.rules.java.JavaQuery.FACTORY, scriptor.trans.rules.miatl.MIAQuery.FACTORY,
				scriptor.trans.rules.rltl.RLQuery.FACTORY);
	}

	/** The factory of a kind (ignoring case), or null. */
	public static RuleQueryFactory getFactory(final String kind) {
		for (RuleQueryFactory factory : getFactories()) {
			// A null or unknown kind matches nothing and gives null; callers choose their own
			// default.
			if (factory.getKind().equalsIgnoreCase(kind)) {
				return factory;
			}
		}
		return null;
	}

	/** A query with the default body. */
	public RuleQuery createQuery(final QARule rule) {
		// A null part gives the default body.
		return createQuery(rule, null);
	}

	/** The query a unit file holds, or a default one when the part is null. */
	public abstract RuleQuery createQuery(QARule rule, BasicQARulePart part);
}
