/*
 * Wraps a Scenario as an Eclipse editor input, along with a read-only flag chosen by the caller.
 * The editor's name and tooltip come from the scenario's name and documentation, and its icon is a
 * fixed image path resolved through GenerationImageUtils. The input offers no adapters and no
 * persistable element, so the workbench has nothing to save for it between sessions.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import scriptor.generic.kernel.Scenario;

public class ScenarioEditorInput implements IEditorInput {
	private final Scenario fScenario;
	private final boolean fReadonly;

	public ScenarioEditorInput(Scenario aScenario, boolean readonly) {
		fScenario = aScenario;
		fReadonly = readonly;
	}

	/*
	 * @see IAdaptable#getAdapter (Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	/*
	 * @see IEditorInput#exists()
	 */
	public boolean exists() {
		// An input counts as existing exactly when it was built with a non-null scenario.
		if (fScenario != null) {
			return true;
		}
		return false;
	}

	/*
	 * @see IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return GenerationImageUtils.getImageDescriptor("icons/full/obj16/scenario.gif");
	}

	/*
	 * @see IEditorInput#getName()
	 */
	public String getName() {
		return fScenario.getName();
	}

	/*
	 * @see IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/*
	 * @see IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return fScenario.getDocumentation();
	}

	/**
	 * get Scenario
	 * 
	 * @return Scenario
	 */
	public Scenario getScenario() {
		return fScenario;
	}

	/**
	 * is ReadOnly
	 * 
	 * @return is ReadOnly
	 */
	public boolean isReadOnly() {
		// Read-only if the caller asked for it or if the scenario reports itself as a system
		// scenario. For example, a system scenario opened with readonly false still gives true.
		if (fReadonly || (fScenario != null && fScenario.isSystem())) {
			return true;
		} else {
			return false;
		}
	}

}
