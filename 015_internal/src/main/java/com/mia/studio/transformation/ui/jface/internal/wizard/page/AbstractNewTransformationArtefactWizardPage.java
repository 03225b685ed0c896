package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.widgets.TransformationArtefactInfoGroup;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

import scriptor.trans.io.model.BasicProjectUnit;

/**
 * This wizard provides a more convenient way to create a MIA Studio
 * transformation artefact.
 * <p>
 * <b>Note: this class is intended to be implemented internally (Thus it is
 * private)</b>
 * 
 *         <strong>EXPERIMENTAL</strong>. This class or interface has been added
 *         as part of a work in progress. There is a guarantee neither that
 *         this API will work nor that it will remain the same.
 *         </p>
 * 
 */
public abstract class AbstractNewTransformationArtefactWizardPage extends
		WizardNewFileCreationPage implements INewTransformationArtefactPage {
	/**
	 * The default base for the name of artefacts from this wizard
	 */
	private final static String MODEL_BASE = "My"; //$NON-NLS-1$

	/**
	 * The group that is used to display artefact information
	 */
	private TransformationArtefactInfoGroup artefactInfoGroup;

	/**
	 * The project in which the page is currently located
	 */
	private IProject currentProject;

	/**
	 * The managed model
	 */
	private BasicProjectUnit model;

	/**
	 * A flag indicating whether this page has initialized itself or not
	 */
	private boolean initializationCompleted = false;

	private List<MSArtefact> accessibleArtefact;

	public List<MSArtefact> getAccessibleArtefacts() {
		return accessibleArtefact;
	}

	public void setAccessibleArtefacts(List<MSArtefact> artefacts) {
		this.accessibleArtefact = artefacts;
	}

	/**
	 * Returns the bundle symbolic name of the specified project
	 * 
	 * @param miaProject
	 *            the project to consider
	 * @return the bundle symbolic name
	 */
	protected static String getBundleSymbolicName(IProject miaProject) {
		String bundleSymbolicName = null;
		try {
			bundleSymbolicName = IProjectUtils.getBundleSymbolicName(miaProject);
		} catch (CoreException e) {
			MiaStudioLogger
					.logWarning(e, TransformationUiJfacePlugin.getDefault());
		}
		// A null name is returned to callers after logging, whether the lookup failed or simply
		// found none.
		if (bundleSymbolicName == null) {
			MiaStudioLogger.logWarning(MessageFormat.format(
					Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_MissingSymbolicName,
					miaProject.getName()), TransformationUiJfacePlugin.getDefault());
		}
		return bundleSymbolicName;
	}

	/**
	 * Constructor for the AbstractNewTransformationArtefactWizardPage.
	 * <ul>
	 * <li>
	 * pageId: the identifier of the wizard page</li>
	 * <li>
	 * selection: the current object selection or <code>null</code> if none.</li>
	 * </ul>
	 */
	public AbstractNewTransformationArtefactWizardPage(String pageId,
			IStructuredSelection selection) {
		// The superclass constructor runs first, then initialize(), and only then the selection is
		// processed; subclasses' initialize() therefore runs before their own field initializers
		// and constructor bodies have executed.
		super(pageId, selection);
		this.initialize();
		if (selection != null && !selection.isEmpty()) {
			// An empty or null selection leaves the container path unset, so the user must pick a
			// folder before the page validates.
			processInitialSelection(selection);
		}
	}

	/**
	 * The default base for the name of artefacts from this wizard
	 * 
	 * @return the default base for the name of artefacts from this wizard
	 */
	protected static String getDefaultName() {
		return MODEL_BASE;
	}

	/**
	 * Process the current selection if triggered from workspace
	 * 
	 * @param selection
	 *            current selection
	 */
	private void processInitialSelection(IStructuredSelection selection) {
		Object selectedObj = ViewUtils.getResourceFromSelection(selection);
		if (selectedObj != null) {
			IProject miaProject = ((IResource) selectedObj).getProject();
			if (IProjectUtils.hasMiaStudioNature(miaProject)) {
				try {
					selectedObj = IProjectUtils
							.getMiaStudioResourcesFolder(miaProject);
				} catch (CoreException e) {
					MiaStudioLogger.logWarning(e,
							TransformationUiJfacePlugin.getDefault());
				}
			}
			// If the MIA Studio resources folder could not be obtained, selectedObj is still the
			// selected resource; a selected file is replaced by its parent so the container path
			// always names a folder or project.
			if (((IResource) selectedObj).getType() == IResource.FILE) {
				selectedObj = ((IResource) selectedObj).getParent();
			}
			// Only folders and projects become the container path; any other resource type leaves
			// the default container untouched.
			if (selectedObj instanceof IFolder
					|| selectedObj instanceof IProject) {
				super.setContainerFullPath(((IResource) selectedObj)
						.getFullPath());
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), getHelpContextId());
	}

	/**
	 * Returns the context ID used for help
	 * 
	 * @return the context ID used for help
	 */
	protected abstract String getHelpContextId();

	/***************************************************************************
	 * Creation helpers
	 **************************************************************************/

	/**
	 * Validates the page status
	 * 
	 * @return the page status
	 */
	@Override
	protected boolean validatePage() {
		// Until postInitialization() sets the flag, the page always reports invalid, so Finish
		// stays disabled while the advanced controls are still being built.
		boolean isValid = initializationCompleted;
		if (isValid) {
			// The checks run in order and stop at the first failure, so only that check's message
			// is shown; checkNameSet and checkNameIsUnique come last because the name is synced
			// from the file name.
			isValid = super.validatePage();
		}
		if (isValid) {
			isValid = checkArtefactCreationIsAllowed();
		}
		if (isValid) {
			isValid = checkRootContainerIsProject();
		}
		if (isValid) {
			isValid = checkFileExtension();
		}
		if (isValid) {
			isValid = checkNameSet();
		}
		if (isValid) {
			isValid = checkNameIsUnique();
		}
		return isValid;
	}

	/**
	 * Check that a name has been set
	 * 
	 * @return a flag indicating whether a name has been set
	 */
	private boolean checkNameSet() {
		boolean isValid = true;
		String artefactName = getArtefactName();
		// A name made only of whitespace, including the empty string, counts as missing.
		if (artefactName == null || artefactName.matches("\\s*")) { //$NON-NLS-1$
			setMessage(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_MissingName);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Check that the root container is indeed a project in the workspace (it
	 * should be a project)
	 * 
	 * @return a flag indicating whether the root resource is a project
	 */
	private boolean checkRootContainerIsProject() {
		boolean isValid = true;
		IPath containerFullPath = getContainerFullPath();
		IProject miaProject = IProjectUtils
				.getMiaStudioProject(containerFullPath);
		if (miaProject == null) {
			setErrorMessage(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_NotMiaProject);
			isValid = false;
		}
		return isValid;
	}

	public TransformationArtefactInfoGroup getArtefactInfoGroup() {
		return artefactInfoGroup;
	}

	public void setArtefactInfoGroup(TransformationArtefactInfoGroup artefactGroup) {
		this.artefactInfoGroup = artefactGroup;
	}

	/**
	 * Returns the name of the artefact
	 * 
	 * @return the name of the artefact
	 */
	public String getArtefactName() {
		String result = null;
		if (artefactInfoGroup != null) {
			result = artefactInfoGroup.getArtefactName();
		}
		return result;
	}

	/**
	 * Sets the name of the artefact
	 * 
	 * @param artefactName
	 *            the name of the artefact
	 */
	public void setArtefactName(String artefactName) {
		getModel().setName(artefactName);
		if (artefactInfoGroup != null) {
			artefactInfoGroup.setArtefactName(artefactName);
		}
	}

	/**
	 * Returns the documentation of the artefact
	 * 
	 * @return the documentation of the artefact
	 */
	public String getDocumentation() {
		String result = null;
		if (artefactInfoGroup != null) {
			result = artefactInfoGroup.getDocumentation();
		}
		return result;
	}

	/**
	 * Sets documentation of the artefact
	 * 
	 * @param documentation
	 *            the documentation of the artefact
	 */
	public void setDocumentation(String documentation) {
		getModel().setDocumentation(documentation);
		if (artefactInfoGroup != null) {
			artefactInfoGroup.setDocumentation(documentation);
		}
	}

	/**
	 * Adds the group displaying the artefact information and completes the
	 * initialization of the page
	 * 
	 * @param parent
	 *            the parent of the controls
	 */
	@Override
	protected void createAdvancedControls(Composite parent) {
		artefactInfoGroup = initializeArtefactGroup(parent);
		artefactInfoGroup.setText(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_InitializingContent);
		artefactInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// The group is filled from the model so that values set through setArtefactName or
		// setDocumentation before the controls existed are not lost.
		artefactInfoGroup.setArtefactName(getModel().getName());
		artefactInfoGroup.setDocumentation(getModel().getDocumentation());
		// This must stay the last step: it marks the page initialized, which unblocks validatePage
		// and waitUntilInitialized.
		postInitialization();
	}

	/**
	 * Performs some operations upon initialization. It must be called after
	 * createAdvancedControls(Composite) or after the page has been otherwise
	 * initialized.
	 */
	protected void postInitialization() {
		// store the currently selected project for further reference
		currentProject = IProjectUtils
				.getMiaStudioProject(getContainerFullPath());
		// A container outside any MIA Studio project leaves the accessible artefact list as it
		// was, so uniqueness checking may use stale or null data.
		if (currentProject != null) {
			selectedProjectChanged(currentProject);
		}
		initializationCompleted = true;
	}

	/**
	 * Performs any operation to validate the linked resource when we start the
	 * wizard. People can override this method to change the current status.
	 * 
	 * @return IStatus.OK if validation passes. The returned status are used by
	 *         the WizardNewFileCreationPage parent class to stop the wizard
	 *         creation.
	 */
	@Override
	protected IStatus validateLinkedResource() {
		return Status.OK_STATUS;
	}

	@Override
	public void handleEvent(Event event) {
		super.handleEvent(event);
		// manage the filename (since it will automatically override the
		// name through the super implementation)
		if (event.widget instanceof Text
				&& ((Text) event.widget).getParent() != artefactInfoGroup) {
			// synchronize the name with the filename, 1st option
			synchronizeFileAndArtefactName();
			// From here, There is only one possibility, the super method has
			// changed one of the following :
			// - The container
			// - The file name
			// - The advanced field if advanced field is switched
			if (getControl() != null) {
				// the super might not have finished his creation yet.
				// first check that the targeted resources are part of a MIA
				// project
				IPath path = this.getContainerFullPath();
				IProject newProject = IProjectUtils.getMiaStudioProject(path);
				if (newProject != null) {
					// Recomputing is skipped before initialization because postInitialization()
					// already does it once for the initial project; projects are compared by
					// reference.
					if (initializationCompleted
							&& this.currentProject != newProject) {
						// refresh the page when the selected project changes
						selectedProjectChanged(newProject);
					}
					// The current project is only updated when the new path resolves to a MIA
					// Studio project; otherwise the last valid one is kept.
					this.currentProject = newProject;
				}
			}
		}
	}

	/**
	 * The project that was at the origin of the current call
	 * 
	 * @return the current project
	 */
	protected IProject getCurrentProject() {
		return this.currentProject;
	}

	/**
	 * Performs any operation that might be appropriated on the page upon
	 * metamodel modification
	 */
	protected void metamodelChanged() {
		setPageComplete(validatePage());
		// Assumes the page is already added to a wizard container; getContainer() is null before
		// that.
		getContainer().updateButtons();
	}

	/**
	 * Returns the file
	 * 
	 * @return the {@link IFile} or <code>null</code> if the file is not yet
	 *         valid. The existence of the file in the workspace is not checked.
	 */
	public IFile getArtefactFile() {
		IFile result = null;
		// A blank file name, or one that is only the extension such as ".ext", yields null rather
		// than a file with an empty base name.
		if (getFileName() != null && !getFileName().matches("\\s*") //$NON-NLS-1$
				&& !getFileName().equalsIgnoreCase(
						'.' + getFileExtension()) && getContainerFullPath() != null) {
			result = ResourcesPlugin.getWorkspace().getRoot()
					.getFile(getContainerFullPath().append(getFileName()));
		}
		return result;
	}

	/**
	 * Synchronizes the file name and the artefact name
	 */
	protected void synchronizeFileAndArtefactName() {
		if (artefactInfoGroup != null) {
			String newArtefactName = ""; //$NON-NLS-1$
			if (getArtefactFile() != null) {
				// For a file name like "Model.ext" the artefact name becomes "Model"; when no
				// valid file exists the name is cleared to "".
				newArtefactName = getArtefactFile().getFullPath()
						.removeFileExtension().lastSegment();
			}
			artefactInfoGroup.setArtefactName(newArtefactName);
		}
	}

	/**
	 * Checks that the creation of the artefact is allowed by the current
	 * edition.
	 * 
	 * @return <code>true</code> if the artefact is allowed.
	 *         <code>false</code> otherwise.
	 */
	private boolean checkArtefactCreationIsAllowed() {
		// Starts false so that a CoreException from the scriptor is treated as creation not
		// allowed.
		boolean result = false;
		try {
			result = IScriptorFactory.INSTANCE.getScriptor().getEdition()
					.canEditRules();
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
		if (!result) {
			setErrorMessage(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_CreationNotAllowed);
		}
		return result;
	}

	/**
	 * Waits until this page is fully initialized or the timeout is reached. This
	 * method can be used from a non UI thread to wait for UI thread to consider
	 * the page as initialized.
	 * 
	 * @param timeout
	 *            the timeout expressed in ms
	 */
	public void waitUntilInitialized(long timeout) throws InterruptedException {
		Assert.isLegal(timeout > 0,
				"The timeout should be strictly positive"); //$NON-NLS-1$
		long spentTime = 0;
		// The wait is polled in 250 ms steps, so with a 1000 ms timeout the loop sleeps at most
		// four times and may overshoot the timeout by up to one step.
		long timePortion = 250; // one quarter of second
		// This field is not volatile, and waiting on the UI thread itself would block the very
		// initialization it waits for; call only from another thread.
		while (!initializationCompleted) {
			if (spentTime >= timeout) {
				// Reports the timeout as InterruptedException so callers handle it like a thread
				// interruption.
				throw new InterruptedException(MessageFormat.format(
						"{0} has not been able to finish its initialization since {1} ms", //$NON-NLS-1$
						this.getClass().getSimpleName(), spentTime));
			}
			Thread.sleep(timePortion);
			spentTime += timePortion;
		}
	}

	public BasicProjectUnit getModel() {
		// The model is created lazily, so setters called from the constructor's initialize()
		// already find a model.
		if (model == null) {
			model = createModel();
		}
		return model;
	}

	/**
	 * Creates the artefact group
	 * 
	 * @param parent
	 *            the parent of the group
	 * @return the artefact group
	 */
	protected TransformationArtefactInfoGroup initializeArtefactGroup(
			Composite parent) {
		TransformationArtefactInfoGroup infoGroup = new TransformationArtefactInfoGroup(
				parent, SWT.NONE) {

			@Override
			protected void artefactNameChanged(Event event) {
				// update the model
				AbstractNewTransformationArtefactWizardPage.this.getModel().setName(getArtefactName());
				// delegate event handling
				AbstractNewTransformationArtefactWizardPage.this.handleEvent(event);
			}

			@Override
			protected void documentationChanged(Event event) {
				// update the model
				AbstractNewTransformationArtefactWizardPage.this.getModel().setDocumentation(getDocumentation());
				// delegate event handling
				AbstractNewTransformationArtefactWizardPage.this.handleEvent(event);
			}
		};
		return infoGroup;
	}

	/**
	 * Checks that an artefact with the same name has not already been created
	 * 
	 * @return a flag indicating whether an artefact with the same name has not
	 *         already been created
	 */
	protected boolean checkNameIsUnique() {
		boolean isValid = true;
		String artefactName = getArtefactName();
		// A null accessible list, for example when the project has no bundle symbolic name, skips
		// the check and treats the name as unique.
		if (artefactName != null && !artefactName.matches("\\s*") //$NON-NLS-1$
				&& getAccessibleArtefacts() != null) {
			for (MSArtefact artefact : getAccessibleArtefacts()) {
				// Comparison is case-sensitive, unlike the file extension check.
				if (artefactName.equals(artefact.getName())) {
					setMessage(MessageFormat
							.format(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_duplicateArtefactName,
									artefactName));
					isValid = false;
					break;
				}
			}
		}
		return isValid;
	}

	/**
	 * Checks whether the filename contains the valid file extension or not
	 * 
	 * @return a flag indicating whether the file extension is valid or not
	 */
	protected boolean checkFileExtension() {
		// check the file extension
		boolean isValid = true;
		// For "Model.ext" the extension is "ext"; a file name without a dot gives null and fails
		// the check. Comparison ignores case.
		String extension = new Path(getFileName()).getFileExtension();
		String fileExtension = getFileExtension();
		if (extension == null || !extension.equalsIgnoreCase(fileExtension)) {
			setMessage(MessageFormat
					.format(Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_InvalidFileExtension,
							fileExtension));
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Reinitializes the page when the selected project changes
	 * 
	 * @param miaProject
	 *            the project which is selected
	 */
	protected void selectedProjectChanged(IProject miaProject) {
		// initialize bundle symbolic name
		String bundleSymbolicName = null;
		try {
			bundleSymbolicName = IProjectUtils.getBundleSymbolicName(miaProject);
		} catch (CoreException e) {
			MiaStudioLogger.logWarning(e, TransformationUiJfacePlugin.getDefault());
		}
		if (bundleSymbolicName == null) {
			MiaStudioLogger.logWarning(MessageFormat.format(
					Messages.AbstractNewMiaStudioTransformationArtefactWizardPage_MissingBundleSymbolicName,
					miaProject.getName()), TransformationUiJfacePlugin.getDefault());
			// update the list of accessible artefacts
			setAccessibleArtefacts(null);
		} else {
			recomputeAccessibleArtefacts(bundleSymbolicName);
		}
	}

	/**
	 * Recomputes the artefacts accessible from the bundle with the provided
	 * symbolic name
	 * 
	 * @param bundleSymbolicName
	 *            the symbolic name of the bundle to consider
	 */
	protected void recomputeAccessibleArtefacts(final String bundleSymbolicName) {
		try {
			// Runs in the UI thread (fork false) and cannot be cancelled, so the list is set
			// before this method returns and before the next validation.
			getContainer().run(false, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					List<MSArtefact> artefacts = IArtefactUtils.INSTANCE
							.computeAccessibleArtefacts(bundleSymbolicName,
									monitor);
					setAccessibleArtefacts(artefacts);
				}
			});
		} catch (InvocationTargetException ex) {
			// Errors from the computation are only logged; the previous accessible list then
			// remains in place.
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	/**
	 * Initializes this wizard
	 */
	protected abstract void initialize();

	/**
	 * Creates the initial model
	 * 
	 * @return the created model
	 */
	protected abstract BasicProjectUnit createModel();

}
