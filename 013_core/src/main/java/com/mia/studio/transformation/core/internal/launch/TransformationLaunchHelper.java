/*
 * Static helpers for transformation launch configurations: listing launchable scenarios, writing
 * default settings, resolving the configured scenario, checking whether it can be evaluated, and
 * matching a configuration against a selected object. The attribute keys are string literals that
 * TransformationJob.getArtefact also uses, so changing a key here requires the same change there.
 */
package com.mia.studio.transformation.core.internal.launch;

import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.artefact.utils.TransformationFilterFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;
import com.mia.studio.transformation.internal.launch.ILaunchProperties;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.resource.Resource;

import scriptor.trans.Scriptor;

public final class TransformationLaunchHelper {

	private TransformationLaunchHelper() {

	}

	/**
	 * Returns the symbolic names of bundles that contain a scenario. UniqueEList drops repeats, so
	 * each bundle appears once, and the result is read-only.
	 */
	public static List<String> getLaunchableArtefactsSymbolicNames(
			boolean workspaceOnly) {

		final List<String> list = new UniqueEList<String>();

		// The filter only collects; returning false keeps nothing in the search result
		ITransformationArtefactUtils.INSTANCE
				.findAllArtefactsWithoutRegisteredAuthoring(workspaceOnly,
						new IArtefactFilter.Default() {

							public boolean accept(MSArtefact artefact) {
								if (TransformationFilterFactory.isScenario().accept(artefact))
									list.add(artefact.getBundleSymbolicName());
								return false;
							}

						});

		return Collections.unmodifiableList(list);
	}

	/**
	 * Collects the scenarios in the given bundle whose metamodel exists for this scriptor. The
	 * filter is built once and applied to each artefact the search visits, and duplicates are
	 * dropped.
	 */
	public static List<MSTransformationScenario> getLaunchableArtefacts(
			Scriptor scriptor, String bundleSymbolicName) throws CoreException {

		final IArtefactFilter filter = FilterFactory.allOf(new IArtefactFilter[] {
				FilterFactory.symbolicName(bundleSymbolicName),
				TransformationFilterFactory.isScenario(),
				TransformationFilterFactory.metamodelExists(scriptor) });

		final List<MSTransformationScenario> list = new UniqueEList<MSTransformationScenario>();

		ITransformationArtefactUtils.INSTANCE
				.findAllArtefacts(false, new IArtefactFilter.Default() {

					public boolean accept(MSArtefact artefact) {
						if (filter.accept(artefact))
							list.add((MSTransformationScenario) artefact);
						return false;
					}

				});

		return Collections.unmodifiableList(list);
	}

	/**
	 * A null scenario leaves the name and bundle untouched. Context clearing is turned on, trace
	 * and details are turned off, and each call assigns a new random trace ID.
	 */
	public static void fillDefaults(MSTransformationScenario scenario,
			ILaunchProperties configuration) throws CoreException {

		if (scenario != null) {
			configuration.setScenarioName(scenario.getName());
			configuration.setBundleSymbolicName(scenario
					.getBundleSymbolicName());
		}

		configuration
				.clearContextBeforeTransformation(true);
		configuration
				.setUseTrace(false);
		configuration
				.setUseTraceBySegments(false);
		configuration
				.setUseTraceByFilters(false);
		configuration
				.setShowDetails(false);
		configuration.setTraceID(UUID.randomUUID().toString());
	}

	/**
	 * Writes the same defaults as raw attributes on a working copy: clearContext true, all trace
	 * and details flags false, and a new random trace identifier.
	 */
	public static void fillDefaults(MSTransformationScenario scenario,
			ILaunchConfigurationWorkingCopy configuration) {

		if (scenario != null) {
			configuration.setAttribute(
					"mia.transformation.scenarioName", //$NON-NLS-1$
					scenario.getName());

			configuration.setAttribute(
					"mia.transformation.bundleSymbolicName", //$NON-NLS-1$
					scenario.getBundleSymbolicName());
		}

		configuration.setAttribute(
				"mia.transformation.clearContext", //$NON-NLS-1$
				true);

		configuration.setAttribute(
				"mia.transformation.useTrace", //$NON-NLS-1$
				false);

		configuration.setAttribute(
				"mia.transformation.useTrace.byFilters", //$NON-NLS-1$
				false);

		configuration.setAttribute(
				"mia.transformation.useTrace.bySegments", //$NON-NLS-1$
				false);

		configuration.setAttribute(
				"mia.transformation.showDetails", //$NON-NLS-1$
				false);

		configuration.setAttribute(
				"mia.transformation.traceIdentifier", UUID //$NON-NLS-1$
						.randomUUID().toString());

	}

	/**
	 * With no scenario, the scenario name and bundle attributes are left as they are.
	 */
	public static void fillDefaults(ILaunchConfigurationWorkingCopy configuration) {
		fillDefaults(null, configuration);
	}

	/**
	 * Returns null, rather than throwing, when either attribute is empty or no artefact is found.
	 */
	public static MSTransformationScenario getArtefact(
			ILaunchConfiguration config) throws CoreException {
		MSTransformationScenario scenario = null;
		String bundleSymbolicName = config.getAttribute(
				"mia.transformation.bundleSymbolicName", //$NON-NLS-1$
				(String) null);

		String artefactName = config.getAttribute(
				"mia.transformation.scenarioName", (String) null); //$NON-NLS-1$

		if (!Strings.isEmpty(bundleSymbolicName)
				&& !Strings.isEmpty(artefactName)) {
			scenario = (MSTransformationScenario) ITransformationArtefactUtils.INSTANCE
					.findArtefact(bundleSymbolicName, artefactName);
		}

		return scenario;
	}

	/**
	 * Builds a throwaway context with a scriptor from the factory only to run checkIsEvaluable.
	 * Any exception from building the context or from the check becomes an ERROR status carrying
	 * its message.
	 */
	public static IStatus isLaunchable(ILaunchConfiguration configuration) {
		IStatus result = Status.OK_STATUS;

		try {
			new EvaluationScenarioLaunchContext(IScriptorFactory.INSTANCE
					.getScriptor().getEvaluationManager(),
					ILaunchPropertiesFactory.INSTANCE
							.create(configuration), getArtefact(configuration))
					.checkIsEvaluable();

		} catch (Exception ex) {
			result = new Status(IStatus.ERROR,
					"com.mia.studio.transformation", ex.getMessage(), ex); //$NON-NLS-1$
		}

		return result;
	}

	public static boolean isApplicableTo(ILaunchConfiguration launchConfig,
			Object object) throws CoreException {

		// Any object that adapts to an EMF Resource counts as applicable, whatever the
		// configuration holds.
		Resource model = IAdapterUtils.adapt(object, Resource.class);

		if (model != null)
			return true;

		return configurationMatches(launchConfig, object);
	}

	/**
	 * Resolves a scenario either by adapting the object or by looking up the workspace artefact
	 * for an adapted file. A scenario matches only when both its bundle and its name equal the
	 * configured ones. A file that is not a scenario is instead compared against the configured
	 * model URIs.
	 */
	public static boolean configurationMatches(
			ILaunchConfiguration launchConfiguration, Object object)
			throws CoreException {
		boolean result = false;

		MSTransformationScenario scenario = IAdapterUtils
				.adapt(object, MSTransformationScenario.class);

		IFile file = null;

		if (scenario == null) {
			MSArtefact artifact = null;

			file = IAdapterUtils.adapt(object, IFile.class);

			if (file != null)
				artifact = IArtefactUtils.INSTANCE
						.getWorkspaceArtefact(
								IProjectUtils.getBundleSymbolicName(file
										.getProject()), file);
			// Artefacts that are not scenarios leave scenario null, so the file falls through to
			// the model URI check.
			if (artifact instanceof MSTransformationScenario)
				scenario = (MSTransformationScenario) artifact;
		}

		if (scenario != null) {
			ILaunchProperties properties = ILaunchPropertiesFactory.INSTANCE
					.create(launchConfiguration);
			String bundleSymbolicName = properties.getBundleSymbolicName();
			String name = properties.getScenarioName();

			result = scenario.getBundleSymbolicName().equals(
					bundleSymbolicName)
					&& scenario.getName().equals(name);

		} else if (file != null)
			result = configurationMatchesModel(launchConfiguration, file);

		return result;
	}

	/**
	 * Compares both the file's location URI and its platform URI with each configured model URI
	 * and stops at the first match. A file with no location URI, or an empty model list, gives
	 * false.
	 */
	private static boolean configurationMatchesModel(
			ILaunchConfiguration launchConfiguration, IFile file)
			throws CoreException {
		boolean result = false;
		URI uri = file.getLocationURI();

		if (uri == null)
			return result;

		String fileURI = uri.toString();
		String platformURI = IFileUtils.getPlatformURI(file);
		ILaunchProperties properties = ILaunchPropertiesFactory.INSTANCE
				.create(launchConfiguration);

		List<String> modelsURIs = properties.getModelURIs();

		for (String modelUri : modelsURIs) {
			if (fileURI.equals(modelUri)
					|| (platformURI != null && platformURI.equals(modelUri))) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Matches on the configuration type identifier; a CoreException while reading the type is
	 * logged, and the method returns false.
	 */
	public static boolean isTransformationLaunch(ILaunchConfiguration launchConfiguration){
		boolean result = false;
		
		try{
			result = "com.mia.studio.transformation.core.launch".equals(launchConfiguration.getType().getIdentifier()); //$NON-NLS-1$
		}catch(CoreException ex){
			MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
		}
		
		return result;
	}
}
