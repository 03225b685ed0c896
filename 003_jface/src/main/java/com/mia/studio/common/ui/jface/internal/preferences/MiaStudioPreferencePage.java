/*
 * Preference page that edits two directory preferences in the plugin's preference store, using
 * directory field editors laid out in a grid.
 */
package com.mia.studio.common.ui.jface.internal.preferences;

import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents the Mia preferences page
 */
public class MiaStudioPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Constructor
     */
    public MiaStudioPreferencePage() {
        super(GRID);
        // Set in the constructor so the store is already in place when the field editors are
        // created, loaded and saved.
        setPreferenceStore(MiaCommonUiJfacePlugin.getDefault().getPreferenceStore());
        setDescription(Messages.MiaEditionPreferencePage_MiaStudioPreferencesPageTitle);
    }

    @Override
    public void createFieldEditors() {
        // These keys are the ones the preferences initializer gives defaults, and only when the
        // matching default directory exists.
        addField(new DirectoryFieldEditor("mia.lm.directory", Messages.MiaEditionPreferencePage_PreferencesLicencesDirectory, getFieldEditorParent())); //$NON-NLS-1$
        addField(new DirectoryFieldEditor("mia.user.directory", Messages.MiaEditionPreferencePage_PreferencesUserDataDirectory, getFieldEditorParent())); //$NON-NLS-1$
    }

    /**
     * Nothing to prepare here, because the store and description are set in the constructor.
     */
    @Override
    public void init(final IWorkbench workbench) {
    }
    
}
