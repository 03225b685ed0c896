package scriptor.generic.kernel.internal;

/**
 * The attributes of the generation launch configurations, as their tabs write them, and the
 * family of the generation jobs.
 */
public interface IGenerationLaunchConstants {

	/** The family the generation jobs belong to. */
	Object FAMILY_SCENARIO_GENERATION = "com.mia.studio.generation.scenarioGeneration"; //$NON-NLS-1$

	/** The bundle symbolic name of the generation project. */
	String BUNDLE_SYMBOLIC_NAME = "bundleSymbolicName"; //$NON-NLS-1$

	/** The name of the package. */
	String PACKAGE_NAME = "packageName"; //$NON-NLS-1$

	/** The name of the scenario. */
	String SCENARIO_NAME = "scenarioName"; //$NON-NLS-1$

	/** The meta-object the scenario applies to. */
	String SCENARIO_META_OBJECT = "scenarioMetaObject"; //$NON-NLS-1$

	/** The name of the metamodel. */
	String METAMODEL = "metamodel"; //$NON-NLS-1$

	/** The URI of the model. */
	String MODEL = "model"; //$NON-NLS-1$

	/** The URI of the model chosen in the model manager. */
	String MODEL_MANAGER_SELECTED_URI = "modelManagerSelectedURI"; //$NON-NLS-1$

	/** The id of the model format. */
	String FORMAT = "format"; //$NON-NLS-1$

	/** Whether the model is reloaded before the generation. */
	String REFRESH_MODEL_BEFORE_GENERATION = "refreshModelBeforeGeneration"; //$NON-NLS-1$

	/** Whether the model may be reloaded before the generation. */
	String REFRESH_MODEL_BEFORE_GENERATION_ALLOWED = "refreshModelBeforeGenerationAllowed"; //$NON-NLS-1$

	/** Whether the files are shown instead of written. */
	String GENERATE_ON_SCREEN = "generateOnScreen"; //$NON-NLS-1$

	/** Whether traces are recorded. */
	String GENERATE_TRACES = "generateTraces"; //$NON-NLS-1$

	/** The directory the existing files are in. */
	String SOURCE_DIRECTORY = "sourceDirectory"; //$NON-NLS-1$

	/** The directory the files are written into. */
	String OUTPUT_DIRECTORY = "outputDirectory"; //$NON-NLS-1$

	/** Whether the source directory is the output one. */
	String OUTPUT_DIRECTORY_AS_SOURCE = "outputDirectoryAsSource"; //$NON-NLS-1$

	/** Whether the output directory is refreshed in the workspace after the generation. */
	String REFRESH_GENERATION_DIRECTORY = "refreshGenerationDirectory"; //$NON-NLS-1$

	/** Whether the output directory is emptied first. */
	String EMPTY_GENERATION_DIRECTORY = "emptyGenerationDirectory"; //$NON-NLS-1$

	/** The name of the line separator. */
	String LINE_SEPARATOR = "lineSeparator"; //$NON-NLS-1$

	/** Whether files are written only when their content changed. */
	String OVERWRITE_ONLY_WHEN_MODIFIED = "overwriteOnlyWhenModified"; //$NON-NLS-1$

	/** Whether every file is generated before any is written. */
	String GENERATE_BEFORE_WRITING = "generateBeforeWriting"; //$NON-NLS-1$

	/** Whether the scenario runs on the instances of the sub-types too. */
	String APPLY_TO_SUBTYPES = "applyToSubtypes"; //$NON-NLS-1$

	/** Whether the used scripts are listed. */
	String EXPORT_USED_SCRIPTS = "exportUsedScripts"; //$NON-NLS-1$

	/** Whether the unused scripts are listed. */
	String EXPORT_UNUSED_SCRIPTS = "exportUnusedScripts"; //$NON-NLS-1$

	/** The file listing the unused scripts. */
	String UNUSED_SCRIPTS_EXPORT_LOCATION = "unusedScriptsExportLocation"; //$NON-NLS-1$

	/** The id of the registered unit data; a configuration with one is a unit generation. */
	String GENERATION_UNIT_DATA_ID = "generationUnitDataID"; //$NON-NLS-1$
}
