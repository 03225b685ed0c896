package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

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
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchShortcut;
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

/**
 * The launch shortcut that creates a launch configuration.
 *
 */
public class TransformationLaunchShortcut implements ILaunchShortcut {
    /**
     * Gets all the launch configurations that are applicable to a selection.
     * @param selection
     *            The selection.
     * @return All the launch configurations applicable to the selection. Never
     * <code>null</code>.
     */
    public static ILaunchConfiguration[] getLaunchConfigurations(
            ISelection selection) {
        // A set drops a configuration that would otherwise be reported twice; the resulting array
        // order is therefore unspecified.
        final Collection<ILaunchConfiguration> configs = new HashSet<ILaunchConfiguration>();
        // The selection is assumed to be structured; only its first element is tested, and an
        // empty selection yields an empty array.
        final Object object = ((IStructuredSelection) selection)
                .getFirstElement();
        if (object != null) {
            final ILaunchManager manager = DebugPlugin.getDefault()
                    .getLaunchManager();
            final ILaunchConfigurationType launchType = manager
                    .getLaunchConfigurationType("com.mia.studio.transformation.core.launch"); //$NON-NLS-1$
            try {
                for (ILaunchConfiguration launchConfig : manager
                        .getLaunchConfigurations(launchType)) {
                    if (TransformationLaunchHelper.isApplicableTo(launchConfig,
                            object)) {
                        configs.add(launchConfig);
                    }
                }
            } catch (CoreException e) {
                MiaStudioLogger.logError(e, TransformationUiJfacePlugin
                        .getDefault());
            }
        }
        final ILaunchConfiguration[] result = new ILaunchConfiguration[configs.size()];
        configs.toArray(result);
        return result;
    }
    /**
     * Gets all the launch configurations that are applicable to the selected
     * editor.
     * @param editorPart
     *            The editor.
     * @return All the launch configurations applicable to the editor. Never
     *         <code>null</code>.
     */
    public static ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorPart) {
    	
        final Collection<ILaunchConfiguration> configs = new HashSet<ILaunchConfiguration>();        
        final ILaunchManager manager = DebugPlugin.getDefault()
                .getLaunchManager();
        final ILaunchConfigurationType launchType = manager
                .getLaunchConfigurationType("com.mia.studio.transformation.core.launch"); //$NON-NLS-1$
        try {
            for (ILaunchConfiguration launchConfig : manager
                    .getLaunchConfigurations(launchType)) {
                if (TransformationLaunchHelper.isApplicableTo(launchConfig, editorPart)) {
                    configs.add(launchConfig);
                }
            }
        } catch (CoreException e) {
            MiaStudioLogger.logError(e, TransformationUiJfacePlugin
                    .getDefault());
        }
        final ILaunchConfiguration[] result = new ILaunchConfiguration[configs
                .size()];
        configs.toArray(result);
        return result;
    }
    /**
     * Gets a resource associated with the current selection.
     * @param selection
     *            The selection.
     * @return The resource associated with the current selection.
     */
    public static IResource getLaunchableResource(ISelection selection) {
        return ViewUtils.getResourceFromSelection(selection);
    }
    /**
     * Gets the resource associated with the current editor.
     * @param editorPart
     *            The editor.
     * @return The resource associated with the current editor.
     */
    public static IResource getLaunchableResource(IEditorPart editorPart) {
        IResource resource = null;
        final IEditorInput input = editorPart.getEditorInput();
        // Editors whose input is neither a workspace file nor a path give null here.
        if (input instanceof IFileEditorInput) {
            resource = ((IFileEditorInput) input).getFile();
        } else if (input instanceof IPathEditorInput) {
            resource = IFileUtils.getWorkspaceFileFromPath(((IPathEditorInput) input)
                    .getPath());
        }
        return resource;
    }
    /**
     * {@inheritDoc}
     */
    public void launch(ISelection selection, String mode) {
        final ILaunchConfiguration[] configurations = getLaunchConfigurations(selection);
        // Exactly one match launches directly, several ask the user to choose, and none creates a
        // new configuration from the selected object.
        if (configurations.length == 1) {
            launchOne(configurations[0], mode);
        } else if (configurations.length > 0) {
            launchOneFromMany(configurations, mode);
        } else {
            final IStatus status = newLaunch(((IStructuredSelection) selection)
                    .getFirstElement(), mode);
            if (!status.isOK()) {
                MiaStudioLogger
                        .logError(new CoreException(status),
                                TransformationUiJfacePlugin.getDefault());
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    public void launch(IEditorPart editor, String mode) {
        final ILaunchConfiguration[] configurations = getLaunchConfigurations(editor);
        if (configurations.length == 1) {
            launchOne(configurations[0], mode);
        } else if (configurations.length > 0) {
            launchOneFromMany(configurations, mode);
        } else {
            final IStatus status = newLaunch(editor, mode);
            if (!status.isOK()) {
                MiaStudioLogger
                        .logError(new CoreException(status),
                                TransformationUiJfacePlugin.getDefault());
            }
        }
    }
    /**
     * Launches one configuration.
     * @param configuration
     *            A launch configuration.
     * @param mode
     *            A launch mode.
     */
    private static void launchOne(final ILaunchConfiguration configuration,
            final String mode) {
        // A configuration that is not launchable opens the launch dialog on it instead of running,
        // so the user can complete it; only the mode "debug" selects the debug group.
        if (TransformationLaunchHelper.isLaunchable(configuration).isOK()) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI
                    .getWorkbench().getDisplay().getActiveShell());
            try {
                // The launch runs in a forked, cancellable progress dialog; the CoreException is
                // wrapped because the runnable may only throw InvocationTargetException or
                // InterruptedException.
                dialog.run(true, true, new IRunnableWithProgress() {
                    /**
                     * {@inheritDoc}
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
                MiaStudioLogger.logError(e.getTargetException(),
                        TransformationUiJfacePlugin.getDefault());
            } catch (InterruptedException e) {
                MiaStudioLogger.logWarning(e,
                        TransformationUiJfacePlugin.getDefault());
            }
        } else {
            DebugUITools.openLaunchConfigurationDialog(PlatformUI.getWorkbench()
                    .getDisplay().getActiveShell(), configuration,
                    ("debug".equals(mode) ? IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP //$NON-NLS-1$
                            : IDebugUIConstants.ID_RUN_LAUNCH_GROUP), null);
        }
    }
    /**
     * The launch has been requested but multiple configurations exist.
     * So we ask the user for a selection among them.
     * @param configurations
     *            The available configurations
     * @param mode
     *            The launch mode.
     */
    private static void launchOneFromMany(
            ILaunchConfiguration[] configurations, String mode) {
        final ElementListSelectionDialog dialog = new ElementListSelectionDialog(
                PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                new LabelProvider() {
                    /**
                     * {@inheritDoc}
                     */
                    public Image getImage(Object element) {                        
                        return TransformationImageUtils.getImage(
                                "icons/full/eview16/scenario_evaluation.gif"); //$NON-NLS-1$
                    }
                });
        dialog.setAllowDuplicates(false);
        dialog.setBlockOnOpen(true);
        dialog.setElements(configurations);
        // The caller guarantees at least two entries, so index 0 exists; it is preselected so
        // pressing OK launches the first configuration.
        dialog.setInitialElementSelections(Collections
                .singletonList(configurations[0]));
        dialog
                .setMessage(Messages.TransformationLaunchShortcut_SelectAConfiguration);
        dialog
                .setTitle(Messages.TransformationLaunchShortcut_ConfigurationChooserDialogTitle);
        if (dialog.open() == Window.OK) {
            launchOne((ILaunchConfiguration) dialog.getFirstResult(), mode);
        }
    }
    /**
     * We launch a new configuration using a 'new launch'.
     * @param object
     *            The object to launch.
     * @param mode
     *            The launch mode.     
     */
    private static IStatus newLaunch(Object object, String mode) {
        // Null means no strategy has applied yet; each step below runs only while the status is
        // still null, in order scenario, editor selection, EMF resource, workspace resource.
        IStatus status = null;
        // First tries to adapt the object to a scenario
        final MSTransformationScenario scenario = IAdapterUtils
                .adapt(object, MSTransformationScenario.class);
        // Launches with the scenario if there is one
        if (scenario != null) {
            status = launchWithArtifact(scenario, mode);
        }
        // Then checks if the current editor can help
        if ((status == null) && (object instanceof IWorkbenchPart)) {
            final ISelectionProvider provider = ((IWorkbenchPart) object)
                    .getSite().getSelectionProvider();
            if ((provider != null)
                    && (provider.getSelection() instanceof IStructuredSelection)
                    && (!provider.getSelection().isEmpty())) {
                status = newLaunch(((IStructuredSelection) provider
                        .getSelection()).getFirstElement(), mode);
            }
        }
        // Then try to adapt the object to a resource
        if (status == null) {
            Resource resource = IAdapterUtils
                    .adapt(object, Resource.class);
            if (resource == null) {
                final EObject eObject = IAdapterUtils.adapt(object,
                        EObject.class);
                if (eObject != null) {
                    // An EObject not contained in a resource gives null here, leaving the
                    // workspace resource step to try.
                    resource = eObject.eResource();
                }
            }
            if (resource != null) {
                status = launchWithModelURI(getResourceURI(resource), mode);
            }
        }
        // Finally try to adapt the object to a file
        if (status == null) {
            IResource resource = IAdapterUtils.adapt(object,
                    IResource.class);
            if (resource != null) {
                status = launchWithModelURI(IFileUtils
                        .getPlatformURI(resource), mode);
            }
        }
        // Creates and returns default a status if none has been provided
        if (status == null) {
            status = new Status(IStatus.CANCEL,
                    "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                    MessageFormat
                            .format(
                                    Messages.TransformationLaunchShortcut_Shortcut_NotLaunchable,
                                    object));
        }
        return status;
    }
    /**
     * Gets the modelcontainer scheme representation of this resource URI.
     * @param resource
     *            The resource.
     * @return The modelcontainer scheme representation.
     */
    private static String getResourceURI(Resource resource) {
        String result = null;
        URI uri = resource.getURI();
        // A resource without a URI gives null, which checkModelURI then reports as an error
        // status.
        if (uri != null) {
            // If the scheme is modelcontainer or platform or file
            if (Arrays.asList("modelcontainer", "platform", "file").contains(uri //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    .scheme())) {
                result = uri.toString();
            }
            // This will try to guess the mcuri from the uri.
            else {
                result = "modelcontainer:/" + uri.toString(); //$NON-NLS-1$
            }
        }
        return result;
    }
    /**
     * Launches using a model mcuri (scheme modelcontainer).
     * @param modelURI
     *            The model mcuri (scheme modelcontainer).
     * @param mode
     *            The launch mode.
     * @return <code>IStatus.OK</code> if a new launch can berequested,
     *         <code>IStatus.ERROR</code>
     *         otherwise (case of bad parameters) with an error message
     *         understandable by use and <code>CoreException#getStatus()</code> in 
     *         other case.
     */
    private static IStatus launchWithModelURI(String modelURI, String mode) {
        IStatus status = checkModelURI(modelURI);
        if (status.isOK()) {
            final ILaunchManager manager = DebugPlugin.getDefault()
                    .getLaunchManager();
            final ILaunchConfigurationType launchType = manager
                    .getLaunchConfigurationType("com.mia.studio.transformation.core.launch"); //$NON-NLS-1$
            ILaunchConfigurationWorkingCopy launchConfig = null;

            // Chooses the name of the launchConfig
            String name = null;
            // The text after the last slash names the configuration, so "modelcontainer:/p/m.xmi"
            // gives "m.xmi"; a slash only at index 0 or none falls back to the default name.
            final int lastSlash = modelURI.lastIndexOf('/');
            if (lastSlash > 0) {
                name = modelURI.substring(lastSlash + 1);
            } else {
                name = "New Configuration"; //$NON-NLS-1$
            }
            // Creates the launch configuration working copy
            try {
                // A null container stores the configuration in the workspace metadata rather than
                // in a project file; the name is made unique among existing configurations.
                launchConfig = launchType.newInstance(null,
                        manager.generateUniqueLaunchConfigurationNameFrom(name));
            } catch (CoreException e) {
                status = e.getStatus();
            }            
            if (launchConfig != null) {
                try {
                    launchConfig.setAttribute("mia.transformation.modelURIMappings", //$NON-NLS-1$
                            Collections.singletonList(modelURI));
                    ILaunchConfiguration config = launchConfig.doSave();
                    launchOne(config, mode);
                } catch (CoreException e) {
					MiaStudioLogger.logWarning(e.getMessage(), TransformationUiJfacePlugin.getDefault());
                }
            }
        }
        return status;
    }
    /**
     * Checks the model mcuri validity.
     * @param modelURI The model mcuri to check.
     * @return <code>IStatus.OK</code> if the URI is valid; an error status
     * otherwise.
     */
    private static IStatus checkModelURI(String modelURI) {
        IStatus status = Status.OK_STATUS;

        if (modelURI == null) {
            status = new Status(IStatus.ERROR,
                    "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                    MessageFormat.format(
                            Messages.TransformationLaunchShortcut_InvalidModelURI,
                            modelURI));
        }
        return status;
    }
    /**
     * Launches using the given scenario.
     * @param scenario
     *            The scenario.
     * @param mode
     *            The launch mode.
     */
    public static IStatus launchWithArtifact(MSTransformationScenario scenario, String mode) {
        IStatus status = Status.OK_STATUS;
        final ILaunchManager manager = DebugPlugin.getDefault()
                .getLaunchManager();
        final ILaunchConfigurationType launchType = manager
                .getLaunchConfigurationType("com.mia.studio.transformation.core.launch"); //$NON-NLS-1$
        ILaunchConfigurationWorkingCopy launchConfig = null;

        // Chooses the name of the launchConfig
        final String bundleSymbolicName = scenario.getBundleSymbolicName();        
        // valueOf turns a null bundle name into the text "null", so a scenario "s" without a
        // bundle gives the name "null-s".
        final String namePrefix = new StringBuilder(String.valueOf(bundleSymbolicName)).append('-').append(scenario.getName()).toString();       
        try {
            launchConfig = launchType.newInstance(null,
                    manager.generateUniqueLaunchConfigurationNameFrom(namePrefix));
        } catch (CoreException e) {
            status = e.getStatus();
        }
        // Modifies the launch configuration working copy
        if (launchConfig != null) {            
            TransformationLaunchHelper.fillDefaults(scenario, launchConfig);
        }
        // A failed newInstance leaves the config null and returns its error status; once created,
        // a save failure is only logged and OK is returned.
        if (launchConfig != null) {
            try {
                final ILaunchConfiguration config = launchConfig.doSave();
                launchOne(config, mode);
            } catch (CoreException e) {
                MiaStudioLogger.logWarning(e.getMessage(), TransformationUiJfacePlugin.getDefault());
            }
        }
        return status;
    }    
}
