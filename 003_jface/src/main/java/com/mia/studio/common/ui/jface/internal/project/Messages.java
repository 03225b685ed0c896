/*
 * Localized strings for the project widgets, dialogs, wizards and operations.
 * NLS.initializeMessages in the static block fills each public static field from the messages
 * bundle, matching keys to field names.
 */
package com.mia.studio.common.ui.jface.internal.project;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.mia.studio.common.ui.jface.internal.project.messages"; //$NON-NLS-1$

    /**
     * Each field name must equal a key in the bundle; renaming a field without renaming its key
     * breaks the lookup for that text.
     */
    public static String AbstractLaunchExportInfoGroup_JUnitTestLabel;

    public static String AbstractLaunchExportInfoGroup_ExportBtnText;

    public static String AbstractLaunchExportInfoGroup_SelectionExportAsDirectory;

    public static String AbstractLaunchExportInfoGroup_SuccessMessage;

    public static String AbstractLaunchExportInfoGroup_SuccessMessageTitle;

    public static String AbstractLaunchExportInfoGroup_CommandLineLabel;

    public static String AbstractLaunchExportInfoGroup_MavenConfigurationLabel;

    public static String AbstractLaunchExportInfoGroup_ExportDirectoryGroupTitle;

    public static String AbstractLaunchExportInfoGroup_DirectoryLabel;

    public static String AbstractLaunchExportInfoGroup_ChooseExportLocation;

    public static String AbstractLaunchExportInfoGroup_ChooseExportWorkspaceLocation;

    public static String AbstractLaunchExportInfoGroup_ExportAsGroupTitle;

    public static String AbstractLaunchExportInfoGroup_FailureMessage;

    public static String AbstractLaunchExportInfoGroup_FailureMessageTitle;

    public static String AbstractLaunchExportInfoGroup_LocationHistory;

    /**
     * Field order has no effect on loading; the fields are grouped here only by their name prefix.
     */
    public static String AbstractExtendedWizard_OperationFailure;

    public static String AbstractLaunchInfoGroup_BrowseLocalFileSystem;

    public static String AbstractLaunchInfoGroup_BrowseWorkspace;

    public static String AbstractMiaSaveScopeResourcesHandler_RessourcesSelectionDialogTitle;

    public static String AbstractMiaToolLaunchTab_ErrorMessage;

    public static String FileGroup_DeleteLabel;

    public static String FileGroup_RefreshLabel;

    public static String AbstractLaunchExportTab_Name;

    public static String AbstractRenameArtifactOperation_DuplicateArtifactError;

    public static String AbstractRenameArtifactOperation_DuplicateFileError;

    public static String AbstractRenameArtifactOperation_EmptyArtifactNameError;

    public static String AbstractRenameArtifactOperation_EmptyFileNameError;

    public static String AbstractRenameArtifactOperation_InvalidFileExtension;

    public static String CreateMiaPomHandler_InternalError;

    public static String CreateMiaPomHandler_MiaStudioSourceGeneration;

    public static String CreateMiaPomHandler_SerialisationError;

    public static String IProjectUiUtils_NoMiaStudioProject;

    public static String IProjectUiUtils_NotAMiaStudioProject;

    public static String IProjectUiUtils_ProjectSelectionDialogMessage;

    public static String IProjectUiUtils_SelectionDialogErrorTitle;

    public static String LaunchUIHelper_CreateANewResource;

    public static String LaunchUIHelper_SelectAnExistingResource;

    public static String ModelSelectionDialog_DialogTitle;

    public static String ModelSelectionDialog_FactoryLabel;

    public static String ModelSelectionDialog_FileLabel;

    public static String ModelSelectionDialog_ModelLabel;

    public static String ModelSelectionDialog_ModelToolTip;

    public static String ModelSelectionDialog_RefreshModelBeforeUse;

    public static String ModelSelectionDialog_WorkspaceModelToolTip;
    
    /**
     * Lookup is by name only, so this field, placed apart from its group, still loads as usual.
     */
    public static String ModelSelectionDialog_ModePathRequired;

    public static String ModelSelectionWidget_AllFileExtensionFilter;

    public static String ModelSelectionWidget_BrowseModelToolTip;

    public static String ModelSelectionWidget_BrowseWorkspaceModel;

    public static String ModelSelectionWidget_BrowseWorkspaceModelToolTip;

    public static String ModelSelectionWidget_FormatLabel;

    /**
     * Read from the bundle like every other entry, so its value is set in the properties file and
     * not in code.
     */
    public static String ModelSelectionWidget_HISTORY_PATH_SEPARATOR;

    public static String ModelSelectionWidget_ModelExplorerSelection;

    public static String ModelSelectionWidget_ModelLabel;

    public static String ModelSelectionWidget_ModelPathToolTip;

    public static String ModelSelectionWidget_WriteByMovingElementsLabel;

    public static String ModelSelectionWidget_WriteByMovingElementsToolTip;

    public static String ModelSelectionWidget_OpenModelMessage;

    public static String ModelSelectionWidget_PathAndFormatModelSelection;

    public static String ModelSelectionWidget_RefreshModelBeforeUse;

    public static String ModelSelectionWidget_SaveModelAfter;

    public static String ModelSelectionWidget_SELECT_EXTERNAL_MODEL_FILE;

    public static String NewMiaStudioProjectOperation_AddingJavaNature;

    public static String NewMiaStudioProjectOperation_AddingPluginNature;

    public static String NewMiaStudioProjectOperation_ProjectCreation;

    public static String NewMiaStudioProjectOperation_ProjectCreationAborted;

    public static String NewMiaStudioProjectOperation_ProjectCreationDescription;

    public static String NewMiaStudioProjectOptionsGroup_dependencyToGenUmlUtils;

    public static String NewMiaStudioProjectOptionsGroup_dependencyToGenUtils;

    public static String NewMiaStudioProjectOptionsGroup_dependencyToTransUmlUtils;

    public static String NewMiaStudioProjectOptionsGroup_dependencyToTransUtils;

    public static String NewMiaStudioProjectOptionsGroup_optionalDependencies;

    public static String NewMiaStudioProjectWizard_InvalidMiaProjectName;

    public static String NewMiaStudioProjectWizard_NewMiaStudioProject;

    public static String NewMiaStudioProjectWizard_NewMiaStudioProjectDesc;

    public static String RefactorActionProvider_Rename;

    public static String RenameArtifactDialog_DefaultDialogTitle;

    public static String RenameArtifactDialog_UnexpectedError;

    public static String RenameArtifactDialog_UpdateReferencesInProjects;

    public static String RenameResourceDialog_LinkNames;

    public static String RenameResourceDialog_LogicalName;

    public static String RenameResourceDialog_Resource;

    public static String RenameResourceDialog_ResourceName;

    public static String ScopedResourcesSelectionDialog_DeselectAllButtonText;

    public static String ScopedResourcesSelectionDialog_SelectAllButtonText;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the strings are only read through the static fields.
     */
    private Messages() {
    }
}
