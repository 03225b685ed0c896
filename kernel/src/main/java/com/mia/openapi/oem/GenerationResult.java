package com.mia.openapi.oem;

import java.util.Collection;

/**
 * What a generation ran and produced.
 */
public interface GenerationResult {

	/** @return the steps that were run */
	Collection<GenerationStep> getGenerationSteps();

	/** @return the last scenario among the steps, or null */
	Scenario getScenario();

	/** @return the files produced */
	GenerationFile[] getFiles();
}
