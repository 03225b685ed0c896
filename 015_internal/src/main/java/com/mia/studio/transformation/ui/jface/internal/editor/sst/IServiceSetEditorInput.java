package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput;

import scriptor.trans.rules.ProjectUnit;

/**
 * The service set editor input interface
 */
public interface IServiceSetEditorInput extends IUnitEditorInput {

	/**
	 * @return the source unit linked to this input, <code>null</code> if none
	 */
	public ProjectUnit getUnit();

	/**
	 * @return the artifact linked to this input, <code>null</code> if none
	 */
	public MSServiceSet getArtefact();
}
