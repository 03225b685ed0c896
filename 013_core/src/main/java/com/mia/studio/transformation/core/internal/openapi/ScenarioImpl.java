/*
 * Adapts a rules-engine scenario to the public Scenario interface by reading its name and
 * documentation from the wrapped scenario. A launch-properties object is built on first use and
 * then reused. Each call to createTransformationContext builds a new evaluation launch context
 * from three parts: the project's evaluation manager, that cached launch configuration, and the
 * scenario's artefact. Each IO element of that context is wrapped as a parameter bound to the
 * owning engine.
 */
package com.mia.studio.transformation.core.internal.openapi;

import com.mia.common.util.IteratorUtils;
import com.mia.openapi.oem.Scenario;
import com.mia.openapi.oem.TransformationContext;
import com.mia.openapi.oem.TransformationEngine;
import com.mia.openapi.oem.TransformationParameter;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;
import com.mia.studio.transformation.internal.launch.ILaunchProperties;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

import scriptor.trans.rules.ScenarioIOElement;

class ScenarioImpl implements Scenario {

	private final TransformationEngineImpl engine;
	private final scriptor.trans.rules.Scenario delegate;

	/**
	 * Created on the first call to getLaunchConfiguration and then shared by every context this
	 * scenario creates.
	 */
	private ILaunchProperties launchConfig;

	ScenarioImpl(TransformationEngineImpl engine, scriptor.trans.rules.Scenario delegate) {
		this.engine = engine;
		this.delegate = delegate;
	}

	public TransformationEngine getEngine() {
		return this.engine;
	}

	public scriptor.trans.rules.Scenario getScenario() {
		return this.delegate;
	}

	public String getName() {
		return this.delegate.getName();
	}

	public String getDocumentation() {
		return this.delegate.getDocumentation();
	}

	public boolean isReportScenario() {
		return false;
	}

	public ILaunchProperties getLaunchConfiguration() {
		// Only the first call builds the object. If fillDefaults throws, the error is logged and
		// the partly filled object stays cached, so later calls return it without trying again.
		if (this.launchConfig == null) {
			this.launchConfig = ILaunchPropertiesFactory.INSTANCE.create();
			try {
				TransformationLaunchHelper.fillDefaults((MSTransformationScenario) this.delegate.getArtefact(), this.launchConfig);
			} catch (CoreException ex) {
				MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
			}
		}
		return this.launchConfig;
	}

	public TransformationContext createTransformationContext() {
		EvaluationScenarioLaunchContext evaluationContext = new EvaluationScenarioLaunchContext(this.delegate.getProject()
				.getManager().getScriptor().getEvaluationManager(), getLaunchConfiguration(),
				(MSTransformationScenario) this.delegate.getArtefact());
		// Each call gets a new launch context, but every such context uses the same cached launch
		// configuration.
		List<ScenarioIOElement> elements = IteratorUtils.toList(evaluationContext.getIOScenarioElements());
		// One parameter per IO element, in the order the launch context yields them; a scenario
		// with no IO elements gets an empty array.
		TransformationParameter[] parameters = new TransformationParameter[elements.size()];
		for (int i = 0; i < parameters.length; i++) {
			parameters[i] = new TransformationParameterImpl(this.engine, evaluationContext, elements.get(i));
		}
		return new TransformationContextImpl(this, evaluationContext, parameters);
	}

	public int compareTo(Object object) {
		// Orders by name with case ignored, because toString returns getName; for example "Alpha"
		// sorts before "beta".
		return this.toString().compareToIgnoreCase(object.toString());
	}

	@Override
	public String toString() {
		return getName();
	}

}
