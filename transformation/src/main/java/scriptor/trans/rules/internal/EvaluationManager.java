/*
 * Keeps an engine's evaluation listeners and one context data object, which the constructor builds
 * from the same engine. The listeners sit in a copy-on-write list, so they can be added or removed
 * while another thread iterates over getListeners().
 */
package scriptor.trans.rules.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.EvaluationListener;
import scriptor.trans.rules.IEvaluationContextData;
import scriptor.trans.rules.IEvaluationManager;

/**
 * The evaluation manager of an engine.
 */
public class EvaluationManager implements IEvaluationManager {

	private final Scriptor fScriptor;

	private final List<EvaluationListener> fListeners = new CopyOnWriteArrayList<EvaluationListener>();

	private final BasicEvaluationContextData fData;

	public EvaluationManager(final Scriptor scriptor) {
		fScriptor = scriptor;
		fData = new BasicEvaluationContextData(scriptor);
	}

	public Scriptor getScriptor() {
		return fScriptor;
	}

	public void addEvaluationListener(final EvaluationListener listener) {
		// Adding a listener that is already present does nothing; the check uses the listener's
		// equals.
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	public void removeEvaluationListener(final EvaluationListener listener) {
		fListeners.remove(listener);
	}

	public List<EvaluationListener> getListeners() {
		return fListeners;
	}

	public IEvaluationContextData getEvaluationContextData() {
		return fData;
	}
}
