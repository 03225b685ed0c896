/*
 * Validates and performs the rename of a workspace artefact and the file that holds it, acting as
 * the controller a rename dialog calls. validate runs three checks in a fixed order and returns
 * the first error message, or null when all pass. commit runs internalCommit as a workspace-modify
 * operation through the workbench progress service, then waits for the build and refresh job
 * families before returning a status. Subclasses supply doChangeArtifactName, called when the
 * logical name differs, and preRename, called just before the file is moved. After any change, the
 * label, node and catalog caches are invalidated.
 */
package com.mia.studio.common.ui.jface.internal.dialog.refactor;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.NodeLabelProvider;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.progress.IProgressService;

public abstract class AbstractRenameArtifactOperation implements IRenameArtifactDialog.Controller {
	/**
	 * File being renamed; its parent folder and extension drive the duplicate-file and extension
	 * checks and the target of the move.
	 */
	protected final IFile fArtifactToRename;
	
	protected final MSArtefact fArtefact;

	public AbstractRenameArtifactOperation(IFile renameArtifactFile, MSArtefact artefact) {
		this.fArtifactToRename = renameArtifactFile;
		this.fArtefact = artefact;
	}
	
	/**
	 * The checks short-circuit: artefact name first, then file name, then extension. Only the
	 * first failure is reported, so an empty artefact name hides a bad file name. A null result
	 * means the input is valid.
	 */
	public String validate(String artefactNewName, String newFileName) {
		// check if we have a duplicate artefact
		String errorMessage = this.checkDuplicateArtefact(artefactNewName);	
		if (errorMessage == null) {
			// check if we have a duplicate file name
			errorMessage = this.checkDuplicateFile(newFileName);
		}
		// check if file extension is valid
		if (errorMessage == null) {
			errorMessage = this.checkFileExtension(newFileName);
		}
		return errorMessage;
	}

	private String checkDuplicateFile(String newFileName) {
		String errorMessage = null;
		if (StringUtils.isEmpty(newFileName)) {
			errorMessage = Messages.AbstractRenameArtifactOperation_EmptyFileNameError;
		} else {
			// Keeping the current file name is never a duplicate. Any other name is rejected when
			// a sibling file with that name isAccessible, meaning it exists in an open project.
			if (!this.fArtifactToRename.getName().equals(newFileName)
				&& this.fArtifactToRename.getParent().getFile(new Path(newFileName)).isAccessible()) {
				errorMessage = Messages.AbstractRenameArtifactOperation_DuplicateFileError;
			}			
		}		
		return errorMessage;
	}

	private String checkDuplicateArtefact(String artefactNewName) {
		String errorMessage = null;
		if (StringUtils.isEmpty(artefactNewName)) {
			errorMessage = Messages.AbstractRenameArtifactOperation_EmptyArtifactNameError;
		} else {
			// An unchanged name is skipped so the artefact does not collide with itself. The
			// lookup is scoped to the artefact's bundle symbolic name.
			if (!artefactNewName.equals(this.fArtefact.getName())) {
				MSArtefact artefactWithNewName = IArtefactUtils.INSTANCE.findArtefact(this.fArtefact.getBundleSymbolicName(),  artefactNewName);
				if (artefactWithNewName != null) {
					errorMessage = Messages.AbstractRenameArtifactOperation_DuplicateArtifactError;
				}
			}
		}
		return errorMessage;
	}
	
	private String checkFileExtension(String newFileName) {
		String errorMessage = null;
		// A null name passes this check.
		if (newFileName != null) {
			// matches requires the whole name to fit the pattern, so for extension "flow",
			// "Order.flow" passes and "Order.flow.bak" fails.
			if (!newFileName.matches(".*\\." + fArtifactToRename.getFileExtension())) {
				errorMessage = MessageFormat.format(
					Messages.AbstractRenameArtifactOperation_InvalidFileExtension,
					this.fArtifactToRename.getFileExtension()
				);
			}
		}
		return errorMessage;
	}

	public IStatus commit(final String artefactNewName, final String newFileName,  final boolean updateReferences) {
		IStatus result = Status.OK_STATUS;
		final IProgressService progressService = PlatformUI.getWorkbench().getProgressService();		
		try {
			// Forked and not cancelable. WorkspaceModifyOperation runs execute as one workspace
			// operation, so resource change events are batched until it ends.
			progressService.run(
				true, 
				false, 
				new WorkspaceModifyOperation() {
					@Override
					protected void execute(
						final IProgressMonitor monitor
					) throws CoreException, InvocationTargetException, InterruptedException {
						internalCommit(artefactNewName, newFileName, updateReferences, monitor);
					}
				}
			);
			// wait for the build and refresh jobs started by the rename
			progressService.run(
				true, // run in a separate thread
				false, // not cancelable
				new IRunnableWithProgress() {
					@Override
					public void run(
						IProgressMonitor monitor
					) throws InvocationTargetException, InterruptedException {
						// job families to wait for
						List<?> jobSchedulingRuleCandidates = 
							Arrays.<Object>asList(
								ResourcesPlugin.FAMILY_AUTO_BUILD,
								ResourcesPlugin.FAMILY_MANUAL_BUILD,
								ResourcesPlugin.FAMILY_MANUAL_REFRESH,
								ResourcesPlugin.FAMILY_AUTO_REFRESH
							);
						// join blocks until no job of the family is running or waiting. The
						// families are awaited one after another.
						for (Object family : jobSchedulingRuleCandidates) {
							Job.getJobManager().join(family, monitor);
						}
					}
				}
			);				
		} catch (InvocationTargetException e) {
			// A CoreException's own status is returned unchanged; any other failure is wrapped in
			// an ERROR status carrying the plug-in id.
			Throwable targetException = e.getTargetException();
			if (targetException instanceof CoreException) {
				result = ((CoreException) targetException).getStatus();
			} else {
				result = new Status(IStatus.ERROR, "com.mia.studio.common.ui.jface", targetException.getMessage(), targetException);
			}
		} catch (InterruptedException e) {
			// An interruption is only logged, and the result stays OK.
			MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
		}
		return result;
	}
	

	/**
	 * Both names must be non-null, since equals is called on them. The artefact is renamed before
	 * the file is moved, so doChangeArtifactName still receives the file under its old name.
	 */
	protected final void internalCommit(String artefactNewName, final String fileNewName, boolean updateReferences, IProgressMonitor monitor) throws CoreException {
		boolean isSomethingChanged = false;
		// rename artifact
		if (!artefactNewName.equals(this.fArtefact.getName())) {
			this.doChangeArtifactName(artefactNewName, fArtifactToRename, updateReferences);
			isSomethingChanged = true;
		}
		// rename file
		if (!fileNewName.equals(this.fArtifactToRename.getName())) {
			// The new file handle lives in the same parent container. move uses force=true and
			// keepHistory=true.
			IFile fileWithNewName = this.fArtifactToRename.getParent().getFile(new Path(fileNewName));
			this.preRename(fArtifactToRename);
			this.fArtifactToRename.move(fileWithNewName.getFullPath(), true, true, monitor);
			isSomethingChanged = true;
		}	
		// When both names are unchanged nothing is modified and no cache is touched.
		if (isSomethingChanged) {
			// the label cache is cleared before the node model cache
			NodeLabelProvider.invalidateCache();			
			NodeFactory.INSTANCE.invalidateCache();
			IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();
		}
	}
	
	/**
	 * Hook run only when the file name changes, immediately before the move.
	 */
	protected abstract void preRename(IFile fileToRename) throws CoreException;
	
	/**
	 * Hook run only when the logical name differs; updateReferences is passed through unchanged
	 * from commit.
	 */
	protected abstract void doChangeArtifactName(String artefactNewName, IFile renameArtifactFile, boolean updateReferences) throws CoreException;
	
}
