package scriptor.trans.rules;

import scriptor.trans.Scriptor;

/**
 * Evaluates scenarios and tells their steps to its listeners.
 */
public interface IEvaluationManager {

	Scriptor getScriptor();

	/**
	 * A listener hears every evaluation of this manager, unless its getScenario names a single
	 * scenario.
	 */
	void addEvaluationListener(EvaluationListener listener);

	void removeEvaluationListener(EvaluationListener listener);

	/** The context data the evaluations of this manager share. */
	IEvaluationContextData getEvaluationContextData();
}
