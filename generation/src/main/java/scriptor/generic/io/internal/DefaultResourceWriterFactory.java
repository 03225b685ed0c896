package scriptor.generic.io.internal;

import com.mia.internal.core.resource.ProjectUnitLock;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.ProfileWriter;
import scriptor.generic.io.ResourceWriterFactory;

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
}
