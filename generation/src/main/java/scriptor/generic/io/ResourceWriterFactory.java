package scriptor.generic.io;

import com.mia.internal.core.resource.ProjectUnitLock;

import scriptor.generic.generation.GenerationManager;

/**
 * Creates the writers of the engine's files.
 */
public interface ResourceWriterFactory {

	/**
	 * Each package writer created gets the lock passed here.
	 */
	PackageWriter createPackageWriter(ProjectUnitLock lock);

	ProfileWriter createProfileWriter();

	/**
	 * @param manager the generation whose trace steps are written.
	 */
	TraceWriter createTraceWriter(GenerationManager manager);
}
