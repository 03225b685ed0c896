package com.mia.studio.common.core.artefact.utils;

/**
 * An extension for the {@link IArtefactFilter}
 * 
 */
public interface IArtefactFilterExtension {

	/**
	 * Return the authority of the {@link IArtefactFilter}
	 * @return The <code>authority</code> of this {@link IArtefactFilter}
	 */
	Object getAuthority();
	
}
