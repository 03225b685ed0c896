package com.mia.openapi.oem;

import java.io.File;

/**
 * Creates {@link TransformationEngine transformation engines}. The transformation bundle registers
 * its factory as an OSGi service of this type.
 */
public abstract class TransformationEngineFactory {

	/**
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract TransformationEngine newEngine() throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract TransformationEngine newEngine(File lmDirectory) throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @param args command line arguments (name value pairs)
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract TransformationEngine newEngine(File lmDirectory, String[] args) throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @param miaUserDirectory the user directory (logs, settings), or null
	 * @param args command line arguments (name value pairs)
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract TransformationEngine newEngine(File lmDirectory, File miaUserDirectory, String[] args)
			throws EngineException;

	/**
	 * @param code the activation code given to the engines created from now on
	 */
	public abstract void setActivationCode(String code);

	/**
	 * Stops the factory; it creates no more engines.
	 * 
	 * @throws EngineException if it cannot be stopped
	 */
	public abstract void shutdown() throws EngineException;
}
