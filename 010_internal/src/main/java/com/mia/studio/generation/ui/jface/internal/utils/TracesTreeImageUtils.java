package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.GenerationUnitStep;
import scriptor.generic.trace.LauncherStep;
import scriptor.generic.trace.PathStep;
import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceRootStep;

/**
 * Chooses tree icons for trace elements by their runtime type.
 */
public class TracesTreeImageUtils extends ImageUtils {

	/**
	 * Private constructor to avoid instance
	 */
	private TracesTreeImageUtils() {
		super();
	}

	/**
	 * Retourne l'image associée à une trace de génération
	 * @return l'image associée à la trace de génération
	 */
	public static final Image getIconGenerationTrace() {
		StringBuilder imageId = new StringBuilder();
		Image generationTraceIcon = null;

		imageId = imageId.append("icons/full/obj16/trace.gif"); //$NON-NLS-1$
		generationTraceIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
		return generationTraceIcon;
	}


	/**
	 * Retourne l'image associée à une étape de trace racine
	 * @param step l'étape de trace racine
	 * @return l'image associée à l'étape de trace racine
	 */
	public static final Image getIconTraceRootStep(TraceRootStep step) {
		StringBuilder imageId = new StringBuilder();
		Image traceRootStepIcon = null;

		// Checks go launcher, generation unit, scenario; any other root-step subtype returns null.
		if (step instanceof LauncherStep) {
			imageId = imageId.append("icons/full/obj16/launcher_step.gif"); //$NON-NLS-1$
			traceRootStepIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
		}
		else if (step instanceof GenerationUnitStep) {
			imageId = imageId.append("icons/full/etool16/generation_unit.gif"); //$NON-NLS-1$
			traceRootStepIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
		}
		else if (step instanceof ScenarioStep) {
			ScenarioStep scnStep = (ScenarioStep) step;
			Scenario scenario = scnStep.getScenario();
			// Scenario steps reuse the scenario icon, greyed when its precondition failed.
			traceRootStepIcon = GenerationImageUtils.getIconScenario(scenario, scnStep.hasFailedPrecondition(), true, false);
		}
		return traceRootStepIcon;
	}


	/**
	 * Retourne l'image associée à une étape de trace avec action
	 * @param step l'étape de trace avec action
	 * @return l'image associée à l'étape de trace avec action
	 */
	public static final Image getIconTraceActionStep(TraceActionStep step) {
		Image traceActionStepIcon = null;

		// Only script steps can show as disabled; other action steps always get the enabled icon.
		boolean disabled = (step instanceof ScriptStep) && ((ScriptStep) step).hasFailedPrecondition();
		MOFAction action = step.getAction();
		traceActionStepIcon = GenerationImageUtils.getIconAction(action, disabled, false, false, false);

		return traceActionStepIcon;
	}


	/**
	 * Retourne l'Image correspondant à l'objet en entrée.
	 * @param element l'objet dont on recherche l'image
	 * @return l'image associée à l'élément.
	 */
	public static Image getIconTraceObject(Object element) {
		Image result = null;
		// Root and action steps are tested before path steps, so an object of several kinds gets
		// the first match; unknown objects, and null, give null.
		if (element instanceof GenerationTrace) {
			result = getIconGenerationTrace();
		} else if (element instanceof TraceRootStep) {
			TraceRootStep step = (TraceRootStep) element;
			result = getIconTraceRootStep(step);
		} else if (element instanceof TraceActionStep) {
			TraceActionStep step = (TraceActionStep) element;
			result = getIconTraceActionStep(step);
		} else if (element instanceof PathStep) {
			result = GenerationImageUtils.getImage("icons/full/eview16/path.gif"); //$NON-NLS-1$
        }	
		return result;
	}
}
