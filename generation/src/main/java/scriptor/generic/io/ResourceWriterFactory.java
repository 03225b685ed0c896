package scriptor.generic.io;

import com.mia.internal.core.resource.ProjectUnitLock;

/**
 * Creates the writers of the engine's files.
 */
public interface ResourceWriterFactory {

	PackageWriter createPackageWriter(ProjectUnitLock lock);

	ProfileWriter createProfileWriter();
}
