package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.IGenerationUIConstants;
import com.mia.studio.generation.ui.jface.internal.widgets.AbstractGenerationArtefactInfoGroup;
import com.mia.studio.generation.ui.jface.internal.widgets.ProfileInfoGroup;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A page for 'New MiaStudio profile file' wizard. This page allows to define the profile name and file.
 */
public class NewMiaStudioProfileWizardPage extends AbstractNewMiaStudioGenerationArtefactWizardPage implements INewMiaStudioProfileWizardPage,
		IGenerationUIConstants {

	// Constants
	/** The MiaStudio profile file extension */
	private static final String FILE_EXTENSION = "prf"; //$NON-NLS-1$

	/**
	 * Constructor for the {@link NewMiaStudioProfileWizardPage} class
	 * 
	 * @param currentSelection the current workbench selection
	 */
	public NewMiaStudioProfileWizardPage(IStructuredSelection currentSelection) {
		// The fully qualified class name serves as the page name passed to the superclass.
		super(NewMiaStudioProfileWizardPage.class.getName(), currentSelection);
	}

	@Override
	protected void initialize() {
		// Sets page properties
		setTitle(Messages.NewMiaStudioProfileWizardPage_PageTitle);
		setDescription(Messages.NewMiaStudioProfileWizardPage_PageDescription);
		setImageDescriptor(ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", //$NON-NLS-1$
				"icons/full/wizban/java_workingset_wiz.png")); //$NON-NLS-1$
		setFileExtension(FILE_EXTENSION);
	}

	@Override
	protected boolean checkNameIsUnique() {
		boolean valid = true;

		final String newName = getProfileName();
		if (newName != null && !newName.matches("\\s*")) { //$NON-NLS-1$
			// Checks if the name is not already used
			if (getAccessibleArtefacts() != null) {
				for (MSArtefact artefact : getAccessibleArtefacts()) {
					if (newName.equals(artefact.getName())) {
						// Unlike the package page, a duplicate name is reported with
						// setErrorMessage.
						setErrorMessage(MessageFormat.format(Messages.NewMiaStudioGenerationArtefactWizardPage_duplicateArtefactName, newName));
						valid = false;
						break;
					}
				}
			}
		}

		return valid;
	}

	@Override
	protected boolean checkFileExtension() {
		boolean valid = true;

		String extension = new Path(getFileName()).getFileExtension();

		// If the file doesn't have a valid extension
		if (extension == null || !FILE_EXTENSION.equalsIgnoreCase(extension)) {
			// Sets an error message on the page
			setErrorMessage(MessageFormat.format(Messages.NewMiaStudioProfileWizardPage_InvalidFileExtension, FILE_EXTENSION));
			valid = false;
		}

		return valid;
	}

	@Override
	protected String getHelpContextId() {
		return "com.mia.studio.generation.ui.jface.new_profile_wizard"; //$NON-NLS-1$
	}

	@Override
	protected AbstractGenerationArtefactInfoGroup initializeArtefactGroup(Composite container) {
		// New composite on the page
		AbstractGenerationArtefactInfoGroup artefactGroup = new ProfileInfoGroup(container, SWT.NONE) {

			@Override
			protected void artefactNameChanged(Event event) {
				NewMiaStudioProfileWizardPage.this.handleEvent(event);
			}

			@Override
			protected void metamodelChanged() {
				// Unlike the package page, the group's inherited metamodelChanged is not called
				// before the page is notified.
				NewMiaStudioProfileWizardPage.this.metamodelChanged();
			}

		};
		return artefactGroup;
	}

	/**
	 * Gets the profile name
	 * 
	 * @return the profile name
	 */
	public String getProfileName() {
		return super.getArtefactName();
	}

	/**
	 * Sets the profile name
	 * 
	 * @param profileName the profile name to set
	 */
	public void setProfileName(String profileName) {
		super.setArtefactName(profileName);
	}

	/**
	 * Gets the MiaStudio profile file
	 * 
	 * @return the MiaStudio profile file
	 */
	public IFile getProfileFile() {
		return super.getArtefactFile();
	}

	@Override
	protected void selectedProjectChanged(IProject newProject) {
		// A new project forces a reload whenever a metamodel is selected, even if the metamodel
		// itself did not change.
		updateAccessibleProfilesList(newProject, getMetamodel() != null);
	}

	@Override
	protected void createAdvancedControls(Composite parent) {
		super.createAdvancedControls(parent);
		// Loads profiles
		if (getCurrentProject() != null) {
			// Profiles are loaded here as well, because a project may already be selected before
			// any project-change event fires.
			updateAccessibleProfilesList(getCurrentProject(), getMetamodel() != null);
		}
	}

	/**
	 * Updates the list of profiles when metamodel changes
	 * 
	 * @param miaProject the current selected project
	 * @param forceUpdate true to force update
	 */
	protected final void updateAccessibleProfilesList(IProject miaProject, boolean forceUpdate) {
		MetamodelDefinition newMetamodel = getMetamodel();
		// A null current metamodel always counts as a change, so the first call reloads the list.
		boolean metamodelChanged = getCurrentMetamodel() == null || !getCurrentMetamodel().equals(newMetamodel);
		// The current metamodel is stored before reloading, so later calls compare against this
		// value.
		setCurrentMetamodel(newMetamodel);
		if (metamodelChanged || forceUpdate) {
			String bundleSymbolicName = getBundleSymbolicName(miaProject);
			if (bundleSymbolicName == null) {
				// Clearing the list stops stale profiles from another project being used in the
				// duplicate-name check.
				setAccessibleArtefacts(null);
			} else {
				recomputeAccessibleArtefacts(bundleSymbolicName);
			}
		}
	}

	/**
	 * Recomputes the list of accessible artefacts from the given bundle symbolic name
	 * 
	 * @param bundleSymbolicName the bundle symbolic name
	 */
	protected final void recomputeAccessibleArtefacts(String bundleSymbolicName) {
		// Runs the computation
		try {
			// Runs in the UI thread without cancellation; interruption is ignored and a failure is
			// only logged.
			getContainer().run(false, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					List<MSArtefact> accessibleArtefacts = IGenerationArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName,
							monitor);
					setAccessibleArtefacts(accessibleArtefacts);
				}
			});
		} catch (InvocationTargetException ex) {
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		} catch (InterruptedException ex) {
			// Interruption is ignored
		}
	}

}
