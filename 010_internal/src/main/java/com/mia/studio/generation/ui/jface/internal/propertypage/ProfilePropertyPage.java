/*
 * Shows the name and documentation of a profile file and writes edited values back to that file.
 * The profile is read lazily from the workspace artefact of the page element and cached in
 * fProfile, which both sections and performOk share; setting it to null forces a fresh read. On
 * OK, changed values are set on the cached profile and any dirty package editor for the file is
 * saved first. doSave then writes the profile in a progress dialog, waits for build and refresh
 * jobs, invalidates the artefact cache and, after a rename only, cleans the project.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.generic.kernel.Project;
import scriptor.generic.profiles.BasicProfile;

public class ProfilePropertyPage extends PropertyPage {

	private Text	fNameText;

	private Text	fDescriptionText;

	private BasicProfile fProfile;
	
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns give each row a label on the left and its text field on the right, in the
		// order the sections are created.
		container.setLayout(new GridLayout(2, false));

		createNameSection(container);
		createDescriptionSection(container);

		return container;
	}

	private void createDescriptionSection(Composite container) {
		Label label = new Label(container, SWT.RIGHT);
		label.setText(Messages.ProfilePropertyPage_Documentation);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		fDescriptionText = new Text(container, SWT.BORDER | SWT.WRAP);
		fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// If the profile cannot be read, the error is logged and the field stays empty, so the
		// page still opens.
		try {
			fDescriptionText.setText(getProfile().getDocumentation());
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
	}

	private void createNameSection(Composite container) {
		Label label = new Label(container, SWT.RIGHT);
		label.setText(Messages.ProfilePropertyPage_Name);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fNameText = new Text(container, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		try {
			fNameText.setText(getProfile().getName());
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
	}

	/**
	 * The element is adapted to its IFile, and the artefact is looked up under the bundle symbolic
	 * name of the file's project. The profile read from it is kept until fProfile is set back to
	 * null.
	 */
	private BasicProfile getProfile() throws CoreException {
		if(fProfile == null) {
			IFile file = IAdapterUtils.adapt(getElement(), IFile.class);
			MSProfile msProfile = (MSProfile)IGenerationArtefactUtils.INSTANCE.
					getWorkspaceArtefact(IProjectUtils.getBundleSymbolicName(file.getProject()), file);
			fProfile = IGenerationArtefactUtils.INSTANCE.readProfile(msProfile);
		}
		return fProfile;
	}
	
	@Override
	public boolean performOk() {
		
		boolean result = true;
		
		try {
			boolean nameChanged = false, documentationChanged = false;
			BasicProfile prf = getProfile();
			IFile file = IAdapterUtils.adapt(getElement(), IFile.class);
			
			String newName = fNameText.getText(), newDocumentation = fDescriptionText.getText();
			// An empty name blocks the whole save: the page shows an error, returns false, and
			// neither field is applied.
			if(Strings.isEmpty(newName)) {
				result = false;
				setErrorMessage(Messages.ProfilePropertyPage_NameIsMandatory);
			
			} else {
				// Each field is applied only when it differs from the cached profile; for example
				// renaming "A" to "B" sets nameChanged, which later requests the clean build in
				// doSave.
				if(!newName.equals(prf.getName())) {
					nameChanged = true;
					prf.setName(newName);
					
				}
				// An empty documentation field is ignored, so clearing the text keeps the existing
				// documentation rather than erasing it.
				if(!Strings.isEmpty(newDocumentation) && !newDocumentation.equals(prf.getDocumentation())) {
					documentationChanged = true;
					prf.setDocumentation(newDocumentation);
				}
				
				if(nameChanged || documentationChanged) {
					
					IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(file);
					// A dirty editor is saved before the file is rewritten, so its pending edits
					// do not later overwrite the rewritten file; the profile is read again from
					// the saved file so that the write below keeps those edits.
					if(editor != null && editor.isDirty()) {
						editor.save(false);
						fProfile = null;
						prf = getProfile();
						// The edits are applied again because the profile read back from the saved
						// file holds the old values.
						if(nameChanged) {
							prf.setName(newName);
						}
						if(documentationChanged) {
							prf.setDocumentation(newDocumentation);
						}
					}
					// Only a rename requests the clean build; a documentation-only change is
					// written without discarding the project image.
					doSave(file, prf, nameChanged);
				}
			}

		} catch(Exception ex) {
			result = false;
			// The cached profile may hold unsaved values, so it is read again on the next attempt.
			fProfile = null;
			setErrorMessage(Messages.ProfilePropertyPage_UnableToApplyChanges);
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		}
		return result;
	}

	/**
	 * Runs the write in a forked, non-cancelable progress dialog; any failure inside is wrapped in
	 * InvocationTargetException, which reaches the catch in performOk.
	 */
	private void doSave(final IFile file, final BasicProfile basicProfile, final boolean clean) 
			throws InvocationTargetException, InterruptedException {

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		dialog.run(true, false, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				
				SubMonitor subMonitor = SubMonitor.convert(monitor);
				subMonitor.beginTask(Messages.ProfilePropertyPage_UpdatingProfile, 100);
				
				try {
					// Build and refresh jobs started by the write are awaited before the artefact
					// cache is invalidated, so the next lookup sees the new file.
					IGenerationArtefactUtils.INSTANCE.writeProfile(basicProfile, file);
					joinWorkspace(subMonitor.newChild(30));
					IArtefactsCatalogManager.INSTANCE.invalidateWorkspaceArtefactsCache();
	
					if(clean) {
						String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(file.getProject());
						// The loaded project image is discarded before the clean build so it is
						// built again from the renamed profile; a project that is not loaded is
						// skipped.
						Project project = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().getProject(bundleSymbolicName);
						if(project != null) {
							IScriptorFactory.INSTANCE.getScriptor().getProjectManager().discardProjectImage(project);
						}
						file.getProject().build(IncrementalProjectBuilder.CLEAN_BUILD, 
							subMonitor.newChild(50));
					}
	
					// Whether or not the clean ran, the remaining span of the bar is spread over
					// 100 fresh ticks. After 30 ticks, or 80 with the clean, the final wait fills
					// the rest.
					subMonitor.setWorkRemaining(100);
					joinWorkspace(subMonitor.newChild(100));
					
				} catch (Exception e) {					
					throw new InvocationTargetException(e);
					
				} finally {
					monitor.done();
				}
			}
		});
		
	}

	/**
	 * Waits for each job family in turn. A cancelled or interrupted wait is ignored and the loop
	 * moves on to the next family, so the method returns without throwing.
	 */
	protected static void joinWorkspace(IProgressMonitor monitor) {
		Object[] families = new Object[] {
				ResourcesPlugin.FAMILY_AUTO_BUILD, ResourcesPlugin.FAMILY_MANUAL_BUILD,
				ResourcesPlugin.FAMILY_AUTO_REFRESH, ResourcesPlugin.FAMILY_MANUAL_REFRESH,
		};
		
		for(Object family : families) {
			try {
				Job.getJobManager().join(family, monitor);
				
			} catch (OperationCanceledException e) {
				// Do nothing. Operation is canceled.
				
			} catch (InterruptedException e) {
				// Ditto.
				
			}
		}
	}
	
}
