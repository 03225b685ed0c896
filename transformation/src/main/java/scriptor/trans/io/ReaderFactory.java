/*
 * Makes unit readers for three kinds of location; each reader keeps its location only as text.
 */
package scriptor.trans.io;

import java.io.File;
import java.net.URL;

import org.eclipse.core.resources.IFile;

/**
 * Gives the reader of a unit file.
 */
public final class ReaderFactory {

	private ReaderFactory() {
	}

	public static ProjectUnitReader createReader(URL url) {
		// The reader puts this path before the message of each read error it rethrows.
		return new ProjectUnitReader(url.getPath());
	}

	public static ProjectUnitReader createReader(File file) {
		return new ProjectUnitReader(file.getPath());
	}

	public static ProjectUnitReader createReader(IFile file) {
		return new ProjectUnitReader(file.getFullPath().toString());
	}
}
