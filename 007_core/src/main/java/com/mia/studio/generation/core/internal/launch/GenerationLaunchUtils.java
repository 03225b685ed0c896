package com.mia.studio.generation.core.internal.launch;

import com.mia.itmf.modelmanager.core.IModelManager;
import com.mia.itmf.modelmanager.core.IModelManagerFactory;
import com.mia.itmf.modelmanager.core.exception.ModelManagerException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.MiaResourceSet;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.ArtefactList;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.MiaStudioGenerationCorePlugin;
import com.mia.studio.generation.core.artefact.utils.IGenerationArtefactUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.core.internal.messages.Messages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.resource.Resource;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.internal.GenerationScenarioConfiguration;
import scriptor.generic.kernel.internal.GenerationUnitConfiguration;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicScenario;

/**
 *
 * Utilities to manage the MIA Studio generations.
 *
 */
public final class GenerationLaunchUtils {


	/**
	 * Default constructor
	 */
	private GenerationLaunchUtils() {
		super();
	}

	/**
	 *
	 * Fill defaults (generation scenario).
	 *
	 * @param msPackage
	 *            a {@link MSPackage}
	 * @param configuration
	 *            the {@link ILaunchConfigurationWorkingCopy} to fill
	 * @throws CoreException
	 */
	public static void fillDefaults(final MSPackage msPackage, final ILaunchConfigurationWorkingCopy configuration) throws CoreException {
		final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();

		// The bundle and package names written here are what configurationMatches later compares
		// against, so both must stay in sync with it.
		configuration.setAttribute("bundleSymbolicName", msPackage.getBundleSymbolicName()); //$NON-NLS-1$
		configuration.setAttribute("packageName", msPackage.getName()); //$NON-NLS-1$

		configuration.setAttribute("metamodel", msPackage.getMetamodelName()); //$NON-NLS-1$
		MetamodelDefinition metamodel = scriptor.getMetaModelRepository().getMetamodel(msPackage.getMetamodelName());

		try {
			// Any failure reading the metamodel's default factory, including a metamodel not found
			// in the repository, is only logged and leaves "format" unset.
			configuration.setAttribute("format", metamodel.getFactoryDefault().getName()); //$NON-NLS-1$
		} catch (Exception e) {
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
		}

		BasicPackage basicPackage = null;
		try {
			// A package that cannot be read is tolerated; the scenario attributes below are then
			// simply not filled.
			basicPackage = IGenerationArtefactUtils.INSTANCE.readPackage(msPackage);
		} catch (Exception e) {
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
		}

		// Only the first scenario of the package becomes the default; a package with no scenarios
		// leaves applicableType, scenarioName and scenarioMetaObject unset.
		if ((basicPackage != null) && !basicPackage.getBasicScenarios().isEmpty()) {
			// only the first one
			final BasicScenario scenario = basicPackage.getBasicScenarios().get(0);
			configuration.setAttribute("applicableType", scenario.getApplicableType()); //$NON-NLS-1$
			configuration.setAttribute("scenarioName", scenario.getName()); //$NON-NLS-1$
			configuration.setAttribute("scenarioMetaObject", scenario.getMetaObject()); //$NON-NLS-1$
		}

		configuration.setAttribute("generateTraces", scriptor.getProperties().getGenerateTrace()); //$NON-NLS-1$
		configuration.setAttribute("generateOnScreen", scriptor.getProperties().getGenerateOnScreen()); //$NON-NLS-1$
		// generateIntoFile is always the opposite of generateOnScreen, so exactly one output mode
		// is enabled by default.
		configuration.setAttribute("generateIntoFile", !scriptor.getProperties().getGenerateOnScreen()); //$NON-NLS-1$
		configuration.setAttribute("applyToSubtypes", false); //$NON-NLS-1$

		configuration.setAttribute("workspaceOnly", false); //$NON-NLS-1$
		// Scenario configurations store the generation directory under "sourceDirectory", while
		// unit configurations use "outputDirectory".
		configuration.setAttribute("sourceDirectory", scriptor.getProperties().getGenerationDirectory()); //$NON-NLS-1$
		configuration.setAttribute("outputDirectoryAsSource", true); //$NON-NLS-1$
		configuration.setAttribute("proposeDependencies", false); //$NON-NLS-1$

	}

	/**
	 * Fill defaults (generation unit).
	 *
	 * @param configuration
	 *            the {@link ILaunchConfigurationWorkingCopy} to fill
	 * @throws CoreException
	 */
	public static void fillDefaults(final ILaunchConfigurationWorkingCopy configuration) throws CoreException {
		final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();

		configuration.setAttribute("generateTraces", scriptor.getProperties().getGenerateTrace()); //$NON-NLS-1$
		configuration.setAttribute("generateOnScreen", scriptor.getProperties().getGenerateOnScreen()); //$NON-NLS-1$
		configuration.setAttribute("generateIntoFile", !scriptor.getProperties().getGenerateOnScreen()); //$NON-NLS-1$
		configuration.setAttribute("applyToSubtypes", false); //$NON-NLS-1$

		configuration.setAttribute("workspaceOnly", false); //$NON-NLS-1$
		configuration.setAttribute("outputDirectory", scriptor.getProperties().getGenerationDirectory()); //$NON-NLS-1$
		configuration.setAttribute("outputDirectoryAsSource", true); //$NON-NLS-1$
		configuration.setAttribute("proposeDependencies", false); //$NON-NLS-1$
	}

	/**
	 * Determine if this allows running on args.
	 *
	 * @param configuration
	 *            a launch configuration
	 * @param args
	 *            arguments
	 * @return if configuration can be run with args
	 * @throws CoreException
	 */
	public static boolean isApplicableTo(final ILaunchConfiguration configuration, final Object args) throws CoreException {

		// The model-manager URI takes precedence; the plain "model" attribute is only consulted
		// when it is empty.
		String model = configuration.getAttribute("modelManagerSelectedURI", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (model.length() == 0) {
			model = configuration.getAttribute("model", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Any argument adaptable to an EMF Resource is accepted without checking it against the
		// configuration.
		final Resource modelResource = IAdapterUtils.adapt(args, Resource.class);
		if (modelResource != null) {
			return true;
		}
		if (configurationMatches(configuration, args)) {
			return true;
		}
		final IFile iFile = IAdapterUtils.adapt(args, IFile.class);
		String modelPath = null;
		// When args is not a file, modelPath stays null and the comparison below fails, since
		// model is never null.
		if (iFile != null) {
			modelPath = IFileUtils.getPlatformURI(IAdapterUtils.adapt(args, IResource.class));
		}
		if (model.equals(modelPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Determine if configurations matches args.
	 *
	 * @param configuration
	 *            a launch configuration
	 * @param args
	 *            arguments
	 * @return if configuration can be run with args
	 */
	public static boolean configurationMatches(final ILaunchConfiguration configuration, final Object args) {
		boolean matches = false;

		MSPackage msPackage = IAdapterUtils.adapt(args, MSPackage.class);
		// Falls back to adapting the argument's IFile, so a selected package file matches as well
		// as the package itself.
		if (msPackage == null) {
			final IFile iFile = IAdapterUtils.adapt(args, IFile.class);
			if (iFile != null) {
				msPackage = IAdapterUtils.adapt(iFile, MSPackage.class);
			}
		}

		if (msPackage != null) {
			try {
				String bundle = configuration.getAttribute("bundleSymbolicName", (String) null); //$NON-NLS-1$
				String configTarget = configuration.getAttribute("packageName", (String) null); //$NON-NLS-1$
				// Both the bundle symbolic name and the package name must match; a missing
				// attribute yields null and therefore no match.
				matches = msPackage.getBundleSymbolicName().equals(bundle) && msPackage.getName().equals(configTarget);
			} catch (CoreException e) {
				MiaStudioLogger.logWarning(e, MiaStudioGenerationCorePlugin.getDefault());
			}
		}
		return matches;
	}

	/**
	 * Checks if the configuration to launch is correct and can actually be launched
	 *
	 * @param configuration
	 *            the launch configuration to check
	 * @return the {@link String} reason if the config cannot be launched, or null otherwise
	 */
	public static String canBeLaunched(final ILaunchConfiguration configuration) {

		String message = null;
		try {
			// The presence of a unit data ID decides between a generation unit and a generation
			// scenario, the same test used by isGenerationUnit.
			if (configuration.getAttribute("generationUnitDataID", (String) null) != null) { //$NON-NLS-1$
				new GenerationUnitConfiguration(configuration, IScriptorFactory.INSTANCE.getScriptor()).checkCanEvaluate();
			} else {
				new GenerationScenarioConfiguration(configuration, IScriptorFactory.INSTANCE.getScriptor()).checkCanEvaluate();
			}
		} catch (final EvaluationException e) {
			// An evaluation failure is reported as the returned message rather than thrown; a null
			// return means the configuration can be launched.
			message = e.getMessage();
		} catch (final CoreException e) {
			// Errors reading the configuration itself are not expected here and are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}

		return message;
	}

	/**
	 * Retrives a list of file stored in the history
	 *
	 * @param configuration
	 *            the launch configuration to use
	 * @param historyAttribute
	 *            name of the history list to use
	 *
	 * @return a List of File that represents the history
	 */
	public static List<File> getFileList(final ILaunchConfiguration configuration, final String historyAttribute) {
		List<File> result = null;
		try {
			final List<String> fileNames = configuration.getAttribute(historyAttribute, Collections.EMPTY_LIST);
			// UniqueEList drops duplicate files, and history entries whose file no longer exists
			// on disk are skipped.
			result = new UniqueEList<File>(fileNames.size());
			for (final String fileName : fileNames) {
				final File file = new File(fileName);
				if (file.exists()) {
					result.add(file);
				}
			}
		} catch (final CoreException e) {
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
		}
		if (result == null) {
			// On a read failure the caller receives an immutable empty list, never null.
			result = Collections.EMPTY_LIST;
		}
		return result;
	}

	/**
	 * Adds an element to a history
	 *
	 * @param configuration
	 *            the launch configuration to modify
	 * @param attribute
	 *            the history attribute to use
	 * @param element
	 *            the element to add
	 * @param numberOfElementsToKeep
	 *            the number of elements to keep in the history
	 */
	@SuppressWarnings("unchecked")
	public static void addToList(final ILaunchConfigurationWorkingCopy configuration, final String attribute, final String element, final int numberOfElementsToKeep) {
		try {
			// Copied into a mutable list because the stored attribute value may not be modifiable.
			final List<String> history = new ArrayList<>(configuration.getAttribute(attribute, Collections.EMPTY_LIST));
			final int alreadyExisting = history.indexOf(element);
			if (alreadyExisting > -1) {
				// Removing an existing occurrence first moves it to the front instead of
				// duplicating it.
				history.remove(alreadyExisting);
			}
			history.add(0, element);
			// Zero or a negative limit keeps the whole history; otherwise the oldest entries at
			// the tail are trimmed, e.g. size 6 with limit 4 removes indexes 5 and 4.
			if (numberOfElementsToKeep > 0) {
				for (int i = history.size(); i > numberOfElementsToKeep; i--) {
					history.remove(i - 1);
				}
			}
			configuration.setAttribute(attribute, history);
		} catch (final CoreException e) {
			DebugUtils.debug(MiaStudioGenerationCorePlugin.getDefault(), e.getMessage());
		}
	}

	/**
	 * Checks if the configuration leads to a generation unit
	 *
	 * @param configuration
	 *            the launch configuration to check
	 * @return true if the configuration references generation unit data
	 * @throws CoreException
	 */
	public static boolean isGenerationUnit(final ILaunchConfiguration configuration) throws CoreException {
		if (configuration.getAttribute("generationUnitDataID", (String) null) != null) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the package (or generation unit) associated with this launch configuration
	 *
	 * @param configuration
	 *            the launch configuration
	 * @return a {@link Package}
	 * @throws CoreException
	 */
	public static Package getPackage(final ILaunchConfiguration configuration) throws CoreException {
		Package pkg = null;
		if (GenerationLaunchUtils.isGenerationUnit(configuration)) {
			pkg = new GenerationUnitConfiguration(configuration, IScriptorFactory.INSTANCE.getScriptor()).getPackage();
		} else {
			pkg = new GenerationScenarioConfiguration(configuration, IScriptorFactory.INSTANCE.getScriptor()).getPackage();
		}
		return pkg;
	}

	/**
	 * Returns all the accessibles artefacts that can be used in a launch config given the symbolic name as refrence.
	 *
	 * @param referenceBundleSymbolicName
	 *            The reference bundle symbolic name
	 *
	 * @return an unmodifiable {@link List} of {@link MSPackage}
	 *
	 * @throws CoreException
	 */
	public static List<MSPackage> getLaunchableArtefacts(final String referenceBundleSymbolicName) throws CoreException {
		return getLaunchableArtefacts(referenceBundleSymbolicName, false);
	}

	/**
	 * Returns all the accessibles artefacts that can be used in a launch config.
	 *
	 * @param bundleSymbolicName
	 *            The symbolic name of the bundle to search in.
	 * @param includePluginDependencies
	 *            If true, the artefacts accessible from the bundle through its dependencies are included. Else, only the artefacts of the bundle itself are included.
	 *
	 * @return an unmodifiable {@link List} of {@link MSPackage}
	 *
	 * @throws CoreException
	 */
	public static List<MSPackage> getLaunchableArtefacts(final String bundleSymbolicName, final boolean includePluginDependencies) throws CoreException {

		final List<MSPackage> result = new ArtefactList<>();
		final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();

		if (includePluginDependencies) {
			// With dependencies, artefacts reachable from the bundle are searched; in both
			// branches only artefacts the scriptor reports as usable are kept.
			for (final MSPackage msp : ((IArtefactUtilsExtension) IArtefactUtils.INSTANCE).<MSPackage>computeAccessibleArtefacts(scriptor, bundleSymbolicName, IGenerationArtefactUtils.PACKAGE_FILTER,
			        new NullProgressMonitor())) {
				if (scriptor.canUseArtefact(msp).isOK()) {
					result.add(msp);
				}
			}
		} else {
			for (final MSPackage msp : ((IArtefactUtilsExtension) IArtefactUtils.INSTANCE).<MSPackage>findAllArtefacts(
			        scriptor,
			        false,
			        FilterFactory.ignoreDuplicates(FilterFactory.allOf(FilterFactory.symbolicName(bundleSymbolicName), IGenerationArtefactUtils.PACKAGE_FILTER)))) {
				if (scriptor.canUseArtefact(msp).isOK()) {
					result.add(msp);
				}
			}
		}

		return Collections.unmodifiableList(result);
	}

	/**
	 * @return all the symbolic names of bundles that provide {@link MSPackage} artefacts
	 */
	public static List<String> getLaunchableArtefactsSymbolicNames(final boolean inWorkspace) {
		final List<String> result = new UniqueEList<>();
		// UniqueEList keeps each bundle name once even when a bundle provides several packages.
		for (final MSArtefact artefact : IGenerationArtefactUtils.INSTANCE.findAllArtefactsWithoutRegisteredAuthoring(inWorkspace, IGenerationArtefactUtils.PACKAGE_FILTER)) {
			result.add(artefact.getBundleSymbolicName());
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Launch a generation given the stuff we have from the launch configuration
	 *
	 * @param scriptor
	 *            the {@link Scriptor}
	 * @param launch
	 *            the {@link ILaunch}
	 * @param waitTaskEnd
	 *            if we wait the task end
	 * @throws IOException
	 */
	public static void launchGeneration(final Scriptor scriptor, final ILaunch launch, final boolean waitTaskEnd) throws IOException, InterruptedException {
		final GenerationJob job = new GenerationJob(launch, scriptor, launch.getLaunchConfiguration().getName() + " Generation"); //$NON-NLS-1$

		// The job runs asynchronously; the caller only blocks when waitTaskEnd is true.
		job.schedule();
		if (waitTaskEnd) {
			job.join();
		}

	}

	/**
	 *
	 * Loads a model from the model manager.
	 *
	 * @param modelURI
	 *            the platform URI of the model
	 * @param metamodel
	 *            the metamodel definition of the model
	 * @param newModel
	 *            whether an already loaded model should be reverted to its last saved state
	 * @param monitor
	 *            a progress monitor
	 * @return the loaded model
	 * @throws CoreException
	 */
	public static MiaResource loadModelFromManager(final MiaResourceSet resourceSet, final URI modelURI, final MetamodelDefinition metamodel, final boolean newModel,
	        final IProgressMonitor monitor) throws CoreException {

		monitor.subTask(MessageFormat.format(Messages.GenerationJob_LoadingModel, modelURI));
		MiaResource model = null;
		final IModelManager modelManager;
		try {
			modelManager = IModelManagerFactory.DEFAULT.getOrCreateModelManager();
			Resource modelResource = modelManager.getLoadedResource(modelURI);
			if (modelResource == null) {
				// A model not yet held by the model manager is opened from its URI.
				modelResource = modelManager.open(modelURI);
			} else if (newModel) {
				// For an already loaded model, newModel reverts unsaved edits and drops the stale
				// copy from the resource set so it is re-added from the reverted resource.
				modelManager.undoChangesSinceLastSave(modelResource);
				final MiaResource oldModel = resourceSet.getModelByURI(modelResource.getURI());
				if (oldModel != null) {
					resourceSet.removeModel(oldModel);
				}
			}
			// Returns the existing model for this resource if the set already holds it, otherwise
			// wraps and adds it.
			model = resourceSet.getOrAddModelFromResource(modelResource, metamodel);


		} catch (final ModelManagerException e) {
			// Model manager and connector failures are both reported as an error CoreException
			// carrying the original cause.
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e)); //$NON-NLS-1$
		} catch (final ConnectorException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		return model;
	}

}
