package com.mia.openapi.oem;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Creates {@link GenerationEngine generation engines}. The generation bundle registers its factory
 * as an OSGi service of this type; {@link #getFactory()} finds it.
 */
public abstract class GenerationEngineFactory {

	/**
	 * @return the factory registered as OSGi service
	 * @throws EngineException if no factory is registered
	 */
	public static GenerationEngineFactory getFactory() throws EngineException {
		GenerationEngineFactory result = null;
		// Null when this class was not loaded by an OSGi bundle, for example on a plain class
		// path; the lookup then falls through to the exception.
		final Bundle bundle = FrameworkUtil.getBundle(GenerationEngineFactory.class);
		// A bundle that is not starting, active or stopping has no context, so an unstarted kernel
		// bundle also finds no factory.
		final BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		if (context != null) {
			// If several factories are registered, OSGi picks the highest service ranking, then
			// the lowest service id.
			final ServiceReference<GenerationEngineFactory> reference = context.getServiceReference(GenerationEngineFactory.class);
			if (reference != null) {
				// Can still be null if the service was unregistered after the reference was taken.
				result = context.getService(reference);
			}
		}
		// Every missing piece above ends here, so callers never receive null.
		if (result == null) {
			throw new EngineException("No generation engine is available"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine() throws EngineException;

	/**
	 * @param edition the edition to run, or null
	 * @param distribution the distribution to run, or null
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine(String edition, String distribution) throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine(File lmDirectory) throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @param edition the edition to run, or null
	 * @param distribution the distribution to run, or null
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine(File lmDirectory, String edition, String distribution) throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @param edition the edition to run, or null
	 * @param distribution the distribution to run, or null
	 * @param args command line arguments (name value pairs)
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine(File lmDirectory, String edition, String distribution, String[] args)
			throws EngineException;

	/**
	 * @param lmDirectory the directory of the licence files, or null
	 * @param userDirectory the user directory (logs, settings), or null
	 * @param edition the edition to run, or null
	 * @param distribution the distribution to run, or null
	 * @param args command line arguments (name value pairs)
	 * @return a new engine
	 * @throws EngineException if it cannot be created
	 */
	public abstract GenerationEngine newEngine(File lmDirectory, File userDirectory, String edition, String distribution,
			String[] args) throws EngineException;
}
