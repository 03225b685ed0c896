package com.mia.itmf.modelmanager.ui.internal.exported.widget;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;

/**
 * A field where the user types or picks the URI of a model of the workspace. Its SWT control is
 * given by {@code getAdapter(Control.class)}.
 */
public interface IResourceFieldWidget extends IAdaptable {

	/**
	 * @return the URI in the field, or null when it is empty
	 */
	URI getURI();

	/**
	 * @param uri the URI to show, or null to empty the field
	 */
	void setURI(URI uri);
}
