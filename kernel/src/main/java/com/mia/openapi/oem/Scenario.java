package com.mia.openapi.oem;

/**
 * A public scenario of a project, ordered by name.
 */
public interface Scenario extends GenerationStep, Comparable<Object> {

	/**
	 * @return a new context to run this scenario with a {@link TransformationEngine}
	 * @throws UnsupportedOperationException for a generation scenario
	 */
	TransformationContext createTransformationContext();
}
