/*
 * Localized strings for the preference pages; the static block gives each public static field the
 * value of the bundle key that has the same name.
 */
package com.mia.studio.common.ui.jface.internal.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.mia.studio.common.ui.jface.internal.preferences.messages"; //$NON-NLS-1$
    
    public static String MiaEditionPreferencePage_MiaStudioPreferencesPageTitle;
    public static String MiaEditionPreferencePage_PreferencesLicencesDirectory;
    public static String MiaEditionPreferencePage_PreferencesUserDataDirectory;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private because the class is only used through its static fields.
     */
    private Messages() {}
}
