/*
 * Counts, in one pass over the given packages' elements at construction, the scenarios, the
 * actions of each kind, the actions carrying each script property, the total source lines and the
 * distinct meta-objects that have elements. The getters only return these fixed counts, so a
 * change to a package afterwards is not reflected.
 */
package scriptor.generic.kernel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scriptor.generic.packages.BasicAction;

/**
 * Counts of the elements of packages, for the statistics pages.
 */
public class StatisticsProperties {

	private int scripts;
	private int templates;
	private int fileTemplates;
	private int macros;
	private int services;
	private int scenarios;
	private int tagsCouples;
	private int preconditions;
	private int preactions;
	private int postactions;
	private int postWriteActions;
	private int lines;
	/**
	 * A set, so each meta-object counts once however many elements it has; scenarios add their
	 * meta-objects to it too.
	 */
	private final Set<String> usedTypes = new HashSet<String>();

	public StatisticsProperties(final List<Package> packages) {
		for (Package pkg : packages) {
			for (PackageElement element : pkg.getPackageElements()) {
				usedTypes.add(element.getBasicElement().getMetaObject());
				if (element instanceof Scenario) {
					scenarios++;
					// Scenarios are counted apart and skip every action count below, so scripts
					// counts every other element.
					continue;
				}
				scripts++;
				// Every element that is not a scenario must be a MOFAction, else this cast throws
				// ClassCastException.
				BasicAction action = ((MOFAction) element).getBasicAction();
				// The limit of -1 keeps trailing empty strings, so "a\nb\n" counts 3 lines and an
				// empty source counts 1.
				lines += action.getSource().split("\n", -1).length; //$NON-NLS-1$
				// The first check that matches wins, so each action adds to exactly one of
				// services, file templates, macros or templates.
				if (element instanceof MacroService) {
					services++;
				} else if (element instanceof FileTemplate) {
					fileTemplates++;
				} else if (element instanceof Macro) {
					macros++;
				} else {
					templates++;
				}
				List<String> properties = action.getBasicProperties();
				// Only the begin tag is tested, so an action with a begin tag counts as a tag
				// couple whether or not it has an end tag.
				tagsCouples += properties.contains(ScriptProperty.BEGIN_TAG.getValue()) ? 1 : 0;
				preconditions += properties.contains(ScriptProperty.PRECONDITION.getValue()) ? 1 : 0;
				preactions += properties.contains(ScriptProperty.PREACTION.getValue()) ? 1 : 0;
				postactions += properties.contains(ScriptProperty.POSTACTION.getValue()) ? 1 : 0;
				postWriteActions += properties.contains(ScriptProperty.POSTWRITEACTION.getValue()) ? 1 : 0;
			}
		}
	}

	/**
	 * @return the number of actions (templates, file templates, macros and services).
	 */
	public int getNumberOfScripts() {
		return scripts;
	}

	public int getNumberOfTemplates() {
		return templates;
	}

	public int getNumberOfFileTemplates() {
		return fileTemplates;
	}

	public int getNumberOfMacros() {
		return macros;
	}

	public int getNumberOfServices() {
		return services;
	}

	public int getNumberOfScenarios() {
		return scenarios;
	}

	public int getNumberOfTagsCouples() {
		return tagsCouples;
	}

	public int getNumberOfPreconditions() {
		return preconditions;
	}

	public int getNumberOfPreactions() {
		return preactions;
	}

	public int getNumberOfPostactions() {
		return postactions;
	}

	public int getNumberOfPostWriteActions() {
		return postWriteActions;
	}

	/**
	 * @return the number of lines of the actions' texts.
	 */
	public int getNumberOfLines() {
		return lines;
	}

	/**
	 * @return the number of meta-objects having elements.
	 */
	public int getNumberOfUsedTypes() {
		return usedTypes.size();
	}
}
