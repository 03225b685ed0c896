/*
 * A system service whose container is a RuleQuery; MIAService.FACTORY picks this class, and
 * parsing comes unchanged from MIAAbstractService.
 */
package scriptor.trans.rules.miatl;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;

/**
 * The body of a MIA-TL query.
 */
public class MIAQueryService extends MIAAbstractService {

	protected MIAQueryService(final ServiceProvider container, final ServiceFactory factory, final String name,
			final Parameter[] parameters, final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}
}
