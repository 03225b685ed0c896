/*
 * Performs the model side of renaming a transformation artifact for the shared rename dialog.
 * `preRename` unregisters the file's artifact from the transformation model.
 * `doChangeArtifactName` resolves the artifact again from the file, reads its unit content, sets
 * the new unit name and writes it back. When reference updating is requested,
 * `doChangeArtifactName` then refreshes the workspace artifact cache, finds every artifact that
 * can reach the renamed one, and runs a `ReferenceUpdateOperation` over them with a single rename
 * entry.
 */
package com.mia.studio.transformation.ui.jface.internal.refactor.operation;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.ui.jface.internal.dialog.refactor.AbstractRenameArtifactOperation;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.ReferenceUpdateOperation;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Rename operation used by transformation artifacts.
 */
public class RenameTransformationArtifactOperation extends AbstractRenameArtifactOperation {

    /**
     * Constructor.
     * 
     * @param file
     *            a {@link IFile} resource
     * @param artefact
     *            the artefact to rename
     */
    public RenameTransformationArtifactOperation(IFile file, MSArtefact artefact) {
        // The file and artefact are handed to the base class; this class reads neither field
        // itself.
        super(file, artefact);
    }

    /**
     * {@inheritDoc}
     */
    protected void preRename(IFile toRename) throws CoreException {
        // Unregister artefact from the model
        ITransformationArtefactUtils.INSTANCE.unregisterArtefact(toRename);
    }

    /**
     * {@inheritDoc}
     */
    protected void doChangeArtifactName(String newName, IFile artifactFile,
            boolean updateReferences) throws CoreException {
        // The artifact is resolved again from the file here rather than taken from the
        // constructor, using the project's bundle symbolic name as the key.
        String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(artifactFile
                .getProject());

        MSTransformationArtefact artifact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
                .getWorkspaceArtefact(bundleSymbolicName, artifactFile);

        // A file that no longer maps to an artifact aborts before any content is read or written.
        if (artifact == null) {
            throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.ui.jface", MessageFormat.format("Could not find the artifact matching {0}", artifactFile))); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        // Rename the unit declared by the artifact
        BasicProjectUnit image = ITransformationArtefactUtils.INSTANCE.readContent(artifact, new UnitElementType[0]);
        // Only the unit name is changed; the rest of the content read above is written back as it
        // was read.
        image.setName(newName);
        ITransformationArtefactUtils.INSTANCE.writeContent(artifact, image);

        if (updateReferences) {
            // The old name is taken from `artifact.getName()` after the content write, and a null
            // progress monitor is passed down.
            doUpdateReferences(artifact.getBundleSymbolicName(), artifact.getName(), newName, null);
        }
    }

    /**
     * Refactor references of the renamed artifact.
     * 
     * @param bundleSymbolicName
     * @param oldName
     * @param newName
     * @param monitor
     * 
     * @throws CoreException
     */
    private static void doUpdateReferences(String bundleSymbolicName, String oldName, String newName, final IProgressMonitor monitor)
            throws CoreException {
        
        // The workspace artifact cache is cleared first so the lookup by the new name and the
        // search below see current workspace state.
        IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();
        
        // The renamed artifact is looked up under its new name; this is the instance other
        // artifacts are tested against.
        final MSTransformationArtefact artefact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
                .findArtefact(bundleSymbolicName, newName);
        
        // Find those artifacts using this element (directly or indirectly)
        List<MSTransformationArtefact> artifacts = ITransformationArtefactUtils.INSTANCE
                .findAllArtefacts(true, new IArtefactFilter() { 
                    // Accepts a workspace artifact when the set of artifacts it can access
                    // contains the renamed one. This is computed once per candidate, so cost grows
                    // with workspace size.
                    public boolean accept(MSArtefact wsArtefact) {
                        return ITransformationArtefactUtils.INSTANCE
                            .computeAccessibleArtefacts(wsArtefact, monitor).contains(artefact);
                    }
                    // The visitor form of the filter is left empty; only the predicate above
                    // selects artifacts.
                    public void accept(IArtefactFilter.Visitor visitor) {
                    }
                });

        // Add the refactored version for each artifact
        if (!artifacts.isEmpty()) {
            // One rename entry pairs the old name with the renamed artifact, so every referencing
            // artifact is rewritten for this single change.
            ReferenceUpdateOperation.RenamedUnit refactoring = new ReferenceUpdateOperation.RenamedUnit(oldName, artefact);
            // Runs only when at least one artifact references the renamed one; with none, no
            // update operation is created.
            new ReferenceUpdateOperation(artifacts, Collections.singletonList(refactoring)).run(monitor);
        }
    }

}
