package com.mia.studio.transformation.ui.jface.internal.propertypage;

/**
 * Interface useful to the ArtifactPropertyPage Class. This Interface is used in
 * method{@link ArtifactPropertyPage#doSave(org.eclipse.core.resources.IFile, scriptor.trans.io.model.BasicProjectUnit, boolean, String)}
 * 
 *
 */
public interface IArtifactPropertyPage {

	/**
	 * Called by doSave through the page's self reference after the file has been written.
	 */
	void refreshProjectInExplorer(final Object element);

}
