package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditor;

import org.eclipse.ui.INavigationLocationProvider;

/**
 * Service set editor interface
 */
public interface IServiceSetEditor extends IUnitEditor, INavigationLocationProvider {

	/* (non-Javadoc)
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.AbstractResolvableEditor#getResolvableEditorInput()
	 */
	@Override
	public IServiceSetEditorInput getResolvableEditorInput();
}
