/*
 * Creates a service set file through the inherited steps, with no model customization and the
 * default writer.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import org.eclipse.core.resources.IFile;

import scriptor.trans.io.model.BasicServiceSet;

public class NewServiceSetOperation extends AbstractNewTransformationArtefactOperation {

	public NewServiceSetOperation(IFile location, BasicServiceSet model) {
		super(location, model);
	}
	
}
