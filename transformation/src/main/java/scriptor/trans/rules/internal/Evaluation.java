package scriptor.trans.rules.internal;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mia.core.util.AbortedException;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.EvaluationListener;
import scriptor.trans.rules.IEvaluationContextData;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.Service;
import scriptor.trans.trace.TraceRecorder;

/**
 * One run of a scenario: the listeners that follow it, the context data it uses, and the
 * contexts each rule was already applied to (a rule is applied once per context, so that the passes
 * of a rule set end).
 */
public class Evaluation {

	private final Scriptor fScriptor;

	private final IEvaluationContextData fData;

	private final List<EvaluationListener> fListeners = new ArrayList<EvaluationListener>();

	private final boolean fCheckVariableTypes;

	private final Set<List<Object>> fApplied = new HashSet<List<Object>>();

	private TraceRecorder fTraceRecorder;

	public Evaluation(final Scriptor scriptor, final Scenario scenario, final IEvaluationContextData data,
			final List<EvaluationListener> listeners, final boolean checkVariableTypes) {
		fScriptor = scriptor;
		fData = data;
		fCheckVariableTypes = checkVariableTypes;
		for (EvaluationListener listener : listeners) {
			// A listener with no scenario follows every evaluation; one with a scenario only hears
			// runs of that scenario.
			if (listener.getScenario() == null || listener.getScenario() == scenario) {
				fListeners.add(listener);
			}
		}
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	public IEvaluationContextData getData() {
		return fData;
	}

	public List<EvaluationListener> getListeners() {
		return fListeners;
	}

	public boolean isCheckVariableTypes() {
		return fCheckVariableTypes;
	}

	/**
	 * @return what writes the trace of this evaluation, null when it is not traced
	 */
	public TraceRecorder getTraceRecorder() {
		return fTraceRecorder;
	}

	/**
	 * Traces this evaluation: the recorder hears its steps after the other listeners.
	 */
	public void setTraceRecorder(final TraceRecorder recorder) {
		// The previous recorder is removed first, so setting a new one or null never leaves two.
		// Added last, it hears each step after the listeners from the constructor.
		fListeners.remove(fTraceRecorder);
		fTraceRecorder = recorder;
		if (recorder != null) {
			fListeners.add(recorder);
		}
	}

	/**
	 * Marks a rule applied to a context.
	 * 
	 * @return false if it was applied to that context already
	 */
	public boolean markApplied(final Object rule, final java.util.Map<String, ?> context) {
		List<Object> key = new ArrayList<Object>();
		key.add(rule);
		for (java.util.Map.Entry<String, ?> entry : context.entrySet()) {
			key.add(entry.getKey());
			// Values are wrapped in Identity, so two elements that are equal() but distinct are
			// different contexts. Entries are added in map iteration order, so the same entries in
			// another order make another key.
			key.add(new Identity(entry.getValue()));
		}
		// Set.add returns false for a key already seen, which keeps a rule from being applied
		// twice to one context.
		return fApplied.add(key);
	}

	/** Compares values by identity, so that equal model elements stay distinct. */
	private static final class Identity {
		private final Object fValue;

		Identity(final Object value) {
			fValue = value;
		}

		@Override
		public boolean equals(final Object object) {
			return object instanceof Identity && ((Identity) object).fValue == fValue;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(fValue);
		}
	}

	/**
	 * Runs a service and tells the listeners; an error becomes an {@link EvaluationException} that
	 * names the service.
	 */
	public Object evaluate(final Service service, final EvaluationFrame frame, final Object[] arguments) throws Exception {
		Service.Parameter[] parameters = service.getParameters();
		if (fCheckVariableTypes) {
			// Only arguments that have a declared parameter are checked; extra or missing
			// arguments pass.
			for (int i = 0; i < parameters.length && i < arguments.length; i++) {
				if (!parameters[i].getType().isInstance(arguments[i])) {
					throw new EvaluationException(MessageFormat.format("{0}: the argument {1} is not a {2}", //$NON-NLS-1$
							service.getShortSignature(), arguments[i], parameters[i].getType()));
				}
			}
		}
		List<Object> argumentList = EvaluationFrame.asList(arguments);
		for (EvaluationListener listener : fListeners) {
			listener.serviceAboutToEvaluate(service, argumentList);
		}
		Object result;
		try {
			result = service.evaluate(frame, arguments);
		} catch (AbortedException ex) {
			// Aborts pass through unwrapped, so cancelling is not reported as an error of the
			// service.
			throw ex;
		} catch (EvaluationException ex) {
			ex.addStackTraceElement(service, service.getKind() + " " + service.getQualifiedName()); //$NON-NLS-1$
			throw ex;
		} catch (Exception ex) {
			// Reflection wraps errors of the called code in InvocationTargetException. Unwrapping
			// reports the real cause and lets a wrapped abort through as an abort.
			Throwable cause = ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex;
			if (cause instanceof AbortedException) {
				throw (AbortedException) cause;
			}
			EvaluationException error = new EvaluationException(String.valueOf(cause), cause);
			error.addStackTraceElement(service, service.getKind() + " " + service.getQualifiedName()); //$NON-NLS-1$
			throw error;
		}
		// Only a successful call reaches serviceEvaluated. After an exception the listeners have
		// heard serviceAboutToEvaluate alone.
		for (EvaluationListener listener : fListeners) {
			listener.serviceEvaluated(service, argumentList, result);
		}
		return result;
	}
}
