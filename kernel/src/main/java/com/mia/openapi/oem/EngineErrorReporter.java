package com.mia.openapi.oem;

/**
 * Receives the errors that happen away from the caller's thread.
 */
public interface EngineErrorReporter {

	/**
	 * @param error the error
	 */
	void reportError(EngineException error);
}
