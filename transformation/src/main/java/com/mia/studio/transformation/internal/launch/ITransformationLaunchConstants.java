package com.mia.studio.transformation.internal.launch;

/**
 * Constants shared by the transformation launches.
 */
public interface ITransformationLaunchConstants {

	/**
	 * The job family of the scenario evaluations, so that a launch can wait for the running one.
	 */
	String FAMILY_SCENARIO_EVALUATION = "com.mia.studio.transformation.scenarioEvaluation"; //$NON-NLS-1$
}
