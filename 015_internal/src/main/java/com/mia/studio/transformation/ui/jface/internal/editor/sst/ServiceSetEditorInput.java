package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditorInput;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

import scriptor.trans.rules.ServiceSet;

/**
 * A service set editor input
 */
public class ServiceSetEditorInput extends AbstractUnitEditorInput
		implements IServiceSetEditorInput {

	/**
	 * A persistable element for service set editor inputs
	 */
	private class InputPersister implements IPersistableElement {

		/**
		 * Constructor
		 */
		public InputPersister() {
			// The call to super is implicit anyway; it is kept only as written.
			super();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#saveState(org.eclipse.ui.IMemento)
		 */
		public void saveState(IMemento memento) {
			// Saves the element to select as well as the artifact, so navigation returns to the
			// same element.
			ServiceSetEditorInputFactory.INSTANCE.saveElement(
					ServiceSetEditorInput.this, memento);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
		 */
		public String getFactoryId() {
			// Must match the registered id of the service set factory for restore to work.
			return ServiceSetEditorInputFactory.FACTORY_ID;
		}
	}

	/**
	 * Created on first call to getPersistable and then reused.
	 */
	private IPersistableElement fPersistableElement;

	/**
	 * Constructor
	 * @param artifact the artifact
	 */
	public ServiceSetEditorInput(MSServiceSet artifact) {
		super(artifact);
	}


	/**
	 * Constructor
	 * @param aServiceSet the service set
	 * @param element the element to select in the service set
	 */
	public ServiceSetEditorInput(ServiceSet aServiceSet,
			Resolvable element) {
		// The element is the item to select once the service set is open; it may be null.
		super(aServiceSet, element);
	}

	/**
	 * Constructor
	 * @param input the file input to adapt
	 */
	public ServiceSetEditorInput(IFileEditorInput input) {
		super(input);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformationImageUtils.getImageDescriptor("icons/full/obj16/service_set.gif"); //$NON-NLS-1$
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
	 * @return the service set linked to this input, <code>null</code> if none
	 */
	@Override
	public ServiceSet getUnit() {
		// The cast holds as long as every constructor is given a service set, a service set
		// artifact or a service set file.
		return (ServiceSet) super.getUnit();
	}

	/**
	 * @return the artifact linked to this input, <code>null</code> if none
	 */
	@Override
	public MSServiceSet getArtefact() {
		return (MSServiceSet) super.getArtefact();
	}
}
