/*
 * Base for services whose body is MIA-TL: it passes its constructor arguments unchanged to
 * InterpretedService and supplies the parse step that turns body text into an ordered statement
 * list.
 */
package scriptor.trans.rules.miatl;

import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.interpreted.InterpretedService;
import scriptor.trans.rules.miatl.Operator;
import scriptor.trans.rules.miatl.io.MIAParser;

/**
 * A service, query or action written in MIA-TL, parsed by {@link MIAParser}.
 */
public abstract class MIAAbstractService extends InterpretedService {

	protected MIAAbstractService(final ServiceProvider container, final ServiceFactory factory, final String name,
			final Parameter[] parameters, final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}

	@Override
	protected List<Operator> parse(final String body) throws Exception {
		// Lexical errors reach the caller as ParseException too, since MIAParser converts them.
		return MIAParser.parseService(body);
	}
}
