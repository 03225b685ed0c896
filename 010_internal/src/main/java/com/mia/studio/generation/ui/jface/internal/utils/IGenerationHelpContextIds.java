package com.mia.studio.generation.ui.jface.internal.utils;

/**
 * Help context of Generation-View.
 * 
 * <p>
 * Note that actual context ids must be prefixed by the plug-in id, so the full
 * context ids for help are <code>com.mia.studio.generation.ui.jface.<ID_HERE></code>.
 * 
 */
public interface IGenerationHelpContextIds {

	/**
	 * Prefix for all contributions.
	 */
	public static final String PREFIX = "com.mia.studio.generation.ui.jface" + "."; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Help context id for the new package wizard.
	 */
	public static final String NEW_PACKAGE_WIZARD = PREFIX
			+ "new_package_wizard"; //$NON-NLS-1$

	/**
	 * Help context id for the new profile wizard.
	 */
	public static final String NEW_PROFILE_WIZARD = PREFIX
			+ "new_profile_wizard"; //$NON-NLS-1$

}
