package scriptor.generic.io.internal;

import scriptor.generic.io.PackageReader;
import scriptor.generic.io.ProfileReader;

/**
 * Creates the readers of the engine's plain formats.
 */
public class DefaultResourceReaderFactory {

	/**
	 * Each call returns a new reader; nothing is shared between them.
	 */
	public PackageReader createPackageReader() {
		return new PackageReader();
	}

	public ProfileReader createProfileReader() {
		return new ProfileReader();
	}
}
