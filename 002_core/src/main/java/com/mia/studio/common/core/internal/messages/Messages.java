/*
 * Holds localized message strings as static fields that the Eclipse NLS mechanism fills from the
 * messages properties bundle when the class loads; callers read the fields directly.
 */
package com.mia.studio.common.core.internal.messages;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.mia.studio.common.core.internal.messages.messages"; //$NON-NLS-1$

	public static String ArtefactUtils_Processing;
	
	public static String ArtefactUtils_ComputingRequiredBundles;
	
	public static String ArtefactUtils_ComputingAccessibleArtefacts;
	
	public static String ArtefactUtils_AccessingContainedArtefacts;
	
	public static String ArtefactUtils_ResolvingWorkspaceArtefacts;

	public static String ArtefactUtils_UnknownMetamodel;	
	
    /**
     * Runs once at class load, so every field is filled before any caller can read it.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
