/*
 * Holds the localized user-interface strings for the generation tooling as public static String
 * fields, which the Eclipse NLS helper fills in once when the class is first initialized. The
 * static block passes the bundle base name and this class to NLS.initializeMessages, which reads
 * the matching properties file and copies each value into the field of the same name. Callers read
 * the fields directly; the JVM runs that block before the first field read, so no explicit setup
 * call is needed. The class holds no other state and cannot be instantiated.
 */
package com.mia.studio.generation.ui.jface.internal.project;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS matters only for the static helpers it inherits. All loading happens through
 * reflection over the fields declared here, so adding a message means adding both a field and a
 * properties entry with exactly the same name.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the message bundle, resolved through this class's class loader as a properties
	 * file path built from the dotted name plus locale suffixes. For example, the French variant
	 * is looked up before the plain messages file, and keys missing from a variant fall back to
	 * the base file. Renaming or moving the properties file without updating this value leaves
	 * every field without a real translation. The trailing marker tells Eclipse string
	 * externalization tools not to report this literal.
	 */
	private static final String BUNDLE_NAME = "com.mia.studio.generation.ui.jface.internal.project.messages"; //$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final. NLS fills only fields with exactly those
	 * modifiers, so a final or non-public field would keep no loaded value. The properties key
	 * must match the field name character for character, including case and any unusual spelling.
	 * A field with no key gets a placeholder text naming the missing message and the bundle, and a
	 * warning is logged. A key with no field is reported as unused.
	 */
	public static String              AbstractPackageEditionHandler_CannotModifySystemPackage;
	public static String              AbstractPackageEditionHandler_NewPackageElement;
	public static String              AbstractPackageElementPropertyPage_DuplicateElementName;
	public static String              AbstractPackageElementPropertyPage_InvalidElementName;
	public static String              AbstractPackageElementPropertyPage_validNameRequired;
	/**
	 * The properties file is read with the standard Properties loader, so characters outside
	 * ISO-8859-1 in any of these values must be written as unicode escapes in the file. Otherwise
	 * they show up garbled in the dialog.
	 */
	public static String              AbstractPkgElementPropertiesDialog_ApplicableType;
	public static String              AbstractPkgElementPropertiesDialog_CreationError;
	public static String              AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull;
	public static String              AbstractPkgElementPropertiesDialog_WrongElementType;
	public static String              AbstractPkgElementPropertiesDialog_Attributes;
	public static String              AbstractPkgElementPropertiesDialog_Category;
	public static String              AbstractPkgElementPropertiesDialog_EditPropertiesTitle;
	public static String              AbstractPkgElementPropertiesDialog_NewKind;
	public static String              AbstractPkgElementPropertiesDialog_Package;
	public static String              AbstractPkgElementPropertiesDialog_ReadOnly;
	public static String              AbstractPkgElementPropertiesDialog_SingleEvaluation;
	public static String              AbstractPkgElementPropertiesDialog_Type;
	public static String              AbstractPkgElementPropertiesDialog_FileEncoding;
	public static String              AbstractPkgElementPropertiesDialog_Visibility;
	/**
	 * Values are loaded once, for the locale in effect when the class is initialized. Changing the
	 * default locale later does not refresh any field here or below.
	 */
	public static String              ActionMutationOperation_MutationLabel;
	/**
	 * Button and group labels are plain strings. Keyboard mnemonics, if any, live only in the
	 * properties values, and SWT interprets an ampersand there, so a literal ampersand must be
	 * doubled in the file.
	 */
	public static String              ActionSignatureGroup_AddButtonLabel;
	public static String              ActionSignatureGroup_EditButtonLabel;
	public static String              ActionSignatureGroup_Parameters;
	public static String              ActionSignatureGroup_RemoveButtonLabel;
	public static String              ActionSignatureGroup_ReturnObjectsKind;
	public static String              ActionSignatureGroup_ReturnType;
	public static String              ActionSignatureGroup_ScriptParameter;
	public static String              ActionSignatureGroup_ScriptReturnType;
	/**
	 * A value that contains numbered slots such as {0} is stored as a raw pattern. It has to be
	 * passed through NLS.bind with the arguments before display, or the braces appear verbatim.
	 */
	public static String              ActionsView_CalledScripts;
	public static String              ActionsView_CannotDeleteSelection;
	public static String              ActionsView_CannotExtendSystemPackage;
	public static String              ActionsView_ConfirmActionRemoval;
	public static String              ActionsView_DeclarationsOf;
	public static String              ActionsView_Elements;
	public static String              ActionsView_GoToOverridenScript;
	public static String              ActionsView_GoToOverridingScript;
	public static String              ActionsView_GoToSubScript;
	public static String              ActionsView_GoToSuperScript;
	public static String              ActionsView_NewMenuLabel;
	public static String              ActionsView_NewPackageExtension;
	public static String              ActionsView_NoExtendedPackage;
	public static String              ActionsView_OverrideIn;
	public static String              ActionsView_RefactorMenuLabel;
	public static String              ActionsView_ReferencesTo;
	public static String              ActionsView_SelectActionsFromOneHierarchy;
	public static String              ActionsView_ShowInheritedScripts;
	public static String              ActionsView_ShowOverridableScripts;
	public static String              ActionsView_ThisScript;
	public static String              ActionsView_View;
	public static String              ActionsViewMenuSupport_FindReferences;
	public static String              CategoriesView_Add;
	/**
	 * Field order has no effect on loading, because NLS matches by name only. Fields with
	 * different prefixes can sit among each other, as here, without changing any value.
	 */
	public static String              GenerationViewUtils_CategoryAlreadyExists;
	public static String              CategoriesView_ConfirmSuppression;
	public static String              GenerationViewUtils_NameOfNew;
	public static String              GenerationViewUtils_New;
	public static String              CategoriesView_NewNameFor;
	public static String              CategoriesView_NotRemovableWarning;
	public static String              CategoriesView_Properties;
	public static String              CategoriesView_Remove;
	public static String              CategoriesView_Rename;
	public static String              CategoriesView_SelectAType;
	/**
	 * Each field is independent. Two fields may hold identical text in the properties file, and
	 * changing one value never affects another field.
	 */
	public static String              CompareWithEachOtherHandler_CompareWithEachOther;
	public static String              CompareWithEachOtherHandler_IncompatibleTypes;
	public static String              CompareWithLocalHistoryHandler_CompareWithLocalHistory;
	public static String              CompareWithLocalHistoryHandler_LocalHistory;
	public static String              CompareWithLocalHistoryHandler_SelectAPreviousVersion;
	public static String              CompareWithPreviousVersionHandler_CompareWithPreviousVersion;
	public static String              CompareWithPreviousVersionHandler_NotAResourceError;
	public static String              CompareWithSourceHandler_CompareWithSource;
	public static String              CompareWithSourceHandler_NoSourceFound;
	public static String              CompositePackageEditionOperation_Redoing;
	public static String              CompositePackageEditionOperation_Undoing;
	/**
	 * The prefix before the underscore only groups the names. NLS treats the whole identifier as
	 * one flat key and does not interpret the underscore.
	 */
	public static String              GenerationLaunchFileTab_TabName;
	public static String              GenerationLaunchMainTab_GenerateIntoFileLabel;
	public static String              GenerationLaunchMainTab_GenerateOnScreenLabel;
	public static String              GenerationLaunchMainTab_GenerateTracesLabel;
	public static String              GenerationLaunchMainTab_ModeLabel;
	public static String              GenerationLaunchMainTab_RunConfigError;
	public static String              GenerationLaunchMainTab_TabTitle;
	public static String              GenerationLaunchMainTab_TracesLabel;
	public static String              GenerationLaunchShortcut_ConfigurationChooserDialogTitle;
	public static String              GenerationLaunchShortcut_InavlidModelURI;
	public static String              GenerationLaunchShortcut_MisssingSaveLocation;
	public static String              GenerationLaunchShortcut_NotLaunchable;
	public static String              GenerationLaunchShortcut_SelectAConfiguration;
	public static String              GenerationLaunchShortcut_SelectConfigSaveLocation;
	public static String              GenerationLaunchShortcut_UnableToFindProject;
	public static String              GenerationLaunchShortcut_UnableToFindThePackage;
	public static String              GenerationLaunchTracesTab_TabName;
	/**
	 * Numbered suffixes are ordinary key names. NLS assigns nothing by position, so the properties
	 * file needs one entry per field named with exactly the same digits, for example a key ending
	 * in _2 for the third field of this run.
	 */
	public static String              GenerationResultsView_0;
	public static String              GenerationResultsView_1;
	public static String              GenerationResultsView_2;
	public static String              GenerationResultsView_3;
	/**
	 * Strings used as progress or task labels are read like any other field. They need no
	 * synchronization, because class initialization finishes before any thread can see the values.
	 */
	public static String              GeneratorInfoGroup_ComputingPackages;
	public static String              GeneratorInfoGroup_ComputingScenarios;
	public static String              GeneratorInfoGroup_ComputingSymbolicNames;
	public static String              GeneratorInfoGroup_ContainerLabel;
	public static String              GeneratorInfoGroup_MiaStudioExtensionPoints;
	public static String              GeneratorInfoGroup_MissingItemWarningLabel;
	public static String              GeneratorInfoGroup_NoLaunchablePakages;
	public static String              GeneratorInfoGroup_ProposeDependencies;
	public static String              GeneratorInfoGroup_ScenarioRequired;
	/**
	 * Error and warning texts in this run are resolved the same way as labels. When their key is
	 * missing, the user sees the NLS placeholder text rather than an empty message, which makes a
	 * missing entry easy to spot at run time.
	 */
	public static String              NewFileTemplateHandler_MissingMetaObjectSelection;
	public static String              NewMiaStudioPackageOperation_aborted;
	public static String              NewMiaStudioGenerationArtefactWizardPage_Documentation;
	public static String              NewMiaStudioGenerationArtefactWizardPage_duplicateArtefactName;
	public static String              NewMiaStudioGenerationArtefactWizardPage_InitializeContent;
	public static String              NewMiaStudioGenerationArtefactWizardPage_Loading_Metamodels;
	public static String              NewMiaStudioGenerationArtefactWizardPage_Metamodel;
	public static String              NewMiaStudioGenerationArtefactWizardPage_MetamodelRepositoryAccessError;
	public static String              NewMiaStudioGenerationArtefactWizardPage_MissingBundleSymbolicName;
	public static String              NewMiaStudioGenerationArtefactWizardPage_MissingMetamodel;
	public static String              NewMiaStudioGenerationArtefactWizardPage_MissingName;
	public static String              NewMiaStudioGenerationArtefactWizardPage_MoreThanOneMetamodelInProject;
	public static String              NewMiaStudioGenerationArtefactWizardPage_Name;
	public static String              NewMiaStudioGenerationArtefactWizardPage_NotMiaProject;
	/**
	 * The operation fields are not declared next to each other; the aborted entry above and these
	 * creation steps are all matched by name, so their order in the source and in the properties
	 * file can differ.
	 */
	public static String              NewMiaStudioPackageOperation_aborted_exists;
	public static String              NewMiaStudioPackageOperation_PackageCreation;
	public static String              NewMiaStudioPackageOperation_PackageRefresh;
	public static String              NewMiaStudioPackageOperation_PackageWriting;
	public static String              NewMiaStudioPackageOperation_RegisteringExtensionPoint;
	public static String              NewMiaStudioPackageWizard_NewGenerationPackage;
	public static String              NewMiaStudioPackageWizard_NewMiaStudioPackage;
	public static String              NewMiaStudioPackageWizard_NewMiaStudioPackagetDesc;
	public static String              NewMiaStudioPackageWizard_OperationFailure;
	public static String              NewMiaStudioPackageWizardPage_DuplicatePackageName;
	public static String              NewMiaStudioPackageWizardPage_ExtendedPackage;
	public static String              NewMiaStudioPackageWizardPage_ExtendedPackageLabelFormat;
	public static String              NewMiaStudioPackageWizardPage_Extends;
	public static String              NewMiaStudioPackageWizardPage_InvalidFileExtension;
	public static String              NewMiaStudioPackageWizardPage_PageDescription;
	public static String              NewMiaStudioPackageWizardPage_PageTitle;
	public static String              NewMiaStudioPackageWizardPage_SystemNameNotAllowed;
	public static String              NewMiaStudioPackageWizardPage_UnknownMetamodel;
	public static String              NewMiaStudioProfileOperation_aborted;
	public static String              NewMiaStudioProfileOperation_aborted_exists;
	public static String              NewMiaStudioProfileOperation_ProfileCreation;
	public static String              NewMiaStudioProfileOperation_ProfileRefresh;
	public static String              NewMiaStudioProfileOperation_ProfileWriting;
	public static String              NewMiaStudioProfileOperation_RegisteringExtensionPoint;
	public static String              NewMiaStudioProfileWizard_NewGenerationProfile;
	public static String              NewMiaStudioProfileWizard_OperationFailure;
	public static String              NewMiaStudioProfileWizardPage_DuplicateProfileName;
	public static String              NewMiaStudioProfileWizardPage_InvalidFileExtension;
	public static String              NewMiaStudioProfileWizardPage_PageDescription;
	public static String              NewMiaStudioProfileWizardPage_PageTitle;
	public static String              NewScriptDialog_Documenation;
	/**
	 * Adding a field anywhere in the class is enough for NLS to pick it up on the next start. No
	 * registration list or index has to be updated alongside the properties entry.
	 */
	public static String              AbstractActionPropertiesDialog_Signature;
	public static String              AbstractNewMiaStudioGenerationArtefactWizardPage_CreationNotAllowedInThisEdition;
	public static String              AbstractGenerationStatisticsSource_LabelGeneration;
	public static String              BasicIDEGenerationAdapter_StepsSelectionDialogMessage;
	public static String              BasicIDEGenerationAdapter_StepsSelectionDialogTitle;
	public static String              BrowseCurrentScriptHandler_ErrorDialogTitle;
	public static String              BrowseCurrentScriptHandler_MissingScriptMessage;
	/**
	 * The statistics labels form a parallel set. Each label string is looked up on its own, so a
	 * missing entry affects only the one label that lacks a key.
	 */
	public static String              PackageStatisticsPropertyPage_LabelFilesTemplates;
	public static String              PackageStatisticsPropertyPage_LabelLines;
	public static String              PackageStatisticsPropertyPage_LabelMacros;
	public static String              PackageStatisticsPropertyPage_LabelPostActions;
	public static String              PackageStatisticsPropertyPage_LabelPostWriteActions;
	public static String              PackageStatisticsPropertyPage_LabelPreActions;
	public static String              PackageStatisticsPropertyPage_LabelPreConditions;
	public static String              PackageStatisticsPropertyPage_LabelScenarios;
	public static String              PackageStatisticsPropertyPage_LabelScript;
	public static String              PackageStatisticsPropertyPage_LabelServices;
	public static String              PackageStatisticsPropertyPage_LabelTags;
	public static String              PackageStatisticsPropertyPage_LabelTemplates;
	public static String              PackageStatisticsPropertyPage_LabelTypes;
	/**
	 * Tooltip and label fields sit side by side. Whether a value has slots to fill depends only on
	 * its text in the properties file, not on anything declared here.
	 */
	public static String              DirectoryInfoGroup_BrowseFileSystemToolTip;
	public static String              DirectoryInfoGroup_BrowseWorkspaceToolTip;
	public static String              DirectoryInfoGroup_EmptyGenerationDirectory;
	public static String              DirectoryInfoGroup_EmptyGenerationDirectoryToolTip;
	public static String              DirectoryInfoGroup_GroupTitle;
	public static String              DirectoryInfoGroup_HandcodedFragmentsLabel;
	public static String              DirectoryInfoGroup_OutputDirRequired;
	public static String              DirectoryInfoGroup_OutputLabel;
	public static String              DirectoryInfoGroup_RefreshGenerationDirectory;
	public static String              DirectoryInfoGroup_RefreshGenerationDirectoryToolTip;
	public static String              DirectoryInfoGroup_SaveAsOutputLabel;
	public static String              DirectoryInfoGroup_SelectContainerMessage;
	public static String              DirectoryInfoGroup_SelectDirectoryMessage;
	public static String              DirectoryInfoGroup_SourceLabel;
	public static String              EditorUtils_InvalidPackageEditorInput;
	public static String              EmptyGenerationDir_message;
	public static String              EmptyGenerationDir_title;
	/**
	 * Another numbered run, from 0 to 8. Removing a field from the middle does not renumber the
	 * others; the properties key for the removed field is then reported as unused.
	 */
	public static String              ExportTracesXMLFormatOperation_0;
	public static String              ExportTracesXMLFormatOperation_1;
	public static String              ExportTracesXMLFormatOperation_2;
	public static String              ExportTracesXMLFormatOperation_3;
	public static String              ExportTracesXMLFormatOperation_4;
	public static String              ExportTracesXMLFormatOperation_5;
	public static String              ExportTracesXMLFormatOperation_6;
	public static String              ExportTracesXMLFormatOperation_7;
	public static String              ExportTracesXMLFormatOperation_8;
	/**
	 * A field read before it has been assigned a value would be null. Because the static block
	 * runs during class initialization, code outside this class always observes either a loaded
	 * value or the missing-message placeholder.
	 */
	public static String              FileInfoGroup_GenerateBeforeWriting;
	public static String              FileInfoGroup_LineSeparator;
	public static String              FileInfoGroup_OverwriteOnlyWhenModified;
	public static String              FileInfoGroup_GroupName;
	public static String              FilenameLifecycleOperation_AddFilename;
	public static String              FilenameLifecycleOperation_RemoveFilename;
	public static String              FileResultEditorInput_CurrentContent;
	public static String              FileResultEditorInput_LastModified;
	public static String              FileResultEditorInput_Output;
	public static String              FileResultEditorInput_PreviousContent;
	public static String              FileResultEditorInput_SameAsOutput;
	public static String              FileResultEditorInput_Source;
	public static String              FileResultView_FindText;
	public static String              FileResultView_FindTraceStep;
	/**
	 * Progress text for multi-step work comes from plain fields here. Any per-item detail must be
	 * added by the caller, for example through NLS.bind, if the value has a slot for it.
	 */
	public static String              ImportGenerationProjectOperation_AddingRequiredBundles;
	public static String              ImportGenerationProjectOperation_ImportingGenerationArtefacs;
	public static String              ImportGenerationProjectOperation_Processing;
	public static String              ImportGenerationProjectWizard_CouldNotCompleteImport;
	public static String              ImportGenerationProjectWizard_SelectFilesToOverwrite;
	/**
	 * The numbered wizard page keys follow the same rule as the other numbered runs: the digit is
	 * part of the name and nothing more.
	 */
	public static String              ImportGenerationProjectWizardPage_0;
	public static String              ImportGenerationProjectWizardPage_1;
	public static String              ImportGenerationProjectWizardPage_Title;
	public static String              ImportGenerationProjectWizardPage_Description;
	public static String              ImportGenerationProjectWizardPage_lblFromProjectFile_text;
	public static String              ImportGenerationProjectWizardPage_Browse;
	public static String              ImportGenerationProjectWizardPage_btnSelectAll_text;
	public static String              ImportGenerationProjectWizardPage_btnDeselectAll_text;
	public static String              ImportGenerationProjectWizardPage_btnOverrideExisitingResource_text;
	public static String              ImportGenerationProjectWizardPage_MissingSourceProjectPath;
	public static String              ImportGenerationProjectWizardPage_InvalidSourceProjectPath;
	public static String              ImportGenerationProjectWizardPage_NotAMiaStudioProject;
	public static String              ImportGenerationProjectWizardPage_NothingToImport;
	/**
	 * Launch group labels are looked up once for the whole process. Every tab or dialog that reads
	 * them shares the same String instances.
	 */
	public static String              LaunchGeneratorGroup_ApplicableTypeLabel;
	public static String              LaunchGeneratorGroup_ApplyToSubtypes;
	public static String              LaunchGeneratorGroup_GroupTitle;
	public static String              LaunchGeneratorGroup_PackageLabel;
	public static String              LaunchGeneratorGroup_ScenarioLabel;
	public static String              LaunchGeneratorGroup_WorkspaceOnly;
	/**
	 * Values used as both menu and view labels still come from one field each. Giving a view and
	 * its menu entry different texts therefore needs two separate fields and keys.
	 */
	public static String              MetaObjectsView_Alphabetic;
	public static String              MetaObjectsView_BrowseMetamodel;
	public static String              MetaObjectsView_Inheritance;
	public static String              MetaObjectsView_MaskEmptyTypes;
	public static String              MetaObjectsView_Packages;
	public static String              MetaObjectsView_ShowOverridableTypes;
	public static String              MetaObjectsView_Types;
	public static String              MetaObjectsView_UnavailableMetamodelBrowser;
	public static String              MetaObjectsView_View;
	public static String              MetaObjectsView_ViewAlphabetic;
	public static String              MetaObjectsView_ViewPackages;
	/**
	 * A newly added group needs its properties entries added at the same time. Otherwise its
	 * labels display the NLS placeholder text until the file is updated.
	 */
	public static String              ModelInfoGroup_GroupTitle;
	public static String              ModelInfoGroup_MetamodelLabel;
	public static String              ModelInfoGroup_ModePathRequired;
	public static String              ModelInfoGroup_DuplicateMetamodel;
	public static String              OverrideInOperation_MissingArtefact;
	public static String              OverrideInOperation_OverrideActions;
	/**
	 * Editor messages, including questions shown in confirmation prompts, are stored as the full
	 * sentence. Any name inserted into them depends on slots in the properties value.
	 */
	public static String              PackageEditor_NoScriptSelected;
	public static String              PackageEditor_PackageEditionNotAllowed;
	public static String              PackageEditor_SaveChangesQuestion;
	public static String              PackageEditor_SaveToolTip;
	public static String              PackageEditor_ShowInProjectExplorer;
	public static String              PackageEditorInput_InvalidInput;
	public static String              PackageEditorInput_InvalidPackageFile;
	public static String              PackageEditorInput_InvalidPackateMetamodel;
	public static String              PackageElementEditorPart_MenuGoToLabel;
	public static String              PackageElementEditorPart_ShowReferencedScript;
	/**
	 * Search page option labels are independent booleans in the UI but plain strings here. No
	 * field carries state beyond its text.
	 */
	public static String              PackageElementSearchPage_Attributes;
	public static String              PackageElementSearchPage_CaseSensitive;
	public static String              PackageElementSearchPage_ContainingText;
	public static String              PackageElementSearchPage_InDocumentation;
	public static String              PackageElementSearchPage_InSource;
	public static String              PackageElementSearchPage_InvalidRegularExpression;
	public static String              PackageElementSearchPage_Name;
	public static String              PackageElementSearchPage_RegularExpression;
	public static String              PackageElementSearchPage_ScriptType;
	public static String              PackageElementSearchPage_SingleEvaluation;
	public static String              PackageElementSearchPage_WholeWorld;
	/**
	 * Tooltip fields follow the same lookup as visible labels. An empty value in the properties
	 * file yields an empty string rather than the missing-message placeholder, since the key
	 * exists.
	 */
	public static String              PackageElementTransferDialog_AddCategoryToolTip;
	public static String              PackageElementTransferDialog_ContainerLabel;
	public static String              PackageElementTransferDialog_CopyScriptsMessage;
	public static String              PackageElementTransferDialog_CopyScriptsTitle;
	public static String              PackageElementTransferDialog_CreateNewPackageToolTip;
	public static String              PackageElementTransferDialog_MoveScriptsMessage;
	public static String              PackageElementTransferDialog_MoveScriptsTitle;
	public static String              PackageElementTransferDialog_PackageLabel;
	public static String              PackageElementTransferDialog_RenameToLabel;
	public static String              PackageElementTransferDialog_TypeLabel;
	public static String              PackageElementTransferOperation_MoveElement;
	public static String              PackageElementTransferOperation_TransferElement;
	public static String              PackagePropertyPage_Documentation;
	public static String              PackagePropertyPage_Name;
	public static String              PackagePropertyPage_NameIsMandatory;
	public static String              PackagePropertyPage_UnableToApplyChanges;
	public static String              PackagePropertyPage_UpdatingPackage;
	public static String              ParameterInfoDialog_ParemeterProperties;
	public static String              ParameterInfoGroup_Name;
	/**
	 * Paired add and remove labels are separate keys. Translating one without the other leaves the
	 * untranslated one falling back to the base properties file.
	 */
	public static String              PostActionLifecycleOperation_AddPostAction;
	public static String              PostActionLifecycleOperation_RemovePostAction;
	public static String              PostWriteActionLifecycleOperation_AddPostWriteAction;
	public static String              PostWriteActionLifecycleOperation_RemovePostWriteAction;
	public static String              PreActionLifecycleOperation_AddPreAction;
	public static String              PreActionLifecycleOperation_RemovePreAction;
	public static String              PreConditionLifecycleOperation_AddPrecondition;
	public static String              PreConditionLifecycleOperation_RemovePrecondtion;
	/**
	 * Profile page fields mirror the package page set above, but each is loaded under its own
	 * name. Sharing text between them means duplicating the value in the properties file.
	 */
	public static String              ProfilePropertyPage_Documentation;
	public static String              ProfilePropertyPage_Name;
	public static String              ProfilePropertyPage_NameIsMandatory;
	public static String              ProfilePropertyPage_UnableToApplyChanges;
	public static String              ProfilePropertyPage_UpdatingProfile;
	public static String              GenerationProjectStatisticsSource_labelPackage;
	public static String              GenerationProjectStatisticsSource_labelProfile;
	public static String              RemoveElementsHandler_RemoveCategories;
	public static String              RemoveElementsHandler_RemoveScripts;
	public static String              RenameCategoryOperation_ReadOnlyCategory;
	public static String              RenameCategoryOperation_CategoryRemoved;
	public static String              RenameCategoryOperation_RenameCategory;
	public static String              RenamePackageElementOperation_NoLongerExists;
	public static String              RenamePackageElementOperation_NotEditable;
	public static String              RenamePackageElementOperation_Rename;
	public static String              RenamePackageHandler_RenameGenerationPackage;
	/**
	 * Numbered result keys are matched by their full names. Their digits have no meaning to the
	 * loader.
	 */
	public static String              ResultContent_0;
	public static String              ResultContent_1;
	/**
	 * Scenario editor labels are read on demand by whatever widget shows them. Nothing in this
	 * class tracks which fields are used, so an unused field still loads silently.
	 */
	public static String              ScenarioEditor_ActionsGroupTitle;
	public static String              ScenarioEditor_AddStepButtonLabel;
	public static String              ScenarioEditor_AddStepsDialogTitle;
	public static String              ScenarioEditor_BrowseButtonLabel;
	public static String              ScenarioEditor_CantAddFileTemplateWithoutFilename;
	public static String              ScenarioEditor_CreateButtonLabel;
	public static String              ScenarioEditor_DeleteButtonLabel;
	public static String              ScenarioEditor_MoveDown;
	public static String              ScenarioEditor_MoveUp;
	public static String              ScenarioEditor_NameLabel;
	public static String              ScenarioEditor_PostActionLabel;
	public static String              ScenarioEditor_PreActionLabel;
	public static String              ScenarioEditor_PreconditionActionLabel;
	public static String              ScenarioEditor_RemoveStepsButtonLabel;
	public static String              ScenarioEditor_Visibility;
	/**
	 * Lifecycle operation names and their failure texts live in the same flat key space. Each key
	 * must be unique across the whole class, because two fields cannot share a name.
	 */
	public static String              ScenarioLifecycleOperation_NewScenario;
	public static String              ScenarioLifecycleOperation_NoSuchScenario;
	public static String              ScenarioLifecycleOperation_RemoveScenario;
	public static String              ScriptLifecycleOperation_CreateScript;
	public static String              ScriptLifecycleOperation_DeleteScript;
	public static String              ScriptLifecycleOperation_NoSuchScript;
	public static String              ScriptLifecycleOperation_UnknowScriptKind;
	public static String              ScriptsView_NoRefToDisplay;
	public static String              ScriptsView_TitleDeclarationOfCalled;
	public static String              ScriptsView_TitleDeclarationOfThis;
	public static String              ScriptsView_TitleRefToCalled;
	public static String              ScriptsView_TitleRefToThis;
	public static String              TagsLifecycleOperation_AddTags;
	public static String              TagsLifecycleOperation_NoSuchTemplate;
	public static String              TagsLifecycleOperation_RemoveTags;
	/**
	 * Trace step texts include an eight-entry numbered run followed by a named key. Both kinds are
	 * resolved by exact name in one pass over the fields.
	 */
	public static String              TraceStepView_0;
	public static String              TraceStepView_1;
	public static String              TraceStepView_2;
	public static String              TraceStepView_3;
	public static String              TraceStepView_4;
	public static String              TraceStepView_5;
	public static String              TraceStepView_6;
	public static String              TraceStepView_7;
	public static String              TraceStepView_DetailsNotAvailable;
	/**
	 * A default title is an ordinary field. Any override of that title has to be chosen by the
	 * caller, since this class offers no fallback logic beyond the NLS missing-message text.
	 */
	public static String              TypeSelectionDialog_DefaultDialogTitle;
	/**
	 * Dialog title and message pairs are separate fields. Callers pass each one to the dialog on
	 * its own.
	 */
	public static String              UnitGeneratorInfoGroup_AddSscriptsDialogMsg;
	public static String              UnitGeneratorInfoGroup_AddSscriptsDialogTitle;
	public static String              UnitGeneratorInfoGroup_ComputingScripts;
	public static String              UnitGeneratorInfoGroup_ComputingTypes;
	public static String              UnitGeneratorInfoGroup_ScriptsLabel;
	public static String              UnitGeneratorInfoGroup_ScriptsRequired;
	public static String              UnitModelInfoGroup_LoadingModel;
	public static String              UnitModelInfoGroup_ModelElemetSelectionDialogDescription;
	public static String              UnitModelInfoGroup_ModelElemetSelectionDialogTitle;
	public static String              UnitModelInfoGroup_NoElementSelectedWarning;
	public static String              UnitModelInfoGroup_ObjectFieldLabel;
	public static String              UnitModelInfoGroup_Type;
	public static String              UnitModelInfoGroup_WithSubtypesObjects;
	/**
	 * The long field names must appear in the properties file exactly as written, with no
	 * abbreviation or case change, or NLS treats them as missing.
	 */
	public static String              UsedUnusedScriptsInfoGroup_ChoosedUnusedScriptsWorkspaceLocation;
	public static String              UsedUnusedScriptsInfoGroup_ChooseUnusedScriptsLocation;
	public static String              UsedUnusedScriptsInfoGroup_ChooseUsedScriptLocation;
	public static String              UsedUnusedScriptsInfoGroup_ChooseUsedScriptsWorkspaceLocation;
	public static String              UsedUnusedScriptsInfoGroup_ExportListOfUsedScripts;
	public static String              UsedUnusedScriptsInfoGroup_ExportUnusedScripts;
	public static String              UsedUnusedScriptsInfoGroup_GroupTitle;
	public static String              UsedUnusedScriptsInfoGroup_SelectionUsedScriptsFile;
	public static String              UsedUnusedScriptsInfoGroup_SelectUnusedScriptsFile;
	/**
	 * Adding a field after this last one needs no further change here, because the static
	 * initializer processes every declared field, whatever its position.
	 */
	public static String              VariableMenuSupport_BrowserCurrentObject;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class cannot be instantiated. All access goes through the static fields,
	 * which are filled during class initialization rather than by any constructor.
	 */
	private Messages() {
	}
}
