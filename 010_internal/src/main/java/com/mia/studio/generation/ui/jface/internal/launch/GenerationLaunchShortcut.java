/*
 * Connects the workbench run and debug shortcuts to launch configurations of the type
 * "com.mia.studio.generation.core.launch". For a selection or an editor, launch first collects the
 * existing configurations that GenerationLaunchUtils.isApplicableTo accepts. It launches a single
 * match directly, asks the user to pick when there are several, and otherwise builds a new
 * configuration through newLaunch. newLaunch tries, in order, an MSPackage, a scriptor Package, an
 * EMF Resource or EObject, a workspace IResource, and finally the first element of a workbench
 * part's selection, stopping at the first attempt that produces a status. Every path that actually
 * runs something ends in launchOne, which either builds and launches under a progress dialog or
 * opens the launch configuration dialog.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Scenario;

/**
 * This class provides a factory API to retrieve launch configurations on
 * editors and selections. It also provides a complete launch method with help
 * of all the above operations.
 * 
 */
public class GenerationLaunchShortcut implements ILaunchShortcut2 {
    /**
     * Default constructor for GenerationLaunchShortcut.
     * 
     */
    public GenerationLaunchShortcut() {
        super();
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchConfigurations(org.eclipse.jface.viewers.ISelection)
     */
    public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
        // A HashSet drops duplicate configurations, so the order of the returned array is not the
        // launch manager's order.
        Collection<ILaunchConfiguration> configs = new HashSet<ILaunchConfiguration>();

        // The selection is used as an IStructuredSelection, and only its first element is matched.
        // An empty selection gives a null element and therefore an empty array.
        Object object = ((IStructuredSelection) selection).getFirstElement();
        if (object != null) {
            ILaunchManager manager = DebugPlugin.getDefault()
                    .getLaunchManager();
            // Only configurations of the generation launch type are considered; the same type id
            // is used when new configurations are created in launchWithModelURI and
            // launchWithPackage.
            ILaunchConfigurationType launchType = manager
                    .getLaunchConfigurationType("com.mia.studio.generation.core.launch");
            try {
                ILaunchConfiguration[] genConfigs = manager
                        .getLaunchConfigurations(launchType);
                for (ILaunchConfiguration launchConfig : genConfigs) {
                    if (GenerationLaunchUtils.isApplicableTo(launchConfig,
                            object)) {
                        configs.add(launchConfig);
                    }
                }
            } catch (CoreException e) {
                // On a CoreException the error is logged and whatever was collected is still
                // returned, so an empty result sends launch down the new-configuration branch.
                MiaStudioLogger.logError(e, GenerationUiJfacePlugin
                        .getDefault());
            }
        }
        // The array is sized exactly, so toArray fills it in place rather than allocating another.
        ILaunchConfiguration[] result = new ILaunchConfiguration[configs.size()];
        configs.toArray(result);
        return result;
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchConfigurations(org.eclipse.ui.IEditorPart)
     */
    public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorpart) {
        // Same matching as the selection variant, but against the editor part itself; there is no
        // null check on the part.
        Collection<ILaunchConfiguration> configs = new HashSet<ILaunchConfiguration>();

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType launchType = manager
                .getLaunchConfigurationType("com.mia.studio.generation.core.launch");

        try {
            ILaunchConfiguration[] genConfigs = manager
                    .getLaunchConfigurations(launchType);
            for (ILaunchConfiguration launchConfig : genConfigs) {
                if (GenerationLaunchUtils.isApplicableTo(launchConfig,
                        editorpart)) {
                    configs.add(launchConfig);
                }
            }
        } catch (CoreException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
        }

        ILaunchConfiguration[] result = new ILaunchConfiguration[configs.size()];
        configs.toArray(result);
        return result;
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchableResource(org.eclipse.jface.viewers.ISelection)
     */
    public IResource getLaunchableResource(ISelection selection) {
        return ViewUtils.getResourceFromSelection(selection);
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchableResource(org.eclipse.ui.IEditorPart)
     */
    public IResource getLaunchableResource(IEditorPart editorpart) {
        // Stays null when the editor input is none of the three handled kinds, so callers must
        // accept a null resource.
        IResource resource = null;
        IEditorInput input = editorpart.getEditorInput();
        if (input instanceof IFileEditorInput) {
            resource = ((IFileEditorInput) input).getFile();
        } else if (input instanceof IPathEditorInput) {
            // Path-based inputs are mapped back to a workspace file, and package editor inputs are
            // resolved through their artefact.
            resource = IFileUtils
                    .getWorkspaceFileFromPath(((IPathEditorInput) input)
                            .getPath());
        } else if (input instanceof IPackageEditorInput) {
            resource = IArtefactUtils.INSTANCE
                    .getWorkspaceFile(((IPackageEditorInput) input)
                            .getArtefact());
        }
        return resource;
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#launch(org.eclipse.jface.viewers.ISelection,
     *      java.lang.String)
     */
    public void launch(ISelection selection, String mode) {
        // The number of applicable configurations picks the branch: with one it runs directly,
        // with two or more the chooser opens, and with none a new configuration is built from the
        // first selected element.
        ILaunchConfiguration[] configurations = getLaunchConfigurations(selection);
        if (configurations.length == 1) {
            launchOne(configurations[0], mode);
        } else if (configurations.length > 0) {
            launchOneFromMany(configurations, mode);
        } else {
            IStatus status = newLaunch(((IStructuredSelection) selection)
                    .getFirstElement(), mode);
            // newLaunch returns CANCEL for an element it cannot handle, which is not OK, so that
            // case is logged here as well as real errors.
            if (!status.isOK()) {
                MiaStudioLogger.logError(new CoreException(status),
                        GenerationUiJfacePlugin.getDefault());
            }
        }
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchShortcut2#launch(org.eclipse.ui.IEditorPart,
     *      java.lang.String)
     */
    public void launch(IEditorPart editor, String mode) {
        ILaunchConfiguration[] configurations = getLaunchConfigurations(editor);
        if (configurations.length == 1) {
            launchOne(configurations[0], mode);
        } else if (configurations.length > 0) {
            launchOneFromMany(configurations, mode);
        } else {
            // The editor part itself is passed, which lets newLaunch fall back on the part's
            // current selection.
            IStatus status = newLaunch(editor, mode);
            if (!status.isOK()) {
                MiaStudioLogger.logError(new CoreException(status),
                        GenerationUiJfacePlugin.getDefault());
            }
        }
    }

    /**
     * This method launches a launch configuration.
     * 
     * @param configuration
     *            the launch configuration to launch.
     * @param mode
     *            the launch mode : run or debug.
     */
    private static void launchOne(final ILaunchConfiguration configuration,
            String mode) {
        // A null message means the configuration can run as is; any message sends the user to the
        // configuration dialog to complete it instead.
        String message = GenerationLaunchUtils.canBeLaunched(configuration);
        if (message == null) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell());
            try {
                // run(true, true, ...) forks the work off the UI thread and allows cancelling. The
                // CoreException is wrapped because IRunnableWithProgress.run may only throw
                // InvocationTargetException or InterruptedException.
                dialog.run(true, true, new IRunnableWithProgress() {
                    /**
                     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                     */
                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException,
                            InterruptedException {
                        try {
                            DebugUITools.buildAndLaunch(configuration, mode,
                                    monitor);
                        } catch (CoreException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            } catch (InvocationTargetException e) {
                // The wrapped cause is logged, not the InvocationTargetException wrapper.
                MiaStudioLogger.logError(e.getTargetException(),
                        GenerationUiJfacePlugin.getDefault());
            } catch (InterruptedException e) {
                // A cancelled or interrupted launch is only logged as a warning.
                MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin
                        .getDefault());
            }
        } else {
            // The launch group follows the mode: exactly "debug" selects the debug group, and any
            // other mode string selects the run group.
            DebugUITools
                    .openLaunchConfigurationDialog(PlatformUI.getWorkbench()
                            .getDisplay().getActiveShell(), configuration,
                            "debug".equals(mode) ? "org.eclipse.debug.ui.launchGroup.debug"
                                    : "org.eclipse.debug.ui.launchGroup.run", null);
        }
    }

    /**
     * This method launches one launch configuration between many. A dialog is
     * opened to choose one.
     * 
     * @param configurations
     *            the launch configurations from which we choose one.
     * @param mode
     *            the launch mode : run or debug.
     */
    private static void launchOneFromMany(
            final ILaunchConfiguration[] configurations, String mode) {
        // Every entry gets the same generate icon, while labels come from LabelProvider's default
        // text for each configuration.
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
                PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                new LabelProvider() {
                    /**
                     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
                     */
                    @Override
                    public Image getImage(Object element) {
                        return GenerationImageUtils
                                .getImage("icons/full/eview16/generate.gif");
                    }
                });
        dialog.setAllowDuplicates(false);
        dialog.setBlockOnOpen(true);
        dialog.setElements(configurations);
        // The first configuration is preselected; launch only calls this method with at least two
        // configurations, so index 0 exists.
        dialog.setInitialElementSelections(Collections
                .singletonList(configurations[0]));
        dialog.setMessage(Messages.GenerationLaunchShortcut_SelectAConfiguration);
        dialog
                .setTitle(Messages.GenerationLaunchShortcut_ConfigurationChooserDialogTitle);
        // Cancelling the chooser launches nothing, and only the first chosen configuration is
        // launched.
        if (dialog.open() == Window.OK) {
            launchOne((ILaunchConfiguration) dialog.getFirstResult(), mode);
        }
    }

    /**
     * Tries a new launch with the element.<br>
     * If the element is adaptable to an uri, it tries a launch with this URI.<br>
     * If the element is a part of the workbench, it will check its selection,
     * and try again with it.
     * 
     * @param element
     *            the element to try a new launch on.
     * @param mode
     *            the launch mode : run or debug.
     * @return the status of the launch attempt.
     */
    private static IStatus newLaunch(Object element, String mode) {
        // A null status means no attempt has applied yet. Each later attempt runs only while it is
        // still null, so even a failing status from an earlier attempt ends the chain.
        IStatus status = null;

        MSPackage msPackage = IAdapterUtils.adapt(element,
                MSPackage.class);
        if (msPackage != null) {
            status = launchWithArtifact(msPackage, mode);
        }
        if (status == null) {
            scriptor.generic.kernel.Package pkg = IAdapterUtils
                    .adapt(element, scriptor.generic.kernel.Package.class);
            if (pkg != null) {
                status = launchWithPackage(pkg, mode);
            }
        }
        if (status == null) {
            // A Resource is preferred; failing that, an EObject's containing resource is used,
            // which is null for an object outside any resource.
            Resource resource = IAdapterUtils.adapt(element,
                    Resource.class);
            if (resource == null) {
                EObject object = IAdapterUtils.adapt(element,
                        EObject.class);
                if (object != null) {
                    resource = object.eResource();
                }
            }
            if (resource != null) {
                // getResourceURI returns null for a resource without a URI, and checkModelURI then
                // turns that into an ERROR status, which ends the chain.
                status = launchWithModelURI(getResourceURI(resource), mode);
            }
        }
        if (status == null) {
            IResource resource = IAdapterUtils.adapt(element,
                    IResource.class);
            if (resource != null) {
                // Workspace resources are launched by their platform URI.
                status = launchWithModelURI(IFileUtils.getPlatformURI(resource),
                        mode);
            }
        }
        // Only reached when nothing above applied and the element is a workbench part. It recurses
        // on the first element of the part's non-empty structured selection.
        if (status == null && element instanceof IWorkbenchPart) {
            ISelectionProvider provider = ((IWorkbenchPart) element).getSite()
                    .getSelectionProvider();
            if (provider != null
                    && provider.getSelection() instanceof IStructuredSelection
                    && !provider.getSelection().isEmpty()) {
                status = newLaunch(((IStructuredSelection) provider
                        .getSelection()).getFirstElement(), mode);
            }
        }

        if (status == null) {
            // The fallback uses CANCEL severity, with the element formatted into the message.
            status = new Status(IStatus.CANCEL,
                    "com.mia.studio.generation.ui.jface", MessageFormat.format(
                            Messages.GenerationLaunchShortcut_NotLaunchable,
                            element));
        }
        return status;
    }

    /**
     * This method returns the internal URI of the resource.
     * 
     * @param resource
     *            the resource for which we want it's URI.
     * @return the URI handled by the ModelManager (platform, file or external).
     */
    private static String getResourceURI(Resource resource) {
        String result = null;

        // Schemes the model manager handles are kept as they are, e.g.
        // "platform:/resource/p/m.xmi". Anything else, including a relative URI with no scheme
        // such as "models/m.xmi", is prefixed to give "modelcontainer:/models/m.xmi".
        URI uri = resource.getURI();
        if (uri != null) {
            if (Arrays.asList("modelcontainer", "platform", "file").contains(
                    uri.scheme())) {
                result = uri.toString();
            } else {
                result = new StringBuilder("modelcontainer:/").append(
                        uri.toString()).toString();
            }
        }

        return result;
    }

    /**
     * Launches the execution with the given model URI.
     * 
     * @param modelURI
     *            the URI of the model to execute.
     * @param mode
     *            the launch mode : run or debug
     * @return status to know if the launch was successful.
     */
    private static IStatus launchWithModelURI(String modelURI, String mode) {
        // checkModelURI only rejects a null URI, so any non-null string proceeds to create a
        // configuration.
        IStatus status = checkModelURI(modelURI);
        if (status.isOK()) {
            ILaunchManager manager = DebugPlugin.getDefault()
                    .getLaunchManager();
            ILaunchConfigurationType launchType = manager
                    .getLaunchConfigurationType("com.mia.studio.generation.core.launch");
            ILaunchConfigurationWorkingCopy launchConfig = null;

            String name = null;
            // The configuration name is the text after the last slash, e.g.
            // "platform:/resource/proj/model.xmi" gives "model.xmi". With no slash, or a slash
            // only at index 0, the name is "New Configuration".
            int lastSlash = modelURI.lastIndexOf('/');
            if (lastSlash > 0) {
                name = modelURI.substring(lastSlash + 1);
            } else {
                name = "New Configuration";
            }
            try {
                // A null container stores the configuration in the workspace metadata; the name
                // is made unique among existing configurations.
                launchConfig = launchType.newInstance(null,
                        manager.generateUniqueLaunchConfigurationNameFrom(name));
            } catch (CoreException e) {
                // The failure status is returned and launchConfig stays null, so nothing is saved
                // or launched.
                status = e.getStatus();
            }
            if (launchConfig != null) {
                try {
                    // The new configuration stores the model URI and the scriptor's current
                    // generation directory as its source directory.
                    launchConfig
                            .setAttribute(
                                    "modelManagerSelectedURI",
                                    modelURI);

                    launchConfig
                            .setAttribute(
                                    "sourceDirectory",
                                    IScriptorFactory.INSTANCE.getScriptor()
                                            .getProperties()
                                            .getGenerationDirectory());
                    // doSave persists the working copy, and launchOne may still open the dialog if
                    // the saved configuration is incomplete.
                    ILaunchConfiguration config = launchConfig.doSave();
                    launchOne(config, mode);
                } catch (CoreException e) {
                    // A failure here is only logged as a warning, and the OK status from
                    // checkModelURI is still returned.
                    MiaStudioLogger.logWarning(e.getMessage(),
                            GenerationUiJfacePlugin.getDefault());
                }
            }
        }
        return status;
    }

    /**
     * This method checks if an URI is good enough to try to do a launch with it
     * as parameter.
     * 
     * @param modelURI
     *            the URI to verify.
     * @return status to know if a launch is possible with the URI.
     */
    private static IStatus checkModelURI(String modelURI) {
        IStatus status = Status.OK_STATUS;

        // Only null is rejected, so the formatted message shows the null value.
        if (modelURI == null) {
            status = new Status(IStatus.ERROR,
                    "com.mia.studio.generation.ui.jface", MessageFormat
                            .format(
                                    Messages.GenerationLaunchShortcut_InavlidModelURI,
                                    modelURI));
        }

        return status;
    }

    /**
     * Launches an execution using an artifact.
     * 
     * @param msPackage
     *            the artifact which will server to start the execution.
     * @param mode
     *            the execution mode : run or debug
     * @return the status of the launch, OK if everything is alright.
     */
    public static IStatus launchWithArtifact(MSPackage msPackage, String mode) {
        IStatus status = Status.OK_STATUS;

        Project project = null;
        scriptor.generic.kernel.Package pkg = null;
        Scriptor scriptor = null;
        try {
            // The scriptor and the project loaded for the artefact come from the shared factory;
            // NULL_HANDLER is passed for project loading.
            scriptor = IScriptorFactory.INSTANCE.getScriptor();
            project = scriptor.getProjectManager().loadProject(msPackage,
                    ProjectLoadingHandler.NULL_HANDLER);
        } catch (CoreException e) {
            status = e.getStatus();
        }

        // When loading fails or finds no project, pkg also stays null, so the package error below
        // replaces this status. The caller then always sees "unable to find the package" in that
        // case.
        if (project == null) {
            status = new Status(IStatus.ERROR,
                    "com.mia.studio.generation.ui.jface", MessageFormat
                            .format(
                                    Messages.GenerationLaunchShortcut_UnableToFindProject,
                                    msPackage));
        } else {
            pkg = project.getPackage(msPackage);
        }

        if (pkg == null) {
            status = new Status(
                    IStatus.ERROR,
                    "com.mia.studio.generation.ui.jface",
                    MessageFormat
                            .format(
                                    Messages.GenerationLaunchShortcut_UnableToFindThePackage,
                                    msPackage));
        } else {
            // Once the package is found, the result is entirely that of launchWithPackage.
            status = launchWithPackage(pkg, mode);
        }
        return status;
    }

    /**
     * Launches an execution using a Package.
     * 
     * @param pkg
     *            the package which will server to start the execution.
     * @param mode
     *            the execution mode : run or debug
     * @return the status of the launch, OK if everything is alright.
     */
    public static IStatus launchWithPackage(
            scriptor.generic.kernel.Package pkg, String mode) {
        IStatus status = Status.OK_STATUS;

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType launchType = manager
                .getLaunchConfigurationType("com.mia.studio.generation.core.launch");
        ILaunchConfigurationWorkingCopy launchConfig = null;

        Scenario scenario = null;
        // The first public scenario in getScenarios order names the configuration; if there is
        // none, the package name is used.
        for (Scenario aScenario : pkg.getScenarios()) {
            if (aScenario.isPublic()) {
                scenario = aScenario;
                break;
            }
        }

        String bundleSymbolicName = pkg.getArtefact().getBundleSymbolicName();
        String namePrefix = null;
        if (scenario != null) {
            // E.g. bundle "org.example.gen" and scenario "main" give the prefix
            // "org.example.gen-main". String.valueOf turns a null bundle name into "null".
            namePrefix = new StringBuilder(String.valueOf(bundleSymbolicName)).append('-')
                    .append(scenario.getName()).toString();
        } else {
            namePrefix = new StringBuilder(String.valueOf(bundleSymbolicName)).append('-')
                    .append(pkg.getName()).toString();
        }
        try {
            // A null container stores the configuration in the workspace metadata, and the name is
            // made unique among existing configurations.
            launchConfig = launchType.newInstance(null,
                    manager.generateUniqueLaunchConfigurationNameFrom(namePrefix));
        } catch (CoreException e) {
            status = e.getStatus();
        }
        if (launchConfig != null) {
            try {
                // fillDefaults sets the attributes from the package's artefact. If it fails, its
                // status is kept, but the configuration is still saved and launched below.
                GenerationLaunchUtils
                        .fillDefaults(pkg.getArtefact(), launchConfig);
            } catch (CoreException e) {
                status = e.getStatus();
            }
        }

        if (launchConfig != null) {
            try {
                // Save and launch happen even after a fillDefaults failure; a failure here is
                // logged as a warning and does not change the returned status.
                ILaunchConfiguration config = launchConfig.doSave();
                launchOne(config, mode);
            } catch (CoreException e) {
                MiaStudioLogger.logWarning(e.getMessage(),
                        GenerationUiJfacePlugin.getDefault());
            }
        }
        return status;
    }
}
