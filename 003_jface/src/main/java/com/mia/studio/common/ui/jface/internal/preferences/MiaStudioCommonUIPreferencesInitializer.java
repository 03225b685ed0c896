package com.mia.studio.common.ui.jface.internal.preferences;

import com.mia.core.AbstractDirectories;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class is in charge of initializing default preferences.
 * 
 */
public class MiaStudioCommonUIPreferencesInitializer extends AbstractPreferenceInitializer {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeDefaultPreferences() {
        // Defaults are written only to the default layer, so values the user has already set are
        // kept.
        IPreferenceStore store = MiaCommonUiJfacePlugin.getDefault().getPreferenceStore();
        
        // initialize logs life duration and its unit
        store.setDefault("mia.logs.lifeDuration", 7); //$NON-NLS-1$
        // The unit is stored as a bare int whose meaning is decided by whatever reads it.
        store.setDefault("mia.logs.lifeDurationUnit", 6); //$NON-NLS-1$
            
        // When default LmDirectory exists the default value for the preference is set to the default directory
        File defaultLmDirectory = AbstractDirectories.getDefaultLm();
        // If the directory is missing, no default is set and the preference stays empty until the
        // user chooses one.
        if (defaultLmDirectory.exists()) {
            store.setDefault("mia.lm.directory", defaultLmDirectory.getAbsolutePath()); //$NON-NLS-1$
        }
            
        // When default UserDataDirectory exists the default value for the preference is set to the default directory
        File defaultUserDirectory = AbstractDirectories.getDefaultUserData();
        if (defaultUserDirectory.exists()) {
            store.setDefault("mia.user.directory", defaultUserDirectory.getAbsolutePath()); //$NON-NLS-1$
        }
        
    }
    
}
