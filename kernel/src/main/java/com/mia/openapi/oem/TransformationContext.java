package com.mia.openapi.oem;

/**
 * A scenario ready to run with a {@link TransformationEngine}: its model parameters and its
 * settings.
 */
public interface TransformationContext {

	/** @return the scenario to run */
	Scenario getScenario();

	/** @return the models the scenario reads and writes */
	TransformationParameter[] getParameters();

	/** @return the settings of the run */
	TransformationPreferences getPreferences();
}
