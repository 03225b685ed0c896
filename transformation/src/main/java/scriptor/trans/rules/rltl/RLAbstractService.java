/*
 * Gives every RL-TL service kind one parse step: the body text goes to RLParser.parseService,
 * which returns its statements in order.
 */
package scriptor.trans.rules.rltl;

import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.interpreted.InterpretedService;
import scriptor.trans.rules.miatl.Operator;
import scriptor.trans.rules.rltl.io.RLParser;

/**
 * A service, query or action written in RL-TL, parsed by {@link RLParser}.
 */
public abstract class RLAbstractService extends InterpretedService {

	protected RLAbstractService(final ServiceProvider container, final ServiceFactory factory, final String name,
			final Parameter[] parameters, final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}

	/**
	 * Called with the service body; a lexical error in that body arrives as a ParseException that
	 * carries the lexical error's message.
	 */
	@Override
	protected List<Operator> parse(final String body) throws Exception {
		return RLParser.parseService(body);
	}
}
