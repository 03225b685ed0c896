/*
 * Holds localized strings for the launch operations; the static block fills each public static
 * String field from the messages bundle by matching field names when the class loads.
 */
package com.mia.studio.common.ui.jface.internal.launch.operation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.mia.studio.common.ui.jface.internal.launch.operation.messages"; //$NON-NLS-1$

	public static String ExportAsOperation_RequiresSharedFileForRunConfig;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
