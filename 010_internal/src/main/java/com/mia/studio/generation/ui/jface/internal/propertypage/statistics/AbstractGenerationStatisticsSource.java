/*
 * Builds a two-level statistics tree for a generation element. getStatistics returns one
 * "Generation" root entry, and its children come from doGetStatistics. doGetStatistics reads
 * counts from a StatisticsProperties object, which the abstract getStatisticsProperty hook
 * supplies. Subclasses implement that hook and may override doGetStatistics to put their own
 * entries in front of the base list. A null properties object is not treated as an error: every
 * count then falls back to 0.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage.statistics;

import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;
import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsSource;
import com.mia.studio.common.ui.jface.internal.propertypage.StatisticsProperty;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.StatisticsProperties;

/**
 * Subclasses decide how an arbitrary selected element becomes a StatisticsProperties. This class
 * only formats the counts into labelled, iconed entries.
 */
public abstract class AbstractGenerationStatisticsSource implements IStatisticsSource {

	@Override
	public List<IStatisticsProperty> getStatistics(Object element) {

		List<IStatisticsProperty> returnedValue = new ArrayList<IStatisticsProperty>();
		// The root entry has an empty value string and carries the whole doGetStatistics list as
		// its children, so the page shows one expandable "Generation" node. The hook, and any
		// loading behind it, runs each time getStatistics is called.
		returnedValue.add(new StatisticsProperty("Generation", Messages.AbstractGenerationStatisticsSource_LabelGeneration, "", //$NON-NLS-1$ //$NON-NLS-2$, //$NON-NLS-3$
				GenerationImageUtils.getImage("icons/full/eview16/logo.gif"), doGetStatistics(element))); //$NON-NLS-1$
		return returnedValue;
	}

	/**
	 * Returns twelve leaf entries, each with null children, in a fixed order: Script, Type,
	 * Scenario, FileTemplate, Template, Tag, Macro, Service, PreCondition, PreAction, PostAction,
	 * PostWriteAction. Overriding subclasses add their entries before these by calling this method
	 * through super.
	 */
	public List<IStatisticsProperty> doGetStatistics(Object element) {

		// Called once here, even when a subclass override has already called it, so a hook without
		// caching does its work twice per statistics request.
		StatisticsProperties property = getStatisticsProperty(element);
		List<IStatisticsProperty> returnedValue = new ArrayList<IStatisticsProperty>();
		// Each value is the count rendered as a decimal string. A properties object reporting 3
		// scripts yields "3", and a null properties object yields "0" for every row.
		returnedValue.add(new StatisticsProperty("Script", Messages.PackageStatisticsPropertyPage_LabelScript, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfScripts() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/macro.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Type", Messages.PackageStatisticsPropertyPage_LabelTypes, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfUsedTypes() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/model.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Scenario", Messages.PackageStatisticsPropertyPage_LabelScenarios, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfScenarios() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/scenario.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("FileTemplate", Messages.PackageStatisticsPropertyPage_LabelFilesTemplates, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfFileTemplates() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/file_template.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Template", Messages.PackageStatisticsPropertyPage_LabelTemplates, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfTemplates() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/text_template.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Tag", Messages.PackageStatisticsPropertyPage_LabelTags, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfTagsCouples() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/tags.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Macro", Messages.PackageStatisticsPropertyPage_LabelMacros, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfMacros() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/macro.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("Service", Messages.PackageStatisticsPropertyPage_LabelServices, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfServices() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/service.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("PreCondition", Messages.PackageStatisticsPropertyPage_LabelPreConditions, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfPreconditions() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/precondition.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("PreAction", Messages.PackageStatisticsPropertyPage_LabelPreActions, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfPreactions() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/postaction.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("PostAction", Messages.PackageStatisticsPropertyPage_LabelPostActions, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfPostactions() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/postaction.gif"), null)); //$NON-NLS-1$
		returnedValue.add(new StatisticsProperty("PostWriteAction", Messages.PackageStatisticsPropertyPage_LabelPostWriteActions, //$NON-NLS-1$
				Integer.toString((property != null) ? property.getNumberOfPostWriteActions() : 0), GenerationImageUtils
						.getImage("icons/full/obj16/postaction.gif"), null)); //$NON-NLS-1$
		// The caller owns the returned list, and a fresh one is built on every call.
		return returnedValue;
	}

	/**
	 * @param element
	 *            The element to adapt
	 * @return The extracted statistics property
	 */
	protected abstract StatisticsProperties getStatisticsProperty(Object element);
}
