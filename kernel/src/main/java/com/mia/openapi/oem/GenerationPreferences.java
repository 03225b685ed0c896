package com.mia.openapi.oem;

import java.io.File;

/**
 * The settings of a {@link GenerationEngine}: where and how generated files are written, traces,
 * metrics and script exports.
 */
public interface GenerationPreferences {

	/** @return the names that {@link #setLineSeparatorName(String)} accepts */
	String[] getAvailableLineSeparatorNames();

	/** @return true if user code found in generated files is watched */
	boolean getWatchUserCode();

	/** @param value true to watch user code found in generated files */
	void setWatchUserCode(boolean value);

	/** @return true if the global context is cleared after an evaluation */
	boolean getClearContextAfterEvaluating();

	/** @return true if the global context is cleared before an evaluation */
	boolean getClearContextBeforeEvaluating();

	/** @return true if every file is generated before any is written */
	boolean getGenerateAllBeforeWriting();

	/** @return the directory generated files are written to */
	File getGenerationDirectory();

	/** @return the directory of the hand-coded fragments */
	File getHandCodedFragmentsDirectory();

	/** @return the name of the line separator of generated files */
	String getLineSeparatorName();

	/** @return true if a file is only overwritten when its content changed */
	boolean getOverwriteFilesOnlyWhenModified();

	/** @return the tag that ends a template expression */
	String getTemplateEndTag();

	/** @return the tag that starts a template expression */
	String getTemplateStartTag();

	/** @return true if a generation trace is produced */
	boolean getGenerateTrace();

	/** @return the file of the generation trace */
	String getTraceFile();

	/** @return true if metrics are produced */
	boolean getGenerateMetrics();

	/** @return the file of the metrics */
	String getMetricsFile();

	/**
	 * @param before clear the global context before an evaluation
	 * @param after clear the global context after an evaluation
	 */
	void setClearContext(boolean before, boolean after);

	/** @param value true to generate every file before writing any */
	void setGenerateAllBeforeWriting(boolean value);

	/** @param value the directory generated files are written to */
	void setGenerationDirectory(File value);

	/** @param value the directory of the hand-coded fragments */
	void setHandCodedFragmentsDirectory(File value);

	/** @param value one of {@link #getAvailableLineSeparatorNames()} */
	void setLineSeparatorName(String value);

	/** @param value true to overwrite a file only when its content changed */
	void setOverwriteFilesOnlyWhenModified(boolean value);

	/**
	 * @param startTag the tag that starts a template expression
	 * @param endTag the tag that ends a template expression
	 */
	void setTemplateTags(String startTag, String endTag);

	/** @param value true to produce a generation trace */
	void setGenerateTrace(boolean value);

	/** @param value the file of the generation trace */
	void setTraceFile(String value);

	/** @param value true to produce metrics */
	void setGenerateMetrics(boolean value);

	/** @param value the file of the metrics */
	void setMetricsFile(String value);

	/** @return true if the scripts used by a generation are exported */
	boolean getExportUsedScripts();

	/** @param export true to export the scripts used by a generation */
	void setExportUsedScripts(boolean export);

	/** @return the file the used scripts are exported to */
	String getExportUsedScriptsFilename();

	/** @param filename the file the used scripts are exported to */
	void setExportUsedScriptsFilename(String filename);

	/** @return true if the scripts not used by a generation are exported */
	boolean getExportUnusedScripts();

	/** @param export true to export the scripts not used by a generation */
	void setExportUnusedScripts(boolean export);

	/** @return the file the unused scripts are exported to */
	String getExportUnusedScriptsFilename();

	/** @param filename the file the unused scripts are exported to */
	void setExportUnusedScriptsFilename(String filename);

	/** @return true if the analysis module is used */
	boolean getUseAnalysisModule();

	/** @param value true to use the analysis module */
	void setUseAnalysisModule(boolean value);

	/** @param value true to save the generation trace */
	void setSaveTrace(boolean value);

	/** @return true if the generation trace is saved */
	boolean getSaveTrace();

	/** @param value true to apply a scenario to the elements of sub-types of its type too */
	void setApplyScenarioOnSubtypeElements(boolean value);

	/** @return true if a scenario is applied to the elements of sub-types of its type too */
	boolean getScenarioAppliedOnSubtypeElements();

	/** @return true if the generation directory is emptied before a generation */
	boolean getEmptyGenerationDirectory();

	/** @param value true to empty the generation directory before a generation */
	void setEmptyGenerationDirectory(boolean value);
}
