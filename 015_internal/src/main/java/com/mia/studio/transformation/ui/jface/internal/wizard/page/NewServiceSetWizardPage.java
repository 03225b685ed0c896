package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;

import scriptor.trans.io.model.BasicServiceSet;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * Wizard pages to create a new service set
 * 
 * @generated NOT
 */
public class NewServiceSetWizardPage extends AbstractNewTransformationArtefactWizardPage implements INewServiceSetWizardPage {

	/**
	 * Creates a new <code>NewServiceSetWizardPage</code>
	 * 
	 * @param initialSelection
	 */
	public NewServiceSetWizardPage(IStructuredSelection initialSelection) {
		super(NewServiceSetWizardPage.class.getName(), initialSelection);
	}

	/**
	 * Retrieves the help context ID
	 * 
	 * @return always null
	 * @generated NOT
	 */
	@Override
	protected String getHelpContextId() {
		return null;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected void initialize() {
		setTitle(Messages.NewServiceSetWizardPage_PageTitle);
		setDescription(Messages.NewServiceSetWizardPage_PageDescription);
		setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/wizban/newserviceset_wiz.png")); //$NON-NLS-1$
		setFileExtension("sst");
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected BasicServiceSet createModel() {
		return BasicUnitModelFactory.eINSTANCE.createServiceSet();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	public BasicServiceSet getModel() {
		return (BasicServiceSet) super.getModel();
	}
}
