package com.mia.studio.transformation.ui.jface.internal.editor.scn;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditorInput;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

import scriptor.trans.rules.Scenario;

/**
 * A scenario editor input
 */
public class ScenarioEditorInput extends AbstractUnitEditorInput implements IScenarioEditorInput {

	/**
	 * A persistable element for scenario editor inputs
	 */
	private class InputPersister implements IPersistableElement {

		/**
		 * Constructor
		 */
		public InputPersister() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#saveState(org.eclipse.ui.IMemento)
		 */
		public void saveState(IMemento memento) {
			// Writes only the artifact's name and bundle symbolic name, so a reopened scenario
			// input carries no element to select.
			ScenarioEditorInputFactory.INSTANCE.saveElement(ScenarioEditorInput.this, memento);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
		 */
		public String getFactoryId() {
			// Must match the id under which the scenario factory is registered, or the workbench
			// cannot rebuild this input on restart.
			return ScenarioEditorInputFactory.FACTORY_ID;
		}
	}

	/**
	 * Created on first call to getPersistable and then reused, so every call returns the same
	 * persister.
	 */
	private IPersistableElement fPersistableElement;

	/**
	 * Constructor
	 * @param artifact the artifact
	 */
	public ScenarioEditorInput(MSTransformationScenario artifact) {
		super(artifact);
	}

	/**
	 * Constructor
	 * @param aScenario the scenario
	 */
	public ScenarioEditorInput(Scenario aScenario) {
		// A scenario input built from a scenario never carries an element to select.
		super(aScenario, null);
	}

	/**
	 * Constructor
	 * @param input the file input to adapt
	 */
	public ScenarioEditorInput(IFileEditorInput input) {
		super(input);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformationImageUtils.getImageDescriptor("icons/full/obj16/scenario.gif"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		if (fPersistableElement == null) {
			fPersistableElement = new InputPersister();
		}
		return fPersistableElement;
	}

	/**
	 * @return the scenario linked to this input, <code>null</code> if none
	 */
	@Override
	public Scenario getUnit() {
		// The cast holds as long as every constructor is given a scenario, a scenario artifact or
		// a scenario file.
		return (Scenario) super.getUnit();
	}

	/**
	 * @return the artifact linked to this input, <code>null</code> if none
	 */
	@Override
	public MSTransformationScenario getArtefact() {
		return (MSTransformationScenario) super.getArtefact();
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditorInput#restore()
	 */
	@Override
	public void restore() throws CoreException {
		// do nothing
	}
}
