package com.mia.gen.modules;

/**
 * The optional modules of the generation engine, switched on and off in its properties.
 */
public enum Module {

	/** Measures the generations (metrics). */
	analysis
}
