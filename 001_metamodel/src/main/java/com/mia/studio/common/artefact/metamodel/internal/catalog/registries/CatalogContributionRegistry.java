/*
 * Finds every "contribution" element declared on the catalog_contribution extension point,
 * instantiates the class each one names, and keeps the resulting contribution objects in one list.
 * The scan runs once, in the private constructor, when the INSTANCE singleton is created. After
 * that the list is only read, through getContributions, by the catalog manager. Broken entries are
 * logged and left out, so one bad extension does not stop the others from loading.
 */
package com.mia.studio.common.artefact.metamodel.internal.catalog.registries;

import com.mia.studio.common.artefact.metamodel.MiaCommonArtefactPlugin;
import com.mia.studio.common.artefact.metamodel.catalog.ICatalogContribution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Registry for Contributions to the catalog.
 * See "catalog_contribution" extension point
 * 
 *
 */
public final class CatalogContributionRegistry {
	/**
	 * The constant strings below are compile-time constants, so they are already set when this
	 * initializer runs the extension scan.
	 */
	public static final CatalogContributionRegistry INSTANCE = new CatalogContributionRegistry();
	
	private static final String PLUGIN_ID = "com.mia.studio.common.artefact.metamodel"; //$NON-NLS-1$
	private static final String CATALOG_EXT_POINT = PLUGIN_ID + ".catalog_contribution"; //$NON-NLS-1$
	private static final String CONTRIBUTION_ELT = "contribution"; //$NON-NLS-1$
	private static final String CLASS_ATTR = "class"; //$NON-NLS-1$

	/**
	 * Filled only during construction; getContributions returns this same list, so every caller
	 * shares it.
	 */
	private final List<ICatalogContribution> catContributions = new ArrayList<ICatalogContribution>();
	
	private CatalogContributionRegistry() {
		// Private constructor to avoid instantiation (singleton)
		initContributionsRegistry();
	}

	public List<ICatalogContribution> getContributions() {
		return catContributions;
	}
	
	/**
	 * Init the Catalog "contribution" registry. Contributions must implement
	 * the "ICatalogContribution" interface 
	 */
	private void initContributionsRegistry() {
		
		// Look up the catalog contribution extension point
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint point = registry.getExtensionPoint(CATALOG_EXT_POINT);
		// If the extension point is not registered, the error is logged and the list stays empty.
		if (point != null) {
			for (IExtension extension : point.getExtensions()) {
				for (IConfigurationElement ce : extension.getConfigurationElements()) {
					// Child elements with any other name are skipped without logging.
					if (CONTRIBUTION_ELT.equals(ce.getName())) {
						String className = ce.getAttribute(CLASS_ATTR);

						// An entry with no class attribute cannot be instantiated, so it is logged
						// and skipped.
						if (className == null) {
							logError(
									null, 
									"Mia-Studio core framework badly initialized : empy class name "
											+ " in " + CATALOG_EXT_POINT //$NON-NLS-1$
											+ " extension from " + extension.getContributor().getName()); //$NON-NLS-1$
						} else {
							try {
								// If instantiation throws CoreException, only this contribution is
								// dropped and scanning goes on.
								ICatalogContribution catContribution = (ICatalogContribution) ce.createExecutableExtension(CLASS_ATTR);
								catContributions.add(catContribution);
							} catch (CoreException e) {
								logError(
										e,
										"Mia-Studio core framework badly initialized : Could Not instantiate "
												+ className
												+ " catalog contribution class." //$NON-NLS-1$
												+ CATALOG_EXT_POINT + " extension point."); //$NON-NLS-1$
							}
						}
					}
				}
			}
		} else {
			logError(null, "Mia-Studio core framework badly initialized : Could Not retrieve "
					+ CATALOG_EXT_POINT + " extension point."); //$NON-NLS-1$
		}

	}
	
	/**
	 * The throwable may be null when there is no exception to attach.
	 */
	private static void logError(Throwable throwable, String message) {
		
		IStatus status = new Status(
				IStatus.ERROR,
				PLUGIN_ID,
				message,
				throwable);
		
		MiaCommonArtefactPlugin.getDefault().getLog().log(status);
		
	}

}
