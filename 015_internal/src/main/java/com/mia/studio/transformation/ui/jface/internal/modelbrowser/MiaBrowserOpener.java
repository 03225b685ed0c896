/*
 * Routes resource and EObject browse requests to the Mia model browser handler, logging any
 * CoreException instead of propagating it. openEObject goes through openResource, so both paths
 * share the same error handling.
 */
package com.mia.studio.transformation.ui.jface.internal.modelbrowser;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.handlers.OpenInMiaBrowserHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.facet.util.emf.core.IEObjectBrowserOpener;
import org.eclipse.emf.facet.util.emf.core.IResourceBrowserOpener;

public class MiaBrowserOpener implements IResourceBrowserOpener,
		IEObjectBrowserOpener {

	public static final String NAME = "Mia-Studio Model Browser";

	@Override
	public void openResource(Resource resource) {
		try {
			OpenInMiaBrowserHandler.openModel(resource);
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin
					.getDefault());
		}
	}

	public String getBrowserName() {
		return NAME;
	}

	public void openEObject(EObject eObject) {
		// The object's whole containing resource is opened; the object itself is not passed on to
		// be selected.
		openResource(eObject.eResource());
	}

}
