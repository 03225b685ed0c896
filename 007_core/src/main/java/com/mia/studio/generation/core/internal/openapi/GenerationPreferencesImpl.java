/*
 * Exposes generation settings through the GenerationPreferences interface by reading and writing
 * the ScriptorProperties passed at construction, so each getter returns the store's current value
 * and each setter writes to it directly. Apart from the lazily built list of line-separator names,
 * no setting is kept here. Several members map onto properties with other names: the user-code
 * watch flag maps to the deleted-tags flag, and the evaluating clear-context flags map to the
 * generating ones. A few setters write two properties in one call.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.gen.modules.Module;
import com.mia.openapi.oem.GenerationPreferences;

import java.io.File;
import java.util.List;

import scriptor.generic.ScriptorProperties;
import scriptor.generic.SystemLineSeparator;

public class GenerationPreferencesImpl implements GenerationPreferences
{
	/**
	 * Every read and write of a setting goes to this store; only the separator names are copied
	 * out of it.
	 */
	private final ScriptorProperties properties;
	/**
	 * Built on the first call to getAvailableLineSeparatorNames and then reused, so later changes
	 * to SystemLineSeparator's possible values are not reflected here.
	 */
	private String[] lineSeparators;
	
	public GenerationPreferencesImpl(ScriptorProperties properties)
	{
		this.properties = properties;
	}
	
	public String[] getAvailableLineSeparatorNames()
	{
		// Null means the array has not been built yet; after the first build, every call returns
		// the same array instance, so changing one of its entries changes what later callers see.
		if(lineSeparators == null)
		{
			List<SystemLineSeparator> values = SystemLineSeparator.getPossibleValues();
			lineSeparators = new String[values.size()];
			// Names keep the order of getPossibleValues, so entry i here matches element i of that
			// list.
			for(int i=0; i<lineSeparators.length; i++)
			{
				lineSeparators[i] = values.get(i).getName();
			}
		}
		return lineSeparators;
	}
	
	public boolean getWatchUserCode()
	{
		return properties.getWatchDeletedTags();
	}
	
	public void setWatchUserCode(boolean value)
	{
		properties.setWatchDeletedTags(value);
	}
	
	public boolean getClearContextAfterEvaluating()
	{
		return properties.getClearContextAfterGenerating();
	}
	
	public boolean getClearContextBeforeEvaluating()
	{
		return properties.getClearContextBeforeGenerating();
	}

	public boolean getGenerateAllBeforeWriting()
	{
		return properties.getGenerateAllBeforeWriting();
	}
	
	public File getGenerationDirectory()
	{
		// A new File is built from the stored path string on every call; after
		// setGenerationDirectory(null) the stored string is empty, so this returns new File("").
		return new File(properties.getGenerationDirectory());
	}
	
	public File getHandCodedFragmentsDirectory()
	{
		return new File(properties.getHandCodedFragmentsDirectory());
	}
	
	public String getLineSeparatorName()
	{
		return properties.getGenerationLineSeparatorKind();
	}
	
	protected String getMIAGenerationRelease()
	{
		return properties.getScriptorRelease();
	}
	
	public boolean getOverwriteFilesOnlyWhenModified()
	{
		return properties.getOverwriteFilesWhenModified();
	}
	
	public String getTemplateEndTag()
	{
		return properties.getEndSeparator();
	}
	
	public String getTemplateStartTag()
	{
		return properties.getStartSeparator();
	}

	public boolean getGenerateTrace()
	{
    return properties.getGenerateTrace();
  }

  public String getTraceFile()
  {
    return properties.getTraceFile();
  }

	public boolean getGenerateMetrics()
  {
	 return properties.getGenerateMetrics();
  }

  public String getMetricsFile()
  {
    return properties.getMetricsFile();
  }

  /**
   * Both flags are written in one call, before first, and are read back by
   * getClearContextBeforeEvaluating and getClearContextAfterEvaluating.
   */
  public void setClearContext(boolean before, boolean after)
	{
		properties.setClearContextBeforeGenerating(before);
		properties.setClearContextAfterGenerating(after);
	}

	public void setGenerateAllBeforeWriting(boolean value)
	{
		properties.setGenerateAllBeforeWriting(value);
	}
	
	public void setGenerationDirectory(File value)
	{
		// A null directory is stored as an empty string rather than as null.
		properties.setGenerationDirectory(value != null ? value.getPath() : "");
	}
	
	public void setHandCodedFragmentsDirectory(File value)
	{
		properties.setHandCodedFragmentsDirectory(value != null ? value.getPath() : "");
	}
	
	public void setLineSeparatorName(String value)
	{
		properties.setGenerationLineSeparatorKind(value);
	}
	
	public void setOverwriteFilesOnlyWhenModified(boolean value)
	{
		properties.setOverwriteFilesWhenModified(value);
	}
	
	/**
	 * The start and end tags are written together, start first.
	 */
	public void setTemplateTags(String startTag, String endTag)
	{
		properties.setStartSeparator(startTag);
		properties.setEndSeparator(endTag);
	}
	
	public void setGenerateTrace(boolean value)
  {
    properties.setGenerateTrace(value);
  }

  public void setTraceFile(String value)
  {
    properties.setTraceFile(value);
  }

  /**
   * Switching metrics generation on or off also switches saving of metrics to the same value, so
   * the two flags are equal after this call.
   */
  public void setGenerateMetrics(boolean value)
  {
    properties.setGenerateMetrics(value);
    properties.setSaveMetrics(value);
  }
  
  public void setMetricsFile(String value)
  {
    properties.setMetricsFile(value);
  }

  public boolean getExportUsedScripts()
  {
		return properties.getExportUsedScripts();
  }

  public void setExportUsedScripts(boolean export)
  {
		properties.setExportUsedScripts(export);
  }

  public String getExportUsedScriptsFilename()
  {
		return properties.getExportUsedScriptsFilename();
  }

  public void setExportUsedScriptsFilename(String filename)
  {
		properties.setExportUsedScriptsFilename(filename);
  }

  public boolean getExportUnusedScripts()
  {
		return properties.getExportUnusedScripts();
  }

  public void setExportUnusedScripts(boolean export)
  {
		properties.setExportUnusedScripts(export);
  }

  public String getExportUnusedScriptsFilename()
  {
		return properties.getExportUnusedScriptsFilename();
  }

  public void setExportUnusedScriptsFilename(String filename)
  {
		properties.setExportUnusedScriptsFilename(filename);
  }

  public boolean getUseAnalysisModule()
  {
    return properties.getUseModule(Module.analysis);
  }

  public void setUseAnalysisModule(boolean value)
  {
    properties.setUseModule(Module.analysis, value);
  }

  /**
   * Unlike metrics, trace generation and trace saving are set separately: setGenerateTrace does
   * not change this flag.
   */
  public void setSaveTrace(boolean value)
  {
    properties.setSaveTrace(value);
  }

  public boolean getSaveTrace()
  {
    return properties.getSaveTrace();
  }
  
  public void setApplyScenarioOnSubtypeElements(boolean value)
  {
    properties.setScenarioAppliedOnSubtypeElements(value);
  }
  
  public boolean getScenarioAppliedOnSubtypeElements()
  {
    return properties.isScenarioAppliedOnSubtypeElements();
  }
  
  public boolean getEmptyGenerationDirectory()
  {
    return properties.getEmptyGenerationDirectory();
  }

  public void setEmptyGenerationDirectory(boolean value)
  {
    properties.setEmptyGenerationDirectory(value);
  }
}
