package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.IGenerationUIConstants;
import com.mia.studio.generation.ui.jface.internal.widgets.PackageInfoGroup;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A page for 'New MiaStudio package file' wizard. This page allows to define the package name and file
 * as well as the extended package.
 */
public class NewMiaStudioPackageWizardPage extends AbstractNewMiaStudioGenerationArtefactWizardPage implements INewMiaStudioPackageWizardPage,
		IGenerationUIConstants {

	// Constants
	/** The MiaStudio Package file extension */
	private static final String FILE_EXTENSION = "pkg"; //$NON-NLS-1$

	/** The extended package to set */
	private MSPackage initialExtendedPackage;

	/**
	 * Constructor for the {@link NewMiaStudioPackageWizardPage} class
	 * 
	 * @param currentSelection the current workbench selection
	 */
	public NewMiaStudioPackageWizardPage(IStructuredSelection currentSelection) {
		// The page name passed to the superclass is the fully qualified class name, so each page
		// type gets a distinct wizard page name.
		super(NewMiaStudioPackageWizardPage.class.getName(), currentSelection);
	}

	@Override
	protected void initialize() {
		// Sets page properties
		setTitle(Messages.NewMiaStudioPackageWizardPage_PageTitle);
		setDescription(Messages.NewMiaStudioPackageWizardPage_PageDescription);
		setImageDescriptor(ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", //$NON-NLS-1$
				"icons/full/wizban/newpack_wiz.png")); //$NON-NLS-1$
		// The extension set here is the same constant that checkFileExtension enforces, so the two
		// cannot drift apart.
		setFileExtension(FILE_EXTENSION);
	}

	/**
	 * Gets the package info group used by this page
	 * 
	 * @return the package info group used by this page
	 */
	protected PackageInfoGroup getPackageInfoGroup() {
		return (PackageInfoGroup) getArtefactInfoGroup();
	}

	@Override
	protected String getHelpContextId() {
		return "com.mia.studio.generation.ui.jface.new_package_wizard"; //$NON-NLS-1$
	}

	@Override
	protected PackageInfoGroup initializeArtefactGroup(Composite container) {
		// New composite on the page
		PackageInfoGroup artefactGroup = new PackageInfoGroup(container, SWT.NONE) {

			@Override
			protected void artefactNameChanged(Event event) {
				NewMiaStudioPackageWizardPage.this.handleEvent(event);
			}

			@Override
			protected void metamodelChanged() {
				super.metamodelChanged();
				// The group's own handling runs first, so the page reads the metamodel after the
				// group has updated it.
				NewMiaStudioPackageWizardPage.this.metamodelChanged();
			}

		};

		// Initialization of the extendable package to set
		artefactGroup.setExtendedPackage(initialExtendedPackage);
		return artefactGroup;
	}

	@Override
	protected void selectedProjectChanged(IProject newProject) {
		updateAccessiblePackageList(newProject);
	}

	@Override
	protected void metamodelChanged() {
		// If it is changed by the user
		if (getCurrentProject() != null) {
			// With no project selected, the current metamodel is left as it is; only validity and
			// buttons are refreshed.
			setCurrentMetamodel(getMetamodel());
		}

		setPageComplete(validatePage());
		getContainer().updateButtons();
	}

	// Custom methods

	@Override
	protected boolean checkNameIsUnique() {
		boolean valid = true;

		final String newName = getPackageName();
		// Null, empty or whitespace-only names skip the duplicate check and count as unique here,
		// since "\\s*" matches the empty string.
		if (newName != null && !newName.matches("\\s*")) { //$NON-NLS-1$
			// Checks if the name is not already used
			if (getAccessibleArtefacts() != null) {
				for (MSArtefact artefact : getAccessibleArtefacts()) {
					if (newName.equals(artefact.getName())) {
						// Uses setMessage rather than setErrorMessage, so a duplicate name is
						// shown as a plain message while validation still fails.
						setMessage(MessageFormat.format(Messages.NewMiaStudioGenerationArtefactWizardPage_duplicateArtefactName, newName));
						valid = false;
						break;
					}
				}
			}
		}

		return valid;
	}

	@Override
	protected boolean validatePage() {
		boolean valid = super.validatePage();
		if (valid) {
			// The reserved-name check runs only after the inherited checks pass, so it cannot
			// override an earlier message.
			valid = checkNameIsNotSystem();
		}

		return valid;
	}

	/**
	 * Checks if package name is not System as it is a reserved name. 
	 * 
	 * @return true if package name is not system, false otherwise
	 */
	private boolean checkNameIsNotSystem() {
		boolean valid = true;
		// The comparison is case-sensitive: "system" or "SYSTEM" passes this check.
		if ("System".equals(getArtefactName())) { //$NON-NLS-1$
			setMessage(Messages.NewMiaStudioPackageWizardPage_SystemNameNotAllowed);
			valid = false;
		}

		return valid;
	}

	/**
	 * Checks if package file extension is valid. 
	 * 
	 * @return true if extension is valid, false otherwise
	 */
	@Override
	protected boolean checkFileExtension() {
		boolean valid = true;

		String extension = new Path(getFileName()).getFileExtension();

		// If the file doesn't have a valid extension
		if (extension == null || !FILE_EXTENSION.equalsIgnoreCase(extension)) {
			// Sets an error message on the page
			setMessage(MessageFormat.format(Messages.NewMiaStudioPackageWizardPage_InvalidFileExtension, FILE_EXTENSION));
			valid = false;
		}

		return valid;
	}

	/**
	 * Gets the MiaStudio package file
	 * 
	 * @return the MiaStudio package file
	 */
	public IFile getPackageFile() {
		// Unlike the profile page, the file path is built here from the container path plus the
		// typed file name.
		return ResourcesPlugin.getWorkspace().getRoot().getFile(getContainerFullPath().append(getFileName()));
	}

	/**
	 * Gets the package name
	 * 
	 * @return the package name
	 */
	public String getPackageName() {
		return super.getArtefactName();
	}

	/**
	 * Sets the package name
	 * 
	 * @param packageName the package name
	 */
	public void setPackageName(String packageName) {
		super.setArtefactName(packageName);
	}

	/**
	 * Sets the extended package
	 * 
	 * @param extendedPackage the extended package
	 */
	public void setExtendedPackage(MSPackage extendedPackage) {
		// Before the controls exist, the value is kept and applied when initializeArtefactGroup
		// creates the group.
		if (getPackageInfoGroup() == null) {
			initialExtendedPackage = extendedPackage;
		} else {
			getPackageInfoGroup().setExtendedPackage(extendedPackage);
		}
	}

	/**
	 * Gets the extended package
	 * 
	 * @return the extended package
	 */
	public MSPackage getExtendedPackage() {
		MSPackage result = null;
		// Returns null until the group has been created, even if setExtendedPackage was called
		// earlier.
		if (getPackageInfoGroup() != null) {
			result = getPackageInfoGroup().getExtendedPackage();
		}

		return result;
	}

	/**
	 * Update the list of packages according to the selected project
	 * 
	 * @param newProject the new selected project
	 */
	protected final void updateAccessiblePackageList(IProject newProject) {
		String bundleSymbolicName = null;
		try {
			// A CoreException is logged and leaves the name null, so it falls into the same reset
			// path as a project without a bundle symbolic name.
			bundleSymbolicName = IProjectUtils.getBundleSymbolicName(newProject);
		} catch (CoreException e) {
			MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
		}

		if (bundleSymbolicName == null) {
			MiaStudioLogger.logWarning(
					MessageFormat.format(Messages.NewMiaStudioGenerationArtefactWizardPage_MissingBundleSymbolicName, newProject.getName()),
					GenerationUiJfacePlugin.getDefault());
			// Clearing both lists keeps stale packages from a previously selected project from
			// being offered or used for the duplicate check.
			getPackageInfoGroup().setExtensiblePackages(null);
			setAccessibleArtefacts(null);
		} else {
			recomputeAccessiblePackages(bundleSymbolicName);
		}
	}

	/**
	 * Recomputes the list of accessible packages from the given bundle symbolic name
	 * 
	 * @param bundleSymbolicName the bundle symbolic name
	 */
	protected void recomputeAccessiblePackages(String bundleSymbolicName) {
		// Runs the computation
		try {
			// Runs in the UI thread (fork false) and cannot be cancelled (cancelable false).
			getContainer().run(false, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					List<MSArtefact> accessibleArtefacts = IGenerationArtefactUtils.INSTANCE.computeAccessibleArtefacts(bundleSymbolicName,
							monitor);
					setAccessibleArtefacts(accessibleArtefacts);

					// Compute accessible packages
					final List<MSPackage> accessiblePackages = new ArrayList<MSPackage>();
					// Only MSPackage artefacts can be extended; all artefacts still feed the
					// duplicate-name check.
					for (MSArtefact accessibleArtefact : accessibleArtefacts) {
						if (accessibleArtefact instanceof MSPackage) {
							accessiblePackages.add((MSPackage) accessibleArtefact);
						}
					}

					// Synchronize the composite to set packages
					getShell().getDisplay().syncExec(new Runnable() {

						@Override
						public void run() {
							getPackageInfoGroup().setExtensiblePackages(accessiblePackages);
						}
					});
				}
			});
		} catch (InvocationTargetException ex) {
			// On failure the accessible artefact list keeps whatever value it had before.
			MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
		} catch (InterruptedException ex) {
			// Interruption is ignored
		}
	}

}
