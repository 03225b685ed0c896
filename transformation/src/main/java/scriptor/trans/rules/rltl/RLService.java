/*
 * Builds RL-TL services through FACTORY, which picks among three classes by visibility and
 * container; all three parse their body the same way.
 */
package scriptor.trans.rules.rltl;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;

/**
 * A service written in RL-TL.
 */
public class RLService extends RLAbstractService {

	/** The factory of RL-TL services; the system services of queries and actions get their own class. */
	public static final ServiceFactory FACTORY = new ServiceFactory("rltl", "RL-TL") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public String getDefaultBody() {
			// The default body is a single RL-TL statement returning null.
			return "return null;"; //$NON-NLS-1$
		}

		@Override
		public Service createService(final ServiceProvider container, final String name, final Parameter[] parameters,
				final TypeKind returnType, final String body, final VisibilityKind visibility) {
			// Only a SYSTEM service inside a QARulePart gets a body class of its own; for example,
			// a SYSTEM service of a RuleQuery becomes an RLQueryService, and one of any other rule
			// part becomes an RLActionService.
			if (visibility == VisibilityKind.SYSTEM && container instanceof QARulePart) {
				return container instanceof RuleQuery ? new RLQueryService(container, this, name, parameters, returnType, body, visibility)
						: new RLActionService(container, this, name, parameters, returnType, body, visibility);
			}
			// Any other service, including a SYSTEM one outside a rule part, is a plain RLService.
			return new RLService(container, this, name, parameters, returnType, body, visibility);
		}
	};

	protected RLService(final ServiceProvider container, final ServiceFactory factory, final String name, final Parameter[] parameters,
			final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}
}
