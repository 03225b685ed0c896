/*
 * Default ResourceWriterFactory. Each call builds a new writer, passing the lock to the package
 * writer and the possibly null generation manager to the trace writer; nothing is cached between
 * calls.
 */
package scriptor.generic.io.internal;

import com.mia.internal.core.resource.ProjectUnitLock;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.ProfileWriter;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.TraceWriter;

/**
 * Creates the writers of the engine's plain formats.
 */
public class DefaultResourceWriterFactory implements ResourceWriterFactory {

	public PackageWriter createPackageWriter(final ProjectUnitLock lock) {
		return new PackageWriter(lock);
	}

	public ProfileWriter createProfileWriter() {
		return new ProfileWriter();
	}

	public TraceWriter createTraceWriter(final GenerationManager manager) {
		return new TraceWriter(manager);
	}
}
