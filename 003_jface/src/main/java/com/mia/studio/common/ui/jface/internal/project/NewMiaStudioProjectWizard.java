package com.mia.studio.common.ui.jface.internal.project;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.IProjectUiUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Wizard to create MIA Studio projects.
 *
 */
public class NewMiaStudioProjectWizard extends Wizard implements INewWizard {

    /**
     * Page's name.
     */
    private static final String PAGE_NAME = "NewProjectCreationPage"; //$NON-NLS-1$


    /**
     * The workbench.
     */
    private IWorkbench theWorkbench;

    /** the new created project */
    protected IProject project;
    /** the name of the new created project */
    protected String projectName;
    /** the new created project location*/
    protected IPath projectLocation;

    /** The offer to add dependencies to modeling projects */
    protected NewMiaStudioProjectOptionsGroup optionsGroup;

    /**
     * {@inheritDoc}
     */
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        theWorkbench = workbench;
        setWindowTitle(Messages.NewMiaStudioProjectWizard_NewMiaStudioProject);
    }


    /**
     * Create and add the page to the wizard, it contains only the project name for the moment.
     * The validatePage method is overridden to ensure that the name of the new project is valid and
     * transmits the project, project name and project location to the wizard
     */
    @Override
	public void addPages() {
        final WizardNewProjectCreationPage newProjectPage = new WizardNewProjectCreationPage(PAGE_NAME) {
            @Override
			public void createControl(final Composite parent) {
                super.createControl(parent);
				// The options group is added only when at least one optional bundle is installed;
				// otherwise optionsGroup stays null and performFinish uses no optional
				// dependencies.
				if (NewMiaStudioProjectOperation.existsOptionalPlugins()) {
					optionsGroup = new NewMiaStudioProjectOptionsGroup((Composite) getControl());
				}
            }

			// Besides validating, this method copies the location, name and project into the
			// wizard, so canFinish and performFinish depend on it having run.
			@Override
			protected boolean validatePage() {
                // /!\ Ensure we read the name from the super class
                final String newProjectName = getProjectName();
                // A refused name leaves no project name, so Finish is disabled.
                projectName = null;
                boolean valid = super.validatePage();
                if (valid) {
                	// The name must contain a letter followed later by a letter or digit, so "a1"
                	// passes and "1a" or "a" fail.
                	valid = (newProjectName != null) && newProjectName.matches("(.*)[a-zA-Z](.*)[a-zA-Z0-9](.*)"); //$NON-NLS-1$
                    if (!valid) {
                        setMessage(Messages.NewMiaStudioProjectWizard_InvalidMiaProjectName);
                    }
                }
                if (valid) {
                    projectLocation = getLocationPath();
                    projectName = newProjectName;
                    if ((newProjectName != null) && (newProjectName.length() > 0)) {
                        project = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);
                    }
                    // A valid name of a project that already exists in the workspace still
                    // disables Finish.
                    valid = canFinish();
                }
                return valid;
            }
        };

        // projectName is null when the page is first built, so it starts with no initial name.
        newProjectPage.setInitialProjectName(projectName);
        newProjectPage.setTitle(Messages.NewMiaStudioProjectWizard_NewMiaStudioProject);
        newProjectPage.setDescription(Messages.NewMiaStudioProjectWizard_NewMiaStudioProjectDesc);
        newProjectPage.setImageDescriptor(IProjectUiUtils.getProjectWizardIconDescriptor());

        addPage(newProjectPage);
    }


    /** {@inheritDoc}  */
    @Override
	public boolean performFinish() {
    	//Options selected by the user, if the options group is displayed
    	boolean addGenerationUtilsDependency = false;
    	boolean addGenerationUMLUtilsDependency = false;
    	boolean addTransformationUtilsDependency = false;
    	boolean addTransformationUMLUtilsDependency = false;

    	// With no options group shown, all four dependencies stay false.
    	if (optionsGroup != null) {
    		addGenerationUtilsDependency = optionsGroup.getGenerationUtilsSelection();
    		addGenerationUMLUtilsDependency = optionsGroup.getGenerationUMLUtilsSelection();
    		addTransformationUtilsDependency = optionsGroup.getTransformationUtilsSelection();
    		addTransformationUMLUtilsDependency = optionsGroup.getTransformationUMLUtilsSelection();
    	}

        final WorkspaceModifyOperation operation =
            new NewMiaStudioProjectOperation(
            		projectLocation,
            		project,
            		addGenerationUtilsDependency,
            		addGenerationUMLUtilsDependency,
            		addTransformationUtilsDependency,
            		addTransformationUMLUtilsDependency);

        boolean success = true;

        try{
            // Runs without forking and cannot be cancelled, so the operation runs on the UI thread
            // while the wizard waits.
            getContainer().run(false, false, operation);
        }
        catch( final Exception e ) {
            // Any failure is only logged; returning false keeps the wizard open without showing a
            // message.
            MiaStudioLogger.logError(e, MiaCommonCorePlugin.getDefault());
            //We do not display anything to the user
            success = false;
        }
        if (success && (project != null) ) {

            // Revealing the new project is only attempted after success, and only in an active
            // part that accepts a selection.
            final IWorkbenchPage page = theWorkbench.getActiveWorkbenchWindow().getActivePage();
            final IWorkbenchPart activePart = page.getActivePart();

            if( activePart instanceof ISetSelectionTarget ){

                final ISelection targetSelection = new StructuredSelection(project);

                // Deferred to a later UI event so the reveal happens after the wizard has
                // finished.
                getShell().getDisplay().asyncExec(new Runnable(){

						@Override
						public void run() {
							((ISetSelectionTarget) activePart).selectReveal(targetSelection);
						}
						});
            }
        }

        return success;
    }


    /**
     * The finish button is activated if the project name is set and if the
     * project does not exist yet.
     *
     * @return <code>true</code> if the wizard can finished, <code>false</code> otherwise
     */
    public boolean canFinish(){
  	  	// Finish needs a non-empty name and a resolved project handle that does not yet exist in
  	  	// the workspace.
  	  	if ((null != projectName) && (projectName.length() > 0) && (project != null)) {
  	  		if (!project.exists()) {
  	  			return true;
  	  		}
        }
  	  	return false;
    }
}
