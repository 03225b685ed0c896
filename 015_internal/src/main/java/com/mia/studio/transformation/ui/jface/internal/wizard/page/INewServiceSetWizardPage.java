package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import scriptor.trans.io.model.BasicServiceSet;

/**
 * The interface of the wizard page to create a service set in MIA Studio
 * 
 */
public interface INewServiceSetWizardPage extends INewTransformationArtefactPage {
	
	/**
	 * Returns the managed model
	 * @return the managed model
	 */
	BasicServiceSet getModel();
}
