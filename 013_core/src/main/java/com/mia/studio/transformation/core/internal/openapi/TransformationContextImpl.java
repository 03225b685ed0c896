/*
 * Wraps one evaluation launch context built by ScenarioImpl, together with its scenario and
 * parameter array, and forwards evaluation checks, runs and the clear and type-check settings
 * straight to that launch context. The same object also serves as its preferences, so each setter
 * changes the launch context that the engine later evaluates.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.openapi.oem.Scenario;
import com.mia.openapi.oem.TransformationContext;
import com.mia.openapi.oem.TransformationParameter;
import com.mia.openapi.oem.TransformationPreferences;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;

import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.IEvaluationContextData;

class TransformationContextImpl implements TransformationContext, TransformationPreferences {

	private final ScenarioImpl fScenario;
	private final EvaluationScenarioLaunchContext fDelegate;
	private final TransformationParameter[] fParameters;

	TransformationContextImpl(ScenarioImpl scenario, EvaluationScenarioLaunchContext delegate, TransformationParameter[] parameters) {
		this.fScenario = scenario;
		this.fDelegate = delegate;
		this.fParameters = parameters;
	}

	public void checkIsEvaluable() throws EvaluationException {
		this.fDelegate.checkIsEvaluable();
	}

	public void evaluate() throws EvaluationException {
		this.fDelegate.evaluate();
	}

	public Scenario getScenario() {
		return this.fScenario;
	}

	/**
	 * Returns the array held by this object rather than a copy, so writing into it changes what
	 * transform iterates after evaluation.
	 */
	public TransformationParameter[] getParameters() {
		return this.fParameters;
	}

	@Override
	public String toString() {
		return this.fScenario.toString();
	}

	public TransformationPreferences getPreferences() {
		// Preferences and context are one object, so settings read or written here act directly on
		// the delegate.
		return this;
	}

	public boolean getClearContextBeforeEvaluating() {
		return this.fDelegate.clearGlobalContextBeforeTransforming();
	}

	public boolean getClearContextAfterEvaluating() {
		return this.fDelegate.clearContextAfterTransforming();
	}

	/**
	 * Both flags are always written together; to change only one, pass the current value of the
	 * other from its getter.
	 */
	public void setClearContext(boolean before, boolean after) {
		this.fDelegate.setClearContextBeforeTransforming(before);
		this.fDelegate.setClearContextAfterTransforming(after);
	}

	public boolean getCheckVariableTypes() {
		return this.fDelegate.checkVariableTypes();
	}

	public void setCheckVariableTypes(boolean value) {
		this.fDelegate.setCheckVariableTypes(value);
	}

	/**
	 * Read from the launch context's manager on each call; transform binds this data to the
	 * project's system and global contexts and swaps its console around evaluation.
	 */
	public IEvaluationContextData getEvaluationData() {
		return this.fDelegate.getManager().getEvaluationContextData();
	}

}
