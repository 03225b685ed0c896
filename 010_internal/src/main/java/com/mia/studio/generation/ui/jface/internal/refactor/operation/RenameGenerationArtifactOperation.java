/*
 * Renames a package or profile artefact by changing the name stored inside its file. The file's
 * artefact is looked up, its model is read, the name is set, and the model is written back over
 * the same file. preRename unregisters the file's artefact with the shared generation artefact
 * utilities.
 */
package com.mia.studio.generation.ui.jface.internal.refactor.operation;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.AbstractRenameArtifactOperation;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.io.PackageReader;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.profiles.BasicProfile;

public class RenameGenerationArtifactOperation extends
		AbstractRenameArtifactOperation {

	public RenameGenerationArtifactOperation(IFile toRename,
			MSGenerationArtefact artifact) {
		super(toRename, artifact);
	}

	@Override
	protected void doChangeArtifactName(String newArtefactName,
			IFile toRenameFile, boolean updateReferences) throws CoreException {
		// The artefact is resolved from the bundle symbolic name of the file's own project
		// together with the file itself.
		String symbolicName = IProjectUtils
				.getBundleSymbolicName(toRenameFile.getProject());
		IGenerationArtefactUtils utils = IGenerationArtefactUtils.INSTANCE;
		MSGenerationArtefact toRenameArt = (MSGenerationArtefact) utils
				.getWorkspaceArtefact(symbolicName, toRenameFile);
		// Only packages and profiles are renamed; any other artefact type, or a null lookup
		// result, reaches the final error branch.
		if (toRenameArt instanceof MSPackage) {
			// update the package identified by the artifact corresponding to
			// the file to rename
			BasicPackage pkg = utils.readPackage(((MSPackage) toRenameArt),
					new PackageReader.ElementType[0]);
			// The new name exists only in memory until writePackage saves the model back to
			// toRenameFile.
			pkg.setName(newArtefactName);
			try {
				utils.writePackage(pkg, toRenameFile);
			} catch (IOException ex) {
				// The write failure becomes an ERROR CoreException for the UI plug-in id, with the
				// IOException message and the IOException kept as its cause.
				throw new CoreException(new Status(IStatus.ERROR,
						"com.mia.studio.generation.ui.jface", ex.getMessage(),
						ex));
			}
		} else if (toRenameArt instanceof MSProfile) {
			BasicProfile profile = utils.readProfile(((MSProfile) toRenameArt));
			profile.setName(newArtefactName);
			try {
				utils.writeProfile(profile, toRenameFile);
			} catch (IOException ex) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.mia.studio.generation.ui.jface", ex.getMessage(),
						ex));
			}
		} else {
			// The error names the file, because no artefact of a supported type could be found for
			// it.
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.mia.studio.generation.ui.jface",
							MessageFormat
									.format("Could not find the artifact matching {0}",
											toRenameFile)));
		}
	}

	@Override
	protected void preRename(IFile toRenameFile) throws CoreException {
		IGenerationArtefactUtils.INSTANCE.unregisterArtefact(toRenameFile);
	}

}
