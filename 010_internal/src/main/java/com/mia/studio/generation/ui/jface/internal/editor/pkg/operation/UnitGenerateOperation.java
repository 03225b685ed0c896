package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.resource.MiaResource;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 * This operation searches for an existing launch configuration to apply. If no
 * launcher exists, it creates a new one and opens it in a modal dialog.
 * 
 */
public final class UnitGenerateOperation {
    /** Hidden */
    private UnitGenerateOperation() { }
    
    /**
     * This method searches for an existing launch configuration to apply. If no launcher exists, it creates a new one and opens it in a modal dialog.
     * 
     * @return The name of the regenerated element.
     * @throws ExecutionException If there is an error during the process
     */
    public static String regenerate(MOFAction action, EObject object) throws ExecutionException {
        // Stays null when an existing configuration is reused, and is set only when a new
        // configuration is created or found.
        String result = null;
        // Check the Mia-licenses of the application
        checkLicences();
        // The license check runs outside the try, so its ExecutionException reaches the caller
        // without being logged here.
        try {
            // Retrieve the model in which the object is stored
            MiaResource MiaModel = IScriptorFactory.INSTANCE.getScriptor().getMiaResourceSet().getModel(object);
            // Try to resolve the usable configuration
            ILaunchManager launchmgr = DebugPlugin.getDefault().getLaunchManager();
            // Only the last matching configuration is kept, so when several match, which one is
            // used depends on the launch manager's ordering.
            ILaunchConfiguration config = retrieveExactConfig(launchmgr, action, MiaModel, object);
            if (config == null) {
                // There is no usable launch configuration -> build a new one
                result = newGenerationUnitLaunch(action, MiaModel, Collections.singletonList(object));
            } else {
                // There is an usable launch configuration -> display the dialog applying this configuration
                result = config.getName();
                // The returned name is taken before the dialog opens; it names the configuration,
                // not a completed generation.
                openLaunchConfigDialog(config);
            }
        } catch (CoreException ex) {
            MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
            // The CoreException is logged before it is wrapped, so callers that swallow the
            // ExecutionException still leave a trace in the error log.
            throw new ExecutionException(ex.getMessage(), ex);
        }
        return result;
    }
    
    
    /**
     * This method searches for an existing launch configuration to apply. If no launcher exists, it creates a new one and opens it in a modal dialog.
     * 
     * @return The name of the regenerated element.
     * @throws ExecutionException If there is an error during the process
     */
    public static String launchGenerationUnit(PackageElement packageElement) throws ExecutionException {
        String result = null;
        // Check the Mia-licenses of the application
        checkLicences();
        try {
            List<ILaunchConfiguration> usableConfigs = new ArrayList<>();
            // Retrieve all usable launch configurations to apply
            ILaunchManager launchmgr = DebugPlugin.getDefault().getLaunchManager();
            // Scenarios are matched on their stored name and meta object; other elements are
            // matched through the registered generation unit data.
            if (packageElement instanceof Scenario) {
                retrieveUsableConfigsForScenario(packageElement, usableConfigs, launchmgr);
            } else {
                retrieveUsableconfigsForScript(packageElement, usableConfigs, launchmgr);
            }
            if (usableConfigs.isEmpty()) {
                // There are no usable launch configuration -> display a new launch configuration dialog
                result = newGenerationUnitLaunch(packageElement, null, Collections.emptyList());
            } else {
                // With exactly one match that configuration is reused and the result stays null;
                // with two or more, none is chosen and a fresh configuration is created instead.
                if (usableConfigs.size() == 1) {
                    // There is a single usable launch configuration -> apply it
                    ILaunchConfiguration config = usableConfigs.get(0);
                    // Display the dialog applying the related launch configuration
                    openLaunchConfigDialog(config);
                } else {
                    // There are multiple launch configurations -> display a new launch configuration dialog
                    result = newGenerationUnitLaunch(packageElement, null, Collections.emptyList());
                }
            }
        } catch (CoreException ex) {
            MiaStudioLogger.logError(ex, MiaStudioGenerationCorePlugin.getDefault());
            throw new ExecutionException(ex.getMessage(), ex);
        }
        return result; 
    }

    private static void retrieveUsableConfigsForScenario(PackageElement scenario, List<ILaunchConfiguration> usableConfigs, ILaunchManager launchmgr) throws CoreException {
        // Scenario configurations are searched among the plain launch configurations, where
        // newGenerationUnitLaunch saves scenarios.
        ILaunchConfigurationType type = launchmgr.getLaunchConfigurationType("com.mia.studio.generation.core.launch");
        for (ILaunchConfiguration cfg: launchmgr.getLaunchConfigurations(type)) {
            // Attributes read with an empty default never match a non-empty artefact name, so
            // configurations missing them are skipped.
            String cfgBundle = cfg.getAttribute("bundleSymbolicName", "");
            String cfgPackage = cfg.getAttribute("packageName", "");
            String cfgType = cfg.getAttribute("applicableType", "");
            String cfgScenario = cfg.getAttribute("scenarioName", "");
            String cfgScenarioMeta = cfg.getAttribute("scenarioMetaObject", "");
            if (cfgBundle.equals(scenario.getPackage().getArtefact().getBundleSymbolicName()) &&
                cfgPackage.equals(scenario.getPackage().getArtefact().getName()) &&
                cfgType.equals(scenario.getMetaObjectFacade().getMetaObjectUnambiguousName()) &&
                cfgScenario.equals(scenario.getName()) &&
                cfgScenarioMeta.equals(scenario.getMetaObjectFacade().getMetaObjectUnambiguousName())) 
            {
                usableConfigs.add(cfg);
            }
        } // End for each operation launch configuration

    }
    
    private static void retrieveUsableconfigsForScript(PackageElement packageElement, List<ILaunchConfiguration> usableConfigs, ILaunchManager launchmgr)
                throws CoreException {
        ILaunchConfigurationType type = launchmgr.getLaunchConfigurationType("com.mia.studio.generation.core.unitLaunch");
        for (ILaunchConfiguration cfg: launchmgr.getLaunchConfigurations(type)) {
            String cfgBundle = cfg.getAttribute("bundleSymbolicName", "");
            String cfgPackage = cfg.getAttribute("packageName", "");
            String cfgType = cfg.getAttribute("applicableType", "");
            String dataid = cfg.getAttribute("generationUnitDataID", "");
            // The data ID may be empty or unknown; unitData is tested for null before use, so such
            // configurations are skipped.
            IGenerationUnitData unitData = IGenerationUnitDataManager.INSTANCE.getData(dataid);
            if (cfgBundle.equals(packageElement.getPackage().getArtefact().getBundleSymbolicName()) &&
                cfgPackage.equals(packageElement.getPackage().getArtefact().getName()) &&
                cfgType.equals(packageElement.getMetaObjectFacade().getMetaObjectUnambiguousName()) && 
                unitData != null && unitData.getElements().contains(packageElement)) 
            {
                usableConfigs.add(cfg);                    
            }
        } // End for each operation launch configuration
    }
    
    /**
     * A configuration matches only if its unit data lists both the action and the object; a null
     * model accepts data for any model.
     */
    private static ILaunchConfiguration retrieveExactConfig(ILaunchManager launchmgr, MOFAction action, MiaResource MiaModel, EObject object)
                throws CoreException {
        ILaunchConfiguration result = null;
        // Retrieve all usable launch configurations to apply
        ILaunchConfigurationType type = launchmgr.getLaunchConfigurationType("com.mia.studio.generation.core.unitLaunch");
        for (ILaunchConfiguration cfg: launchmgr.getLaunchConfigurations(type)) {
            String cfgBundle = cfg.getAttribute("bundleSymbolicName", "");
            String cfgPackage = cfg.getAttribute("packageName", "");
            String cfgType = cfg.getAttribute("applicableType", "");
            String dataId = cfg.getAttribute("generationUnitDataID", "");
            IGenerationUnitData unitData = IGenerationUnitDataManager.INSTANCE.getData(dataId);
            if (cfgBundle.equals(action.getPackage().getArtefact().getBundleSymbolicName()) &&
                cfgPackage.equals(action.getPackage().getArtefact().getName()) &&
                cfgType.equals(action.getMetaObjectFacade().getMetaObjectUnambiguousName()) && 
                unitData != null && 
                unitData.getElements().contains(action) && 
                unitData.getObjects().contains(object) &&
                (MiaModel == null || MiaModel.equals(unitData.getModel()))) 
            {
                result = cfg;
            }
        }
        return result;
    }

    
    /**
     * This operation throws an execution exception if the actual license disables Mia-Generator usage
     * 
     * @throws ExecutionException The actual Mia-Licenses don't allow the Mia-Generator usage
     */
    private static void checkLicences() throws ExecutionException {
        // Ensure the required Mia-Licenses is activated
        if (!IScriptorFactory.INSTANCE.isLicenseArchitect() &&
            !IScriptorFactory.INSTANCE.isLicenseEnterprise()) {
            // Either the Architect or the Enterprise license is enough; this runs before any
            // launch configuration is read or created.
            throw new ExecutionException("The current Mia-Studio license does not allow to launch unit generation");
        }       
    }


    /**
     * This operation creates a new launch configuration on the selected action.
     * 
     * @param packageElement The selected action which is the base of the launch
     * @param model The command target model
     * @param eObjects The command target objects
     * @return The generated launch configuration name
     * @throws CoreException If an exception occurs during unit run
     */
    private static String newGenerationUnitLaunch(PackageElement packageElement, MiaResource model, List<EObject> eObjects)
            throws CoreException {
        ILaunchManager launchmgr = DebugPlugin.getDefault().getLaunchManager();

        // Determine the launch configuration to use.
        ILaunchConfigurationType type = null;
        // Scenarios get "bundle-name" under the launch type; other elements get "Unit
        // Launch-bundle-name" under the unit launch type.
        String runConfigName = null;
        // Build the launch name
        String bundleSymbolicName = packageElement.getPackage().getArtefact().getBundleSymbolicName(); 
        if (packageElement instanceof Scenario) {
            runConfigName = bundleSymbolicName + '-' + packageElement.getName();
            type = launchmgr.getLaunchConfigurationType("com.mia.studio.generation.core.launch");            
        } else {
            runConfigName = "Unit Launch" + '-' + bundleSymbolicName + '-' + packageElement.getName();
            type = launchmgr.getLaunchConfigurationType("com.mia.studio.generation.core.unitLaunch");
        }
        
        // Build the new launch configuration
        ILaunchConfigurationWorkingCopy newConfig = type.newInstance(null, launchmgr.generateLaunchConfigurationName(runConfigName));
        
        // Retrieve the configuration name
        String result = newConfig.getName();
        // Set the launch configuration description attributes
        newConfig.setAttribute("bundleSymbolicName", bundleSymbolicName);
        newConfig.setAttribute("packageName", packageElement.getPackage().getArtefact().getName());
        newConfig.setAttribute("applicableType", packageElement.getMetaObjectFacade().getMetaObjectUnambiguousName());
        // Traces and on-screen output are both on by default for every new configuration.
        newConfig.setAttribute("generateTraces", true);
        newConfig.setAttribute("generateOnScreen", true);
        if (packageElement instanceof Scenario) {
            newConfig.setAttribute("scenarioName", packageElement.getName());
            newConfig.setAttribute("scenarioMetaObject", packageElement.getMetaObjectFacade().getMetaObjectUnambiguousName());
        } else {
            // Register the generation unit data parameters
            String unitDataId = UUID.randomUUID().toString();
            newConfig.setAttribute("generationUnitDataID", unitDataId);
            IGenerationUnitDataManager.INSTANCE.register(unitDataId, Collections.singletonList(packageElement), eObjects, model);
            newConfig.setAttribute("generationUnitDataID", unitDataId);
        }
        // Save the created launch configuration into a .launch file.
        ILaunchConfiguration config = newConfig.doSave();
        
        // Open launch configuration dialog.
        openLaunchConfigDialog(config);
        return result;
    }
    
    /**
     * This method is used to open the launch dialog on a given launch configuration.
     * 
     * @param config The launch configuration on which apply the dialog.
     */
    private static void openLaunchConfigDialog(ILaunchConfiguration config) {
        // Requires Workbench instances to enable the main display context.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // syncExec runs the dialog on the UI thread and blocks the caller until the dialog closes,
        // so these operations can be called from other threads.
        workbench.getDisplay().syncExec(new Runnable() {
            public void run() {
                // This assumes there is an active workbench window; getActiveWorkbenchWindow
                // returns null when there is none.
                Shell shell = workbench.getActiveWorkbenchWindow().getShell();
                // Bring the workbench shell to the front before opening the dialog
                shell.forceActive();
                // The dialog opens in the Run launch group with no initial status.
                DebugUITools.openLaunchConfigurationDialog(shell, config, IDebugUIConstants.ID_RUN_LAUNCH_GROUP, null);
            }
        });
    }
    
}
