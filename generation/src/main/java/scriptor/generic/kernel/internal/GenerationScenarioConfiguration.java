/*
 * Turns a launch configuration into a scenario generation. `getScenario` finds the scenario by
 * name, and by meta-object when one is stored. `checkCanEvaluate` adds the check that it exists.
 * `createLaunchable` copies the configuration's attributes and the `Scriptor` properties onto a
 * new `GenerationByScenarioImpl`. `CoreException`s from reading attributes become
 * `EvaluationException`s.
 */
package scriptor.generic.kernel.internal;

import com.mia.resource.MiaResource;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import scriptor.generic.Scriptor;
import scriptor.generic.SystemLineSeparator;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;

/**
 * A launch configuration that runs a scenario of a package on a model.
 */
public class GenerationScenarioConfiguration extends AbstractGenerationConfiguration {

	public GenerationScenarioConfiguration(final ILaunchConfiguration configuration, final Scriptor scriptor) {
		super(configuration, scriptor);
	}

	/**
	 * @return the scenario of the configuration in its package, <code>null</code> when there is none
	 *         of that name (and meta-object, when the configuration names one).
	 */
	public Scenario getScenario() throws CoreException {
		Package pkg = getPackage();
		String name = getString(SCENARIO_NAME);
		String metaObject = getString(SCENARIO_META_OBJECT);
		if (pkg != null) {
			for (Scenario scenario : pkg.getScenarios()) {
				// A null stored name matches nothing, and a null meta-object matches any. The
				// first match in package order wins, so scenarios sharing a name on different
				// meta-objects need the meta-object attribute.
				if (scenario.getName().equals(name) && (metaObject == null || metaObject.equals(scenario.getBasicElement().getMetaObject()))) {
					return scenario;
				}
			}
		}
		return null;
	}

	/**
	 * Checks too that the scenario is in the package.
	 */
	@Override
	public void checkCanEvaluate() throws EvaluationException, CoreException {
		// The inherited checks run first, so the scenario lookup assumes they passed.
		super.checkCanEvaluate();
		if (getScenario() == null) {
			throw new EvaluationException("The scenario " + getString(SCENARIO_NAME) + " is not in the package " //$NON-NLS-1$ //$NON-NLS-2$
					+ getString(PACKAGE_NAME));
		}
	}

	/**
	 * @return the scenario on the model, with the options of the configuration.
	 */
	@Override
	public ILaunchable createLaunchable(final MiaResource model) throws EvaluationException {
		try {
			// After this check `getScenario` below returns non-null; it looks the scenario up a
			// second time.
			checkCanEvaluate();
			GenerationByScenarioImpl result = new GenerationByScenarioImpl(getScenario(), model);
			result.setGenerationDirectory(getTargetGenerationDirectory());
			result.setGenerateTraces(getBoolean(GENERATE_TRACES, false));
			// Defaults to false here, overriding the generation's own default of true.
			result.setApplyOnSubElements(getBoolean(APPLY_TO_SUBTYPES, false));
			result.setEmptyGenerationDirectory(getBoolean(EMPTY_GENERATION_DIRECTORY, false));
			result.setOverwriteFilesOnlyWhenModified(getBoolean(OVERWRITE_ONLY_WHEN_MODIFIED, false));
			if (getString(LINE_SEPARATOR) != null) {
				// `valueOf` needs the stored text to name a constant exactly. Otherwise its
				// `IllegalArgumentException` leaves this method as is, since only `CoreException`
				// is wrapped.
				result.setLineSeparator(SystemLineSeparator.valueOf(getString(LINE_SEPARATOR)));
			}
			result.setGenerateAllFilesBeforeWriting(getBoolean(GENERATE_BEFORE_WRITING, false));
			result.setExportUsedScripts(getBoolean(EXPORT_USED_SCRIPTS, false));
			result.setExportUnusedScripts(getBoolean(EXPORT_UNUSED_SCRIPTS, false));
			String unused = getString(UNUSED_SCRIPTS_EXPORT_LOCATION);
			if (unused != null) {
				result.setUnusedScriptsFile(new File(unused));
			}
			// These four options come from the global `Scriptor` properties, not from the launch
			// configuration.
			result.setWatchDeletedTags(getScriptor().getProperties().getWatchDeletedTags());
			result.setClearContextBefore(getScriptor().getProperties().getClearContextBeforeGenerating());
			result.setClearContextAfter(getScriptor().getProperties().getClearContextAfterGenerating());
			result.setGenerateMetrics(getScriptor().getProperties().getGenerateMetrics());
			return result;
		} catch (CoreException e) {
			throw new EvaluationException(e.getMessage(), e);
		}
	}
}
