package scriptor.generic;

import com.mia.core.AbstractProperties;
import com.mia.gen.modules.Module;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The properties of the generation engine: the defaults of the launches, the texts of new package
 * elements and the options of the views. They are read from a properties file of the user
 * directory and written back by {@link #saveProperties()}; a property not in the file has its
 * default value.
 */
public class ScriptorProperties extends AbstractProperties {

	private static final String KEY_GENERATION_DIRECTORY = "generationDirectory"; //$NON-NLS-1$

	private static final String KEY_HAND_CODED_FRAGMENTS_DIRECTORY = "handCodedFragmentsDirectory"; //$NON-NLS-1$

	private static final String KEY_LINE_SEPARATOR = "lineSeparator"; //$NON-NLS-1$

	private static final String KEY_START_SEPARATOR = "startSeparator"; //$NON-NLS-1$

	private static final String KEY_END_SEPARATOR = "endSeparator"; //$NON-NLS-1$

	private static final String KEY_BEGIN_TAG_TEXT = "beginTagText"; //$NON-NLS-1$

	private static final String KEY_END_TAG_TEXT = "endTagText"; //$NON-NLS-1$

	private static final String KEY_SCRIPT_TEXT = "scriptText"; //$NON-NLS-1$

	private static final String KEY_MACRO_TEXT = "macroText"; //$NON-NLS-1$

	private static final String KEY_FILE_NAME_TEXT = "fileNameText"; //$NON-NLS-1$

	private static final String KEY_PRECONDITION_TEXT = "preconditionText"; //$NON-NLS-1$

	private static final String KEY_PRE_ACTION_TEXT = "preActionText"; //$NON-NLS-1$

	private static final String KEY_POST_ACTION_TEXT = "postActionText"; //$NON-NLS-1$

	private static final String KEY_POST_WRITE_ACTION_TEXT = "postWriteActionText"; //$NON-NLS-1$

	private static final String KEY_MACRO_SERVICE_TEXT = "macroServiceText"; //$NON-NLS-1$

	private static final String KEY_GENERATE_ON_SCREEN = "generateOnScreen"; //$NON-NLS-1$

	private static final String KEY_GENERATE_TRACE = "generateTrace"; //$NON-NLS-1$

	private static final String KEY_SAVE_TRACE = "saveTrace"; //$NON-NLS-1$

	private static final String KEY_TRACE_FILE = "traceFile"; //$NON-NLS-1$

	private static final String KEY_GENERATE_METRICS = "generateMetrics"; //$NON-NLS-1$

	private static final String KEY_SAVE_METRICS = "saveMetrics"; //$NON-NLS-1$

	private static final String KEY_METRICS_FILE = "metricsFile"; //$NON-NLS-1$

	private static final String KEY_WATCH_DELETED_TAGS = "watchDeletedTags"; //$NON-NLS-1$

	private static final String KEY_CLEAR_CONTEXT_BEFORE_GENERATING = "clearContextBeforeGenerating"; //$NON-NLS-1$

	private static final String KEY_CLEAR_CONTEXT_AFTER_GENERATING = "clearContextAfterGenerating"; //$NON-NLS-1$

	private static final String KEY_GENERATE_ALL_BEFORE_WRITING = "generateAllBeforeWriting"; //$NON-NLS-1$

	private static final String KEY_OVERWRITE_FILES_WHEN_MODIFIED = "overwriteFilesWhenModified"; //$NON-NLS-1$

	private static final String KEY_EMPTY_GENERATION_DIRECTORY = "emptyGenerationDirectory"; //$NON-NLS-1$

	private static final String KEY_EXPORT_USED_SCRIPTS = "exportUsedScripts"; //$NON-NLS-1$

	private static final String KEY_EXPORT_USED_SCRIPTS_FILENAME = "exportUsedScriptsFilename"; //$NON-NLS-1$

	private static final String KEY_EXPORT_UNUSED_SCRIPTS = "exportUnusedScripts"; //$NON-NLS-1$

	private static final String KEY_EXPORT_UNUSED_SCRIPTS_FILENAME = "exportUnusedScriptsFilename"; //$NON-NLS-1$

	private static final String KEY_SCENARIO_APPLIED_ON_SUBTYPE_ELEMENTS = "scenarioAppliedOnSubtypeElements"; //$NON-NLS-1$

	private static final String KEY_SHOW_INHERITED_ACTIONS = "showInheritedActions"; //$NON-NLS-1$

	private static final String KEY_SHOW_NON_GENERATION_STEPS = "showNonGenerationSteps"; //$NON-NLS-1$

	private static final String KEY_SHOW_OVERRIDABLE_ACTIONS = "showOverridableActions"; //$NON-NLS-1$

	private static final String MODULE_PREFIX = "module."; //$NON-NLS-1$

	private final File file;

	private final Properties values;

	/**
	 * Reads the properties of a file; a file that cannot be read gives the defaults.
	 * @param file the file of the properties, null for none.
	 * @param userData the user directory, under which the default directories are.
	 */
	public ScriptorProperties(final File file, final File userData) {
		// A null file gives pure defaults, and saveProperties then writes nothing.
		this.file = file;
		Properties defaults = new Properties();
		// With a null userData this is the relative path "generated", resolved against the working
		// directory.
		defaults.setProperty(KEY_GENERATION_DIRECTORY, new File(userData, "generated").getPath());
		defaults.setProperty(KEY_HAND_CODED_FRAGMENTS_DIRECTORY, new File(userData, "handcoded").getPath());
		// The name ("Default") is stored, not the characters; SystemLineSeparator.valueOf turns it
		// back, and an unknown name gives the default.
		defaults.setProperty(KEY_LINE_SEPARATOR, SystemLineSeparator.DEFAULT.getName());
		// The default file name text "[[name]]" uses these separators, so changing one means
		// changing that text too.
		defaults.setProperty(KEY_START_SEPARATOR, "[[");
		defaults.setProperty(KEY_END_SEPARATOR, "]]");
		defaults.setProperty(KEY_BEGIN_TAG_TEXT, "// Start of user code");
		defaults.setProperty(KEY_END_TAG_TEXT, "// End of user code");
		defaults.setProperty(KEY_SCRIPT_TEXT, "");
		defaults.setProperty(KEY_MACRO_TEXT, "");
		defaults.setProperty(KEY_FILE_NAME_TEXT, "[[name]]");
		defaults.setProperty(KEY_PRECONDITION_TEXT, "");
		defaults.setProperty(KEY_PRE_ACTION_TEXT, "");
		defaults.setProperty(KEY_POST_ACTION_TEXT, "");
		defaults.setProperty(KEY_POST_WRITE_ACTION_TEXT, "");
		defaults.setProperty(KEY_MACRO_SERVICE_TEXT, "return \"\";");
		defaults.setProperty(KEY_GENERATE_ON_SCREEN, "false");
		defaults.setProperty(KEY_GENERATE_TRACE, "false");
		defaults.setProperty(KEY_SAVE_TRACE, "false");
		defaults.setProperty(KEY_TRACE_FILE, "");
		defaults.setProperty(KEY_GENERATE_METRICS, "false");
		defaults.setProperty(KEY_SAVE_METRICS, "false");
		defaults.setProperty(KEY_METRICS_FILE, "");
		defaults.setProperty(KEY_WATCH_DELETED_TAGS, "false");
		// Unlike most flags here, clearing the context before a generation is on by default.
		defaults.setProperty(KEY_CLEAR_CONTEXT_BEFORE_GENERATING, "true");
		defaults.setProperty(KEY_CLEAR_CONTEXT_AFTER_GENERATING, "false");
		defaults.setProperty(KEY_GENERATE_ALL_BEFORE_WRITING, "false");
		defaults.setProperty(KEY_OVERWRITE_FILES_WHEN_MODIFIED, "false");
		defaults.setProperty(KEY_EMPTY_GENERATION_DIRECTORY, "false");
		defaults.setProperty(KEY_EXPORT_USED_SCRIPTS, "false");
		defaults.setProperty(KEY_EXPORT_UNUSED_SCRIPTS, "false");
		defaults.setProperty(KEY_SCENARIO_APPLIED_ON_SUBTYPE_ELEMENTS, "true");
		defaults.setProperty(KEY_SHOW_INHERITED_ACTIONS, "true");
		defaults.setProperty(KEY_SHOW_NON_GENERATION_STEPS, "true");
		defaults.setProperty(KEY_SHOW_OVERRIDABLE_ACTIONS, "false");
		// The defaults back the values rather than being copied in: getProperty falls back to
		// them, and store writes only keys set explicitly.
		values = new Properties(defaults);
		// A missing path or a directory is skipped, so every key keeps its default.
		if (file != null && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				// Read as ISO 8859-1 with escapes; if reading fails midway, keys already read stay
				// and the rest keep their defaults.
				values.load(in);
			} catch (IOException e) {
				// the defaults stay
			}
		}
	}

	private String get(final String key) {
		// Null only for keys without a default: the module switches and the two export file names.
		return values.getProperty(key);
	}

	private void set(final String key, final String value) {
		// Removing rather than storing null lets the default show through again on the next get.
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
	}

	/**
	 * Writes the properties into their file.
	 * @throws IOException when the file cannot be written.
	 */
	public void saveProperties() throws IOException {
		// Without a file the changes live only in memory and nothing is reported.
		if (file == null) {
			return;
		}
		// getAbsoluteFile keeps getParentFile from being null for a bare relative name; a failed
		// mkdirs surfaces as the stream's IOException.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Only explicitly set keys are written, with this comment and a timestamp line;
			// defaults never reach the file.
			values.store(out, "generation engine"); //$NON-NLS-1$
		}
	}

	/**
	 * @return the release of the engine: the version of its bundle, "9.0.0" outside a platform.
	 */
	public String getScriptorRelease() {
		// No bundle is found when the class is not loaded by an OSGi framework, as in plain tests.
		Bundle bundle = FrameworkUtil.getBundle(ScriptorProperties.class);
		return bundle == null ? "9.0.0" : bundle.getVersion().toString(); //$NON-NLS-1$
	}

	/**
	 * @return whether a module is switched on (off by default).
	 */
	public boolean getUseModule(final Module module) {
		// No default is registered for module keys, and parseBoolean(null) is false, so a module
		// is off until set; any value but "true", in any case, reads as off.
		return Boolean.parseBoolean(get(MODULE_PREFIX + module.name()));
	}

	/**
	 * The key is "module." followed by the module's name; the value is written as "true" or
	 * "false".
	 */
	public void setUseModule(final Module module, final boolean value) {
		set(MODULE_PREFIX + module.name(), String.valueOf(value));
	}

	/**
	 * @return the directory the generations write into.
	 */
	public String getGenerationDirectory() {
		return get(KEY_GENERATION_DIRECTORY);
	}

	public void setGenerationDirectory(final String value) {
		set(KEY_GENERATION_DIRECTORY, value);
	}

	/**
	 * @return the directory of the hand-coded fragments.
	 */
	public String getHandCodedFragmentsDirectory() {
		return get(KEY_HAND_CODED_FRAGMENTS_DIRECTORY);
	}

	public void setHandCodedFragmentsDirectory(final String value) {
		set(KEY_HAND_CODED_FRAGMENTS_DIRECTORY, value);
	}

	/**
	 * @return the name of the line separator of the generated files.
	 */
	public String getGenerationLineSeparatorKind() {
		// The name of a SystemLineSeparator, not the line-ending characters themselves.
		return get(KEY_LINE_SEPARATOR);
	}

	public void setGenerationLineSeparatorKind(final String value) {
		set(KEY_LINE_SEPARATOR, value);
	}

	/**
	 * @return what opens a script call in a template.
	 */
	public String getStartSeparator() {
		return get(KEY_START_SEPARATOR);
	}

	public void setStartSeparator(final String value) {
		set(KEY_START_SEPARATOR, value);
	}

	/**
	 * @return what closes a script call in a template.
	 */
	public String getEndSeparator() {
		return get(KEY_END_SEPARATOR);
	}

	public void setEndSeparator(final String value) {
		set(KEY_END_SEPARATOR, value);
	}

	/**
	 * @return the default begin tag of a user-code region.
	 */
	public String getBeginTagText() {
		return get(KEY_BEGIN_TAG_TEXT);
	}

	public void setBeginTagText(final String value) {
		set(KEY_BEGIN_TAG_TEXT, value);
	}

	/**
	 * @return the default end tag of a user-code region.
	 */
	public String getEndTagText() {
		return get(KEY_END_TAG_TEXT);
	}

	public void setEndTagText(final String value) {
		set(KEY_END_TAG_TEXT, value);
	}

	/**
	 * @return the text of a new template.
	 */
	public String getScriptText() {
		return get(KEY_SCRIPT_TEXT);
	}

	public void setScriptText(final String value) {
		set(KEY_SCRIPT_TEXT, value);
	}

	/**
	 * @return the text of a new macro.
	 */
	public String getMacroText() {
		return get(KEY_MACRO_TEXT);
	}

	public void setMacroText(final String value) {
		set(KEY_MACRO_TEXT, value);
	}

	/**
	 * @return the file name of a new file template.
	 */
	public String getFileNameText() {
		return get(KEY_FILE_NAME_TEXT);
	}

	public void setFileNameText(final String value) {
		set(KEY_FILE_NAME_TEXT, value);
	}

	/**
	 * @return the text of a new precondition.
	 */
	public String getPreconditionText() {
		return get(KEY_PRECONDITION_TEXT);
	}

	public void setPreconditionText(final String value) {
		set(KEY_PRECONDITION_TEXT, value);
	}

	/**
	 * @return the text of a new pre-action.
	 */
	public String getPreActionText() {
		return get(KEY_PRE_ACTION_TEXT);
	}


	/**
	 * @return the text of a new post-action.
	 */
	public String getPostactionText() {
		return get(KEY_POST_ACTION_TEXT);
	}

	public void setPostActionText(final String value) {
		set(KEY_POST_ACTION_TEXT, value);
	}

	/**
	 * @return the text of a new post-write action.
	 */
	public String getPostWriteActionText() {
		return get(KEY_POST_WRITE_ACTION_TEXT);
	}

	public void setPostWriteActionText(final String value) {
		set(KEY_POST_WRITE_ACTION_TEXT, value);
	}

	/**
	 * @return the body of a new service.
	 */
	public String getMacroServiceText() {
		return get(KEY_MACRO_SERVICE_TEXT);
	}

	public void setMacroServiceText(final String value) {
		set(KEY_MACRO_SERVICE_TEXT, value);
	}

	/**
	 * @return whether generations show their files instead of writing them.
	 */
	public boolean getGenerateOnScreen() {
		// A hand-edited value such as "yes" or "1" reads as false, as for every flag here.
		return Boolean.parseBoolean(get(KEY_GENERATE_ON_SCREEN));
	}


	/**
	 * @return whether generations record their traces.
	 */
	public boolean getGenerateTrace() {
		return Boolean.parseBoolean(get(KEY_GENERATE_TRACE));
	}

	public void setGenerateTrace(final boolean value) {
		set(KEY_GENERATE_TRACE, String.valueOf(value));
	}

	/**
	 * @return whether the traces are saved.
	 */
	public boolean getSaveTrace() {
		return Boolean.parseBoolean(get(KEY_SAVE_TRACE));
	}

	public void setSaveTrace(final boolean value) {
		set(KEY_SAVE_TRACE, String.valueOf(value));
	}

	/**
	 * @return the file the traces are saved into.
	 */
	public String getTraceFile() {
		return get(KEY_TRACE_FILE);
	}

	public void setTraceFile(final String value) {
		set(KEY_TRACE_FILE, value);
	}

	/**
	 * @return whether generations are measured.
	 */
	public boolean getGenerateMetrics() {
		return Boolean.parseBoolean(get(KEY_GENERATE_METRICS));
	}

	public void setGenerateMetrics(final boolean value) {
		set(KEY_GENERATE_METRICS, String.valueOf(value));
	}

	/**
	 * @return whether the engine saves the metrics itself.
	 */
	public boolean getSaveMetrics() {
		return Boolean.parseBoolean(get(KEY_SAVE_METRICS));
	}

	public void setSaveMetrics(final boolean value) {
		set(KEY_SAVE_METRICS, String.valueOf(value));
	}

	/**
	 * @return the file of the metrics.
	 */
	public String getMetricsFile() {
		return get(KEY_METRICS_FILE);
	}

	public void setMetricsFile(final String value) {
		set(KEY_METRICS_FILE, value);
	}

	/**
	 * @return whether user code whose tags went away is reported.
	 */
	public boolean getWatchDeletedTags() {
		return Boolean.parseBoolean(get(KEY_WATCH_DELETED_TAGS));
	}

	public void setWatchDeletedTags(final boolean value) {
		set(KEY_WATCH_DELETED_TAGS, String.valueOf(value));
	}

	/**
	 * @return whether the context is cleared before a generation.
	 */
	public boolean getClearContextBeforeGenerating() {
		return Boolean.parseBoolean(get(KEY_CLEAR_CONTEXT_BEFORE_GENERATING));
	}

	public void setClearContextBeforeGenerating(final boolean value) {
		set(KEY_CLEAR_CONTEXT_BEFORE_GENERATING, String.valueOf(value));
	}

	/**
	 * @return whether the context is cleared after a generation.
	 */
	public boolean getClearContextAfterGenerating() {
		return Boolean.parseBoolean(get(KEY_CLEAR_CONTEXT_AFTER_GENERATING));
	}

	public void setClearContextAfterGenerating(final boolean value) {
		set(KEY_CLEAR_CONTEXT_AFTER_GENERATING, String.valueOf(value));
	}

	/**
	 * @return whether every file is generated before any is written.
	 */
	public boolean getGenerateAllBeforeWriting() {
		return Boolean.parseBoolean(get(KEY_GENERATE_ALL_BEFORE_WRITING));
	}

	public void setGenerateAllBeforeWriting(final boolean value) {
		set(KEY_GENERATE_ALL_BEFORE_WRITING, String.valueOf(value));
	}

	/**
	 * @return whether files are written only when their content changed.
	 */
	public boolean getOverwriteFilesWhenModified() {
		return Boolean.parseBoolean(get(KEY_OVERWRITE_FILES_WHEN_MODIFIED));
	}

	public void setOverwriteFilesWhenModified(final boolean value) {
		set(KEY_OVERWRITE_FILES_WHEN_MODIFIED, String.valueOf(value));
	}

	/**
	 * @return whether the generation directory is emptied first.
	 */
	public boolean getEmptyGenerationDirectory() {
		return Boolean.parseBoolean(get(KEY_EMPTY_GENERATION_DIRECTORY));
	}

	public void setEmptyGenerationDirectory(final boolean value) {
		set(KEY_EMPTY_GENERATION_DIRECTORY, String.valueOf(value));
	}

	/**
	 * @return whether the scripts a generation used are listed.
	 */
	public boolean getExportUsedScripts() {
		return Boolean.parseBoolean(get(KEY_EXPORT_USED_SCRIPTS));
	}

	public void setExportUsedScripts(final boolean value) {
		set(KEY_EXPORT_USED_SCRIPTS, String.valueOf(value));
	}

	/**
	 * @return the file listing the used scripts, null when not set.
	 */
	public String getExportUsedScriptsFilename() {
		// No default is registered, so this stays null until set.
		return get(KEY_EXPORT_USED_SCRIPTS_FILENAME);
	}

	public void setExportUsedScriptsFilename(final String value) {
		set(KEY_EXPORT_USED_SCRIPTS_FILENAME, value);
	}

	/**
	 * @return whether the scripts a generation did not use are listed.
	 */
	public boolean getExportUnusedScripts() {
		return Boolean.parseBoolean(get(KEY_EXPORT_UNUSED_SCRIPTS));
	}

	public void setExportUnusedScripts(final boolean value) {
		set(KEY_EXPORT_UNUSED_SCRIPTS, String.valueOf(value));
	}

	/**
	 * @return the file listing the unused scripts, null when not set.
	 */
	public String getExportUnusedScriptsFilename() {
		return get(KEY_EXPORT_UNUSED_SCRIPTS_FILENAME);
	}

	public void setExportUnusedScriptsFilename(final String value) {
		set(KEY_EXPORT_UNUSED_SCRIPTS_FILENAME, value);
	}

	/**
	 * @return whether a scenario runs on the instances of the sub-types of its type too.
	 */
	public boolean isScenarioAppliedOnSubtypeElements() {
		return Boolean.parseBoolean(get(KEY_SCENARIO_APPLIED_ON_SUBTYPE_ELEMENTS));
	}

	public void setScenarioAppliedOnSubtypeElements(final boolean value) {
		set(KEY_SCENARIO_APPLIED_ON_SUBTYPE_ELEMENTS, String.valueOf(value));
	}

	/**
	 * @return whether the actions view shows the inherited actions.
	 */
	public boolean getShowInheritedActions() {
		return Boolean.parseBoolean(get(KEY_SHOW_INHERITED_ACTIONS));
	}


	/**
	 * @return whether the actions view shows the actions that are no generation step.
	 */
	public boolean getShowNonGenerationSteps() {
		return Boolean.parseBoolean(get(KEY_SHOW_NON_GENERATION_STEPS));
	}


	/**
	 * @return whether the actions view shows the actions a package may override.
	 */
	public boolean getShowOverridableActions() {
		return Boolean.parseBoolean(get(KEY_SHOW_OVERRIDABLE_ACTIONS));
	}
}
