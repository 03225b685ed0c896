package com.mia.studio.generation.ui.jface.internal.wizard.page;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.AbstractGenerationArtefactInfoGroup;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * Common factorization of new Mia-Studio Artefact creation wizard page programmatic behavior.<br/>
 */
public abstract class AbstractNewMiaStudioGenerationArtefactWizardPage extends WizardNewFileCreationPage implements INewMiaStudioGenerationArtefactWizardPage {

  /** The default base for models names. */
  private static final String MODEL_BASE = "My"; //$NON-NLS-1$

  /** The abstract group that contains artefact information. */
  private AbstractGenerationArtefactInfoGroup artefactInfoGroup;

  /** The currently selected project. */
  private IProject currentProject;

  /** The currently selected metamodel. */
  private MetamodelDefinition currentMetamodel;

  /** The initial metamodel to select. */
  private MetamodelDefinition initialMetamodel;

  /** The initial name of the artefact. */
  private String initialName;

  /** The initial documentation of the artefact. */
  private String initialDocumentation;

  /** The flag used to indicate whether the initialization of the page is finished or not. <code>true</code> when finished. */
  private boolean initializationCompleted;
  
  private List<MSArtefact> accessibleArtefact;

  public List<MSArtefact> getAccessibleArtefacts() {
    return accessibleArtefact;
  }

  public void setAccessibleArtefacts(List<MSArtefact> artefacts) {
    this.accessibleArtefact = artefacts;
  }

  /**
   * The cache of targeted metamodels. All the projects containing at least on artefact has a targeted metamodel, which also the metamodel targeted by all
   * its artefacts. In this map the targeted metamodel of each project (if any) is cached so that the project does need to load all its artefacts to know what
   * is the targeted metamodel.
   */
  private final Map<IProject, String> existingTargetedMetamodels = new HashMap<IProject, String>();

  /** Used when a project has no targeted metamodel. */
  private static final String NO_METAMODEL = "NONE"; //$NON-NLS-1$

  /**
   * Gets the project bundle symbolic name.
   * 
   * @param miaProject
   *          The Mia-Studio project
   * @return its bundle symbolic name
   */
  protected static String getBundleSymbolicName(IProject miaProject) {
    // Returns null, after logging a warning, when the name cannot be read or is absent. Callers
    // get null rather than an exception.
    String bundleSymbolicName = null;
    try {
      bundleSymbolicName = IProjectUtils.getBundleSymbolicName(miaProject);
    } catch (CoreException exception) {
      MiaStudioLogger.logWarning(exception, GenerationUiJfacePlugin.getDefault());
    }
    if (bundleSymbolicName == null) {
      MiaStudioLogger.logWarning(MessageFormat.format(Messages.NewMiaStudioGenerationArtefactWizardPage_MissingBundleSymbolicName, miaProject.getName()), GenerationUiJfacePlugin.getDefault());
    }
    return bundleSymbolicName;
  }

  /**
   * Creates a new wizard page in selection mode.
   * 
   * @param pageId
   *          An id for the pag
   * @param selection
   *          The element that is currently selected
   */
  public AbstractNewMiaStudioGenerationArtefactWizardPage(String pageId, IStructuredSelection selection) {
    super(pageId, selection);

    // The flag is cleared before initialize() and before the selection is processed. Validation
    // triggered during construction therefore fails quietly.
    this.initializationCompleted = false;
    // Initializes the page as it should be
    initialize();

    if (selection != null && !selection.isEmpty()) {
      processInitialSelection(selection);
    }
  }

  /**
   * Initialize the page.
   */
  protected abstract void initialize();

  /**
   * Gets the future generated artefact default name.
   * 
   * @return The default model name
   */
  protected static String getDefaultName() {
    return MODEL_BASE;
  }

  private void processInitialSelection(IStructuredSelection selection) {
    Object resourceFromSelection = ViewUtils.getResourceFromSelection(selection);
    if (resourceFromSelection != null) {
      // We check whether the resource cannot be changed to a more relevant input resource
      IProject miaProject = ((IResource) resourceFromSelection).getProject();
      // Inside a Mia-Studio project the container defaults to the project's resources folder, not
      // the clicked resource. If that lookup fails, the clicked resource is kept.
      if (IProjectUtils.hasMiaStudioNature(miaProject)) {
        // The selection is in an Mia-Studio project, we select this project as target
        try {
          resourceFromSelection = IProjectUtils.getMiaStudioResourcesFolder(miaProject);
        } catch (CoreException exception) {
          // Logs the error and leave the resource as it is
          MiaStudioLogger.logWarning(exception, GenerationUiJfacePlugin.getDefault());
        }
      }

      // We simplify the selection
      if (((IResource) resourceFromSelection).getType() == IResource.FILE) {
        resourceFromSelection = ((IResource) resourceFromSelection).getParent();
      }
      // Only folders and projects are accepted as a container path. Any other resource leaves the
      // container unset.
      if (resourceFromSelection instanceof IFolder || resourceFromSelection instanceof IProject) {
        super.setContainerFullPath(((IResource) resourceFromSelection).getFullPath());
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void createControl(Composite parent) {
    // Creates the basic controls
    super.createControl(parent);

    // Sets the help context
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());
  }

  /**
   * Gets help context ID.
   * 
   * @return the help context ID
   */
  protected abstract String getHelpContextId();

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean validatePage() {
    // While initialization is not completed the page is invalid and no message is set. Every later
    // check runs only if all earlier ones passed, so only the first failing check's message is
    // shown.
    boolean valid = this.initializationCompleted;

    if (valid) {
      valid = super.validatePage();
    }

    if (valid) {
      valid = checkArtefactCreationIsAllowed();
    }

    // 1- We check that the root container is a project
    if (valid) {
      valid = checkRootContainerIsProject();
    }

    // 2- We check the file extension
    if (valid) {
      valid = checkFileExtension();
    }

    // 3- We check that the name is set
    if (valid) {
      valid = checkNameSet();
    }
    
    // 4- We check that the artefact name is unique
    if (valid) {
      valid = checkNameIsUnique();
    }

    // 5- We check that the metamodel is set
    if (valid) {
      valid = checkMetamodelSet();
    }

    // 6- We ensure that only one metamodel is used in the project
    if (valid) {
      valid = checkMetamodelIsUnique();
    }
    
    return valid;
  }

  private boolean checkMetamodelSet() {
    boolean valid = true;

    MetamodelDefinition metamodel = getMetamodel();
    if (metamodel == null) {
      setMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_MissingMetamodel);
      valid = false;
    }

    return valid;
  }

  /**
   * Checks that the Metamodel is unique in the selected Mia-Studio project.
   * 
   * @return <code>true</code> if the page is valid relatively to this test
   */
  private boolean checkMetamodelIsUnique() {
    boolean valid = true;

    MetamodelDefinition metamodel = getMetamodel();
    if (metamodel != null && currentProject != null) {
      // A null from the cache means the project has not been scanned yet. NO_METAMODEL means it
      // was scanned and no metamodel was found. Each project's artefacts are therefore loaded at
      // most once per page.
      String usedMetamodel = existingTargetedMetamodels.get(currentProject);
      if (usedMetamodel == null) {
        usedMetamodel = computeMetamodelUsedInProject();
      }

      // Checks whether the artefact has the right metamodel, if not this is an error
      if (usedMetamodel != null && !usedMetamodel.equals(metamodel.getName()) && !usedMetamodel.equals(NO_METAMODEL)) {
        setMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_MoreThanOneMetamodelInProject);
        valid = false;
      }
    }

    return valid;
  }

  /**
   * Computes the metamodel used in the current project, based on its first artefact.
   * 
   * @return The used metamodel if any, <code>null</code> else
   */
  private String computeMetamodelUsedInProject() {
    String usedMetamodel = null;

    // This may be null when the project has no bundle symbolic name. A warning has already been
    // logged in that case.
    String bundleSymbolicName = getBundleSymbolicName(currentProject);
    List<MSGenerationArtefact> projectArtefacts = IGenerationArtefactUtils.INSTANCE.getWorkspaceArtefacts(bundleSymbolicName);
    Iterator<MSGenerationArtefact> iterator = projectArtefacts.iterator();
    // Only the first artefact returned is read. All artefacts of a project are expected to share
    // one metamodel.
    if (iterator.hasNext()) {
      MSGenerationArtefact projectArtefact = iterator.next();
      usedMetamodel = projectArtefact.getMetamodelName();
      existingTargetedMetamodels.put(currentProject, usedMetamodel);
    }

    // An empty project and an artefact whose metamodel name is null are both cached as
    // NO_METAMODEL. Neither is scanned again.
    if (usedMetamodel == null) {
      existingTargetedMetamodels.put(currentProject, NO_METAMODEL);
    }

    return usedMetamodel;
  }
  
  /**
   * Checks that the name of the artefact is unique.
   * 
   * @return <code>true</code> if the page is valid relatively to this test
   */
  protected abstract boolean checkNameIsUnique();

  /**
   * Simply checks that the artefact name is set.
   * 
   * @return <code>true</code> if the page is valid relatively to this test
   */
  private boolean checkNameSet() {
    boolean valid = true;

    String packageName = getArtefactName();
    // Rejects an empty name and a name of whitespace only, as well as null.
    if (packageName == null || packageName.matches("\\s*")) { //$NON-NLS-1$
      setMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_MissingName);
      valid = false;
    }

    return valid;
  }

  /**
   * Checks that the name of the file was entered with the right extension.
   * 
   * @return <code>true</code> if the page is valid relatively to this test
   */
  protected abstract boolean checkFileExtension();

  /**
   * Checks that the selected container belongs to a Mia-Studio project.
   * 
   * @return <code>true</code> if the page is valid relatively to this test
   */
  private boolean checkRootContainerIsProject() {
    boolean valid = true;

    IPath containerFullPath = getContainerFullPath();
    IProject miaProject = IProjectUtils.getMiaStudioProject(containerFullPath);
    if (miaProject == null) {
      // This uses setErrorMessage, while the other checks use setMessage. A path outside a
      // Mia-Studio project is therefore shown as an error.
      setErrorMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_NotMiaProject);
      valid = false;
    }

    return valid;
  }

  /**
   * Gets the group that contains artefact information.
   * 
   * @return the artefact information group
   */
  public AbstractGenerationArtefactInfoGroup getArtefactInfoGroup() {
    return this.artefactInfoGroup;
  }

  /**
   * Defines the group that contains artefact information.
   * 
   * @param artefactGroup
   *          the artefact information group
   */
  public void setArtefactInfoGroup(AbstractGenerationArtefactInfoGroup artefactGroup) {
    this.artefactInfoGroup = artefactGroup;
  }

  /**
   * Gets the artefact name.
   * 
   * @return the artefact name, <code>null</code> if the group is not created yet
   */
  public String getArtefactName() {
    String result = null;

    if (this.artefactInfoGroup != null) {
      result = this.artefactInfoGroup.getArtefactName();
    }

    return result;
  }

  /**
   * Defines the artefact name.
   * 
   * @param artefactName
   *          the artefact name
   */
  public void setArtefactName(String artefactName) {
    // Until the group exists the value is kept, and createAdvancedControls passes it on to the
    // group. setMetamodel and setDocumentation below follow the same rule.
    if (this.artefactInfoGroup == null) {
      this.initialName = artefactName;
    } else {
      this.artefactInfoGroup.setArtefactName(artefactName);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMetamodel(MetamodelDefinition metamodel) {
    // Updates the combo viewer
    if (this.artefactInfoGroup == null) {
      this.initialMetamodel = metamodel;
    } else {
      this.artefactInfoGroup.setMetamodel(metamodel);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MetamodelDefinition getMetamodel() {
    MetamodelDefinition result = null;

    if (this.artefactInfoGroup != null) {
      result = this.artefactInfoGroup.getMetamodel();
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDocumentation() {
    String result = null;

    if (this.artefactInfoGroup != null) {
      result = this.artefactInfoGroup.getDocumentation();
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDocumentation(String documentation) {
    // Updates the text
    if (this.artefactInfoGroup == null) {
      this.initialDocumentation = documentation;
    } else {
      this.artefactInfoGroup.setDocumentation(documentation);
    }
  }

  /**
   * Populate the combo-box of available models.
   * 
   * @param whenFinished
   *          The task to run after tasks finished to have done
   */
  protected void loadMetamodels(final Runnable whenFinished) {
    boolean show = false;
    try {
      // Both flags are false, so the runnable is not forked and cannot be cancelled. The progress
      // dialog shows no cancel button.
      getContainer().run(show, show, new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          monitor.beginTask(Messages.NewMiaStudioGenerationArtefactWizardPage_Loading_Metamodels, IProgressMonitor.UNKNOWN);
          try {
            final List<MetamodelDefinition> metamodels = IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository().getMetamodels();

            // The combo is filled and whenFinished is run through asyncExec. This happens only
            // after the current display event has finished, never inside run itself.
            getShell().getDisplay().asyncExec(new Runnable() {
              @Override
              public void run() {
                artefactInfoGroup.setAvailableMetamodels(metamodels);
                whenFinished.run();
              }
            });
          } catch (Exception exception) {
            // Any failure while reading the repository is wrapped so that it arrives in the
            // InvocationTargetException handler below. That handler logs it and shows the access
            // error on the page.
            throw new InvocationTargetException(exception);
          } finally {
            monitor.done();
          }
        }
      });
    } catch (InvocationTargetException exception) {
      // On failure whenFinished is never scheduled. postInitialization is then not called and the
      // page stays uninitialized.
      MiaStudioLogger.logError(exception.getTargetException(), GenerationUiJfacePlugin.getDefault());
      setErrorMessage(Messages.NewMiaStudioGenerationArtefactWizardPage_MetamodelRepositoryAccessError);
    } catch (InterruptedException exception) {
      // Nothing to do
    }
  }

  /**
   * Initialize the group into create advanced controls.
   * 
   * @param parent
   *          The parent composite
   * @return the initialized group
   */
  protected abstract AbstractGenerationArtefactInfoGroup initializeArtefactGroup(Composite parent);

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createAdvancedControls(Composite parent) {
    // Fills the GUI with the model information group
    this.artefactInfoGroup = initializeArtefactGroup(parent);
    this.artefactInfoGroup.setText(Messages.NewMiaStudioGenerationArtefactWizardPage_InitializeContent);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    this.artefactInfoGroup.setLayoutData(gridData);

    // Applies values set before the group was created. Each is null if it was never set.
    this.artefactInfoGroup.setArtefactName(this.initialName);
    this.artefactInfoGroup.setMetamodel(this.initialMetamodel);
    this.artefactInfoGroup.setDocumentation(this.initialDocumentation);

    // We use a timer to ensure that the page will be correctly set, as the graphical bounds of the page may change because of the metamodels' Combo or the
    // selection of the associated validator that may change its size
    parent.getDisplay().timerExec(150, new Runnable() {
      @Override
      public void run() {
        loadMetamodels(new Runnable() {
          @Override
          public void run() {
            postInitialization();
          }
        });
      }
    });
  }

  /**
   * Pulls the last initialization pieces of data after the page finished to be created.
   */
  protected void postInitialization() {
    this.currentProject = IProjectUtils.getMiaStudioProject(getContainerFullPath());
    // selectedProjectChanged is only called when the container lies inside a Mia-Studio project.
    if (this.currentProject != null) {
      selectedProjectChanged(this.currentProject);
    }

    this.initializationCompleted = true;
  }

  /**
   * Each subclass of this page should be able to check all the status messages to ensure that no problems occurred.
   * 
   * @return the status result
   */
  protected IStatus validateLinkedResource() {
    return Status.OK_STATUS;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleEvent(Event event) {
    super.handleEvent(event);

    // Only text fields outside the artefact group trigger syncing, such as the file name and
    // container fields. Edits inside the group leave the file name alone.
    if (event.widget instanceof Text && ((Text) event.widget).getParent() != this.artefactInfoGroup) {
      synchronizeFileAndArtefactName();

      // We also update the creation group when necessary
      if (getControl() != null) {
        IPath path = getContainerFullPath();
        IProject newProject = IProjectUtils.getMiaStudioProject(path);
        if (newProject != null) {
          // Before initialization the new project is only recorded. postInitialization later calls
          // selectedProjectChanged once for whatever project is current.
          if (this.initializationCompleted && this.currentProject != newProject) {
            // The group should be updated to reflect the data use in the new selected project
            selectedProjectChanged(newProject);
          }
          this.currentProject = newProject;
        }
      }
    }
  }

  /**
   * Gets the currentMetamodel.
   * 
   * @return the currentMetamodel.
   */
  protected MetamodelDefinition getCurrentMetamodel() {
    return currentMetamodel;
  }

  /**
   * Defines the currentMetamodel.
   * 
   * @param metamdl
   *          the currentMetamodel.
   */
  protected void setCurrentMetamodel(MetamodelDefinition metamdl) {
    currentMetamodel = metamdl;
  }

  /**
   * Gets the currentProject.
   * 
   * @return the currentProject.
   */
  protected IProject getCurrentProject() {
    return this.currentProject;
  }

  /**
   * Called every time the user selects a new project, so that the composite can update the contents specific to that project.
   * 
   * @param newProject
   *          The new selected project
   */
  protected abstract void selectedProjectChanged(IProject newProject);

  /**
   * Called when the user chooses on an other metamodel. Revalidates the page and updates the wizard buttons.
   */
  protected void metamodelChanged() {
    // Revalidates the page, so a change of metamodel is checked against the project's cached
    // metamodel.
    setPageComplete(validatePage());
    getContainer().updateButtons();
  }

  /**
   * Gets the file of the artefact to create.
   * 
   * @return the artefact file, <code>null</code> if no valid file name or container is set
   */
  public IFile getArtefactFile() {
    IFile result = null;

    // Blank names and a bare extension are refused. With extension "xyz", the name ".xyz" yields
    // null.
    if (getFileName() != null && !getFileName().matches("\\s*") //$NON-NLS-1$
        && !getFileName().equalsIgnoreCase("." + getFileExtension()) && getContainerFullPath() != null) { //$NON-NLS-1$
      result = ResourcesPlugin.getWorkspace().getRoot().getFile(getContainerFullPath().append(getFileName()));
    }

    return result;
  }

  /**
   * Synchronizes the file name and the model's name.
   */
  protected void synchronizeFileAndArtefactName() {
    if (this.artefactInfoGroup != null) {
      String newModelName = ""; //$NON-NLS-1$
      if (getArtefactFile() != null) {
        // The artefact name is the file name without its extension. For example,
        // "/p/models/My.xyz" gives "My". Without a valid file the name is cleared to an empty
        // string.
        newModelName = getArtefactFile().getFullPath().removeFileExtension().lastSegment();
      }
      this.artefactInfoGroup.setArtefactName(newModelName);
    }
  }

  private boolean checkArtefactCreationIsAllowed() {
    // Creation is refused unless the edition reports it can edit scripts. A CoreException also
    // counts as refused.
    boolean result = false;

    try {
      result = IScriptorFactory.INSTANCE.getScriptor().getEdition().canEditScripts();
    } catch (CoreException exception) {
      MiaStudioLogger.logError(exception, GenerationUiJfacePlugin.getDefault());
    }

    if (!result) {
      setErrorMessage(Messages.AbstractNewMiaStudioGenerationArtefactWizardPage_CreationNotAllowedInThisEdition);
    }

    return result;
  }

  /**
   * Waits until this artefact wizard page is ready to use by the caller.
   * 
   * @param timeout
   *          Milliseconds to allow for the page to initialize completely
   * @throws InterruptedException
   *           if such an exception has been thrown while waiting for the initialization to occur
   * @throws IllegalArgumentException
   *           if the timeout is not positive
   */
  public void waitUntilInitialized(long timeout) throws InterruptedException {
    // Rejects a zero or negative timeout up front. Without this check the loop below would throw
    // at once with an elapsed time of 0.
    Assert.isLegal(timeout > 0, "The timeout should be strictly positive"); //$NON-NLS-1$
    long elapsed = 0;
    // The flag is polled every 250 ms, so the real wait rounds up to a multiple of 250. For
    // example, a timeout of 600 sleeps at 0, 250 and 500 and throws once elapsed reaches 750.
    long threshold = 250;

    // We wait the end of the selected project initialization to synchronize the content of the composite with the data of that project
    while (!this.initializationCompleted) {
      // If the process is still not finished after the timeout, we fail
      if (elapsed >= timeout) {
        throw new InterruptedException(MessageFormat.format("{0} has not been able to finish its initialization since {1} ms", getClass().getSimpleName(), //$NON-NLS-1$
            elapsed));
      }
      Thread.sleep(threshold);
      elapsed += threshold;
    }
  }

}
