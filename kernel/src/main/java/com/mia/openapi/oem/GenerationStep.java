package com.mia.openapi.oem;

/**
 * A step that a {@link GenerationEngine} can run: a {@link Scenario} or a {@link FileTemplate}.
 */
public interface GenerationStep {

	/** @return the name of the step */
	String getName();

	/** @return the documentation of the step */
	String getDocumentation();
}
