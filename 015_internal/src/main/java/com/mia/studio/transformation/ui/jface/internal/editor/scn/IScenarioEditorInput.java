package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput;

import scriptor.trans.rules.Scenario;

/**
 * Editor input for a transformation scenario, exposing the parsed unit, its artefact and whether
 * edits are allowed.
 */
public interface IScenarioEditorInput
	extends IUnitEditorInput {

	/**
	 * Retrieves the scenario being edited.
	 * 
	 * @return an ⟨em⟩unit⟨/em⟩.
	 */
	public Scenario getUnit();

	/**
	 * Retrieves the transformation scenario artefact.
	 * 
	 * @return the scenario artefact.
	 */
	public MSTransformationScenario getArtefact();

	/**
	 * Indicates whether the unit associated with this editor input is
	 * {@code read-only}.
	 * 
	 * @return ‹code>true⟨/code> if the unit is read-only,
	 *         ‹code>false⟨/code> otherwise.
	 */
	public boolean isReadOnly();
}
