/*
 * Holds the outcome of a generation run: the steps that were run and the files produced. The file
 * list starts empty and is filled by setFiles.
 */
package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.GenerationFile;
import com.mia.openapi.oem.GenerationResult;
import com.mia.openapi.oem.GenerationStep;
import com.mia.openapi.oem.Scenario;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GenerationResultImpl implements GenerationResult
{
	private Collection<GenerationStep> generationSteps;
	private GenerationFile[] files;
	
	GenerationResultImpl(Collection<GenerationStep> generationSteps)
	{
		this.generationSteps = generationSteps;
		this.files = new GenerationFile[0];
	}
	
	GenerationResultImpl(Scenario scenario)
	{
		this(Collections.singletonList(scenario));
	}
	
	public Collection<GenerationStep> getGenerationSteps()
	{
		return generationSteps;
	}

	/**
	 * Scans every step and keeps the last one that is a Scenario, so with several scenarios the
	 * final one in iteration order wins; returns null when no step is a Scenario.
	 */
	public Scenario getScenario()
	{
		Scenario result = null;
		for(GenerationStep step : generationSteps)
		{
			if (step instanceof Scenario)
				result = (Scenario)step;
		}
		return result;
	}

	public GenerationFile[] getFiles()
	{
		return files;
	}
	
	protected void setFiles(List<GenerationFile> values)
	{
		// Copies the list into a new array of exact size; getFiles returns an empty array, not
		// null, before this is called.
		this.files = new GenerationFile[values.size()];
		values.toArray(files);
	}
}
