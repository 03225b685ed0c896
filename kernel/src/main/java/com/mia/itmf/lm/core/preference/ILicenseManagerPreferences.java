package com.mia.itmf.lm.core.preference;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The preferences of the licence manager, kept in the workspace: the address of the licence
 * server, which wins over the one of the licence preference page.
 */
public interface ILicenseManagerPreferences {

	/** Key of the address of the licence server */
	String LICENCE_SERVER_ADDRESS = "licence/address"; //$NON-NLS-1$

	/** The preferences of the workspace */
	ILicenseManagerPreferences DEFAULT = new ILicenseManagerPreferences() {

		@Override
		public IEclipsePreferences getPreferences() {
			// Instance scope is the workspace. The node is named by this key string, which must
			// stay unchanged to find saved addresses.
			return InstanceScope.INSTANCE.getNode("com.mia.itmf.lm.core"); //$NON-NLS-1$
		}

		@Override
		public String getLicenceServerAddress() {
			// Defaults to "" so callers never get null when no address is set.
			return getPreferences().get(LICENCE_SERVER_ADDRESS, ""); //$NON-NLS-1$
		}
	};

	/**
	 * @return the preference node of the licence manager
	 */
	IEclipsePreferences getPreferences();

	/**
	 * @return the address of the licence server, empty if none is set
	 */
	String getLicenceServerAddress();
}
