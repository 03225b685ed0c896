/*
 * Runs services whose body a subclass parses into a list of Operator statements, which are then
 * interpreted on each call. The parsed statements are cached in fStatements: bind parses once,
 * unbind drops the cache so the next bind parses again, and evaluate binds before running the
 * statements in an environment the frame builds.
 */
package scriptor.trans.rules.interpreted;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mia.common.ResolveException;
import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.internal.EvaluationFrame;
import scriptor.trans.rules.miatl.Operator;

/**
 * A service whose body is parsed into statements and interpreted.
 */
public abstract class InterpretedService extends Service {

	private List<Operator> fStatements;

	protected InterpretedService(final ServiceProvider container, final ServiceFactory factory, final String name,
			final Parameter[] parameters, final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}

	/**
	 * Parses the body.
	 * 
	 * @throws Exception
	 *             a parse error, whose message tells the line
	 */
	protected abstract List<Operator> parse(String body) throws Exception;

	/** Parses the body; a syntax error becomes the last error of the service. */
	public synchronized void resolve() {
		bind();
	}

	@Override
	public synchronized void bind() {
		// After a failed parse the field stays null, so the next bind or evaluate parses again.
		if (fStatements == null) {
			try {
				fStatements = parse(getBody());
				// Passing false clears the error only while clearing is unlocked, so a build that
				// locked it keeps older errors.
				clearError(false);
			} catch (Exception ex) {
				setLastError(new ResolveException(this, getShortSignature() + ": " + ex.getMessage(), ex)); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected synchronized void unbind() {
		fStatements = null;
	}

	@Override
	public Object evaluate(final EvaluationFrame frame, final Object[] arguments) throws Exception {
		bind();
		if (fStatements == null) {
			// A body that failed to parse is reported by rethrowing the ResolveException that bind
			// recorded.
			throw getLastError();
		}
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		Parameter[] declared = getParameters();
		// Extra arguments are dropped, and parameters without an argument are left out of the map.
		for (int i = 0; i < declared.length && i < arguments.length; i++) {
			parameters.put(declared[i].getName(), arguments[i]);
		}
		try {
			return Operator.run(fStatements, frame.createEnvironment(parameters));
		} catch (scriptor.trans.rules.miatl.FunctionOperand.Filtered ex) {
			// A Filtered signal from the statements ends the call with null instead of an error.
			return null;
		}
	}
}
