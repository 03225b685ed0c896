package scriptor.trans.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Writes a unit in the unit file format (see {@link ProjectUnitReader}).
 */
public class ProjectUnitWriter {

	ProjectUnitWriter() {
	}

	public void write(BasicProjectUnit unit, OutputStream out) throws IOException {
		UnitResources.write(unit, out);
	}

	/**
	 * Writes the unit into the workspace file, creating it when needed.
	 */
	public void write(BasicProjectUnit unit, IFile file) throws CoreException {
		// The unit is written to memory first, so a failing write leaves the workspace file
		// unchanged.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(unit, out);
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation", ex.getMessage(), ex)); //$NON-NLS-1$
		}
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		// Forced, so the write goes ahead even when the file is out of sync with the file system;
		// setContents also keeps local history.
		if (file.exists())
			file.setContents(in, true, true, null);
		else
			file.create(in, true, null);
	}
}
