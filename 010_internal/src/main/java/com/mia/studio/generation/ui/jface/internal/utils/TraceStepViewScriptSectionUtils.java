/*
 * Finds the trace sub-step matching the action name under the caret in a script's text.
 * getActionNameFromCaretPosition cuts out the word around the caret.
 * findSubStepForActionNameAtPositions first asks a ScriptStep for a script element at those exact
 * origin indexes. Failing that, it falls back to findSubStepForActionNamed, which gathers the
 * distinct, sorted signatures of the actions callable at the caret. It keeps those whose name
 * matches and returns the first sub-step found for one of them. All methods are static and share
 * no state.
 */
package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.gen.util.TemplateLanguageStringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction.Signature;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.trace.IScriptElement;
import scriptor.generic.trace.ScriptStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceActionStepContainer;
import scriptor.generic.trace.TraceStep;

public class TraceStepViewScriptSectionUtils {

	
	/**
	 * Private constructor to avoid instance
	 */
	private TraceStepViewScriptSectionUtils() {
		super();
	}
	
	/**
	 * Retrouve l'action TMF à la position donnée dans le texte du script. 
	 * @param index la position du caractère dans la chaine d'entrée
	 * @param input le texte dont on cherche l'action sélectionnée
	 * @param scriptor le script dont fait partie le texte dont on cherche l'action sélectionnée
	 * @return le nom de l'action sélectionnée
	 */
	public static String getActionNameFromCaretPosition(int index, String input, Scriptor scriptor) {
		// Word boundaries depend on the scriptor's start and end separators, so the same caret can
		// yield different words for different template languages.
		TemplateLanguageStringUtils templateLanguageStringUtils = TemplateLanguageStringUtils.getTemplateLanguageStringUtils(scriptor.getProperties().getStartSeparator(), scriptor.getProperties().getEndSeparator());
		int start = templateLanguageStringUtils.getStartWordPosition(input, index);
		int end = templateLanguageStringUtils.getEndWordPosition(input, index);
		// start and end delimit the word containing index; String.substring throws if start
		// exceeds end or either falls outside input.
		return input.substring(start, end);
	}


	public static TraceStep findSubStepForActionNameAtPositions(String actionName, int start, int end, TraceActionStep displayedStep, int caretPosition) {
		TraceStep stepToSelect = null;
		IScriptElement element = null;

		// Only a ScriptStep can resolve an element by origin indexes; any other step kind goes
		// straight to the name-based search.
		if (displayedStep instanceof ScriptStep) {
			element = ((ScriptStep) displayedStep).getScriptElementWithOriginIndexes(start, end);
		}
		if (element != null) {
			stepToSelect = element.getStep();

		} else {
			stepToSelect = findSubStepForActionNamed(actionName, displayedStep, caretPosition);
		}

		return stepToSelect;
	}

	/**
	 * Returns null when no matching signature yields a sub-step, including when no signature
	 * matches actionName.
	 */
	public static TraceActionStepContainer findSubStepForActionNamed(String actionName, TraceActionStep displayedStep, int caretPosition) {
		TraceActionStepContainer stepToSelect = null; 
		MetamodelScriptsManager mmManager = displayedStep.getAction().getMMScriptsManager();
		Collection<Signature> signatures = getUnderlyingBrowsableActionSignatures(caretPosition, displayedStep.getAction());
		List<Signature> goodSignatures = getSignatures(signatures, actionName);

		for (Signature signature : goodSignatures) {
			EClass extendedEclass = mmManager.getProject().getExtendedEClass(displayedStep.getObject());
			MOFAction action = mmManager.getMetaObjectFacade(extendedEclass).getActionNamed(signature);
			// The step is tried first by the resolved action, then by the bare signature. Because
			// the loop stops at the first hit, the sorted order of signatures decides which
			// same-named overload wins.
			stepToSelect = displayedStep.getSubStep(action);
			if (stepToSelect == null) {
				stepToSelect = displayedStep.getSubStep(signature);
			}

			if (stepToSelect != null) {
				break;
			}
		}

		return stepToSelect;		
	}


	public static Collection<Signature> getUnderlyingBrowsableActionSignatures(int caretPosition, MOFAction fSelectedAction) {
		List<Signature> signatures = new ArrayList<Signature>();
		for (MOFAction action : getUnderlyingBrowsableActions(caretPosition, fSelectedAction)) {
			Signature signature = action.getSignature();

			// The contains check keeps signatures distinct, so two actions sharing one signature
			// give a single entry; sorting then uses Signature's natural order.
			if (!signatures.contains(signature)) {
				signatures.add(signature);
			}
		}

		Collections.sort(signatures);
		return signatures;
	}

	public static Collection<MOFAction> getUnderlyingBrowsableActions(int pos, MOFAction action) {
		MOFAction selectedAction = action;

		Collection<MOFAction> browsableActions;

		// A null action gives an empty set, so callers iterate without a null check.
		if (selectedAction == null) {
			browsableActions = Collections.emptySet();
		}
		else {
			browsableActions = selectedAction.getPotentialCalledActionsAt(pos);
		}

		return browsableActions;
	}


	public static List<Signature> getSignatures(Collection<Signature> allSignatures, String actionName) {
		List<Signature> signatures = new ArrayList<>();
		for (Signature signature : allSignatures) {
			// The match is exact and case-sensitive, and every overload with that name is kept.
			if (signature.getName().equals(actionName)) {
				signatures.add(signature);
			}
		}

		return signatures;
	}
}
