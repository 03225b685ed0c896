/*
 * Exposes the localized user-interface texts of this plug-in as public static String fields,
 * filled from a properties bundle by Eclipse's NLS support. When the class is first used, its
 * static initializer passes the bundle base name and this class to NLS.initializeMessages. NLS
 * then assigns each field the value whose key matches the field's name exactly. Callers read the
 * fields directly, and no instance is ever created. Every field therefore holds the text from the
 * bundle best matching the current locale, or a placeholder if the key is absent.
 */
package com.mia.studio.transformation.ui.jface.internal.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to share its static loading machinery, since nothing here overrides or calls an
 * inherited instance member. Each field below is paired with a key of the same spelling in the
 * properties file. Renaming a field without renaming its key leaves that field with a
 * missing-message placeholder at run time, while the old key becomes an unused entry that NLS can
 * report. Adding a text takes both a new public static String field here and a matching key in the
 * bundle.
 */
public class Messages
		extends NLS {

	/**
	 * Name of the bundle providing localized messages
	 */
	private static final String BUNDLE_NAME = "com.mia.studio.transformation.ui.jface.internal.messages.messages"; //$NON-NLS-1$

	/**
	 * Lookup is purely by field name, so the order of these declarations has no effect on loading.
	 * The alphabetical order only makes entries easier to find and to match against the properties
	 * file. The fields cannot be final, because NLS assigns them by reflection while the class
	 * initializes. Outside code never sees them unset, since any access to a field first triggers
	 * that initialization.
	 */
	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_CreationNotAllowed;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_duplicateArtefactName;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_InitializingContent;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_InvalidFileExtension;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_MissingBundleSymbolicName;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_MissingName;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_MissingSymbolicName;

	public static String AbstractNewMiaStudioTransformationArtefactWizardPage_NotMiaProject;

	/**
	 * The key must match the field's spelling character for character, including any irregular
	 * spelling. Changing the spelling only here, and not in the bundle, leaves this field without
	 * its text.
	 */
	public static String AbstractNewTransformationArtefactOperation_CreatingTransformatinArtifact;

	public static String AbstractNewTransformationArtefactOperation_UpdatingPluginXML;

	public static String AbstractNewTransformationArtefactWizard_OperationFailure;

	/**
	 * Whether a value holds argument slots such as {0} depends only on the properties file. A
	 * caller that formats a text with NLS.bind has to supply as many arguments as that entry
	 * expects. Slots without an argument stay visible in the displayed message, and extra
	 * arguments are ignored.
	 */
	public static String AbstractTraceFilterTypeGroup_UnsupportedType;

	public static String AbstractTransformationStatisticsSource_LabelTransformation;

	public static String AbstractUnitEditor_ReadOnly;

	public static String AbstractUnitEditorInput_InvalidInput;

	public static String AddImportHandler_AddImports;

	public static String AddImportHandler_NothingToImport;

	public static String AddImportHandler_SelectElementsToImport;

	public static String AddRuleSetCallHandler_AddCalls;

	public static String AddRuleSetCallHandler_MissingParentRule;

	public static String AddRuleSetCallHandler_NothingToAdd;

	public static String AddRuleSetCallHandler_SelectWhatToAdd;

	public static String ArtifactPropertyPage_DocumentationLabel;

	public static String ArtifactPropertyPage_NameIsMandatory;

	public static String ArtifactPropertyPage_NameLabel;

	public static String ArtifactPropertyPage_UnableToApplyChanges;

	public static String ArtifactPropertyPage_UpdatingArtifactAttributes;

	/**
	 * Each field is a distinct key even when two texts may read alike. Merging two fields means
	 * updating every caller and removing the orphaned key from the bundle.
	 */
	public static String CompositeResolvableEditionOperation_Redoing;

	public static String CompositeResolvableEditionOperation_Undoing;

	public static String ContextGroup_Add;

	public static String ContextGroup_AddVariable;

	public static String ContextGroup_Delete;

	public static String ContextGroup_EditVariable;

	public static String ContextGroup_LocalContext;

	public static String ContextGroup_MoveDown;

	public static String ContextGroup_MoveUp;

	public static String ContextGroup_MoveVariablesDown;

	public static String ContextGroup_MoveVariablesUp;

	public static String ContextGroup_Properties;

	public static String ContextGroup_RemoveSelectedVariable;

	public static String CreateRuleHandler_MissingParentRule;

	public static String CreateRuleHandler_NewRuleError;

	public static String DeclarationsOfOperation_NothingToSearch;

	public static String DeleteHandler_RemoveElements;

	public static String DeleteResolvableHandler_ConfirmRemovingElements;

	public static String DeleteResolvableHandler_ConfirmRemovingElementsMessage;

	public static String GoToMenuSupport_GoTo;

	/**
	 * Properties keys and Java field names are both case-sensitive, so this field and
	 * ImportLifecycleOperation_Add below are two separate keys. Each needs its own entry in the
	 * bundle. Folding them into one would drop the value of the other.
	 */
	public static String ImportLifecycleOperation_add;

	public static String ImportLifecycleOperation_Add;

	public static String ImportLifecycleOperation_ImportLifecycleErrorMessage;

	/**
	 * Same case rule as above: this field and ImportLifecycleOperation_Remove are independent
	 * keys, each filled from its own line in the bundle.
	 */
	public static String ImportLifecycleOperation_remove;

	public static String ImportLifecycleOperation_Remove;

	public static String ImportTransformationProjectOperation_ImportingTransformationArtefact;

	public static String ImportTransformationProjectOperation_MissingMetaModel;

	public static String ImportTransformationProjectOperation_Processing;

	public static String ImportTransformationProjectOperation_UpdatingDependencies;

	public static String ImportTransformationProjectWizard_CouldNotCompleteImport;

	public static String ImportTransformationProjectWizard_SelectFileToOverwrite;

	public static String ImportTransformationProjectWizardPage_Browse;

	public static String ImportTransformationProjectWizardPage_Description;

	public static String ImportTransformationProjectWizardPage_DeselectAll;

	public static String ImportTransformationProjectWizardPage_FromProjectFile;

	/**
	 * This field and the next one, together with
	 * ImportTransformationProjectWizardPage_UnavailableMetaModel3, are three separate keys. Each
	 * gets its own value, and nothing in this class joins them together.
	 */
	public static String ImportTransformationProjectWizardPage_ImportTransformationProjectWizardPage_UnavailableMetaModel1;

	public static String ImportTransformationProjectWizardPage_ImportTransformationProjectWizardPage_UnavailableMetaModel2;

	public static String ImportTransformationProjectWizardPage_InvalidProjectFile;

	public static String ImportTransformationProjectWizardPage_InvalidSourcePath;

	public static String ImportTransformationProjectWizardPage_MissingSourcePath;

	public static String ImportTransformationProjectWizardPage_NotAMiaStudioProject;

	public static String ImportTransformationProjectWizardPage_NothingToImport;

	public static String ImportTransformationProjectWizardPage_OverrideWithoutWarning;

	public static String ImportTransformationProjectWizardPage_SelectAll;

	public static String ImportTransformationProjectWizardPage_Title;

	public static String ImportTransformationProjectWizardPage_UnavailableMetaModel3;

	public static String ImportTransformationProjectWizardPage_UnexpecteErrorWhileReadingPrjFile;

	public static String InsertRuleHandler_InsertRuleError;

	public static String InsertRuleHandler_MissingInsertionPosition;

	public static String InsertRuleHandler_MissingParentRule;

	public static String InsertRuleSetCallHandler_InsertCalls;

	/**
	 * This field and InsertRuleSetCallHandler_InsertCalls just above differ in spelling, so NLS
	 * treats them as two unrelated keys. Each is filled only if the bundle has an entry with
	 * exactly that spelling.
	 */
	public static String InsertRuleSetCallHandler_InsetCalls;

	public static String InsertRuleSetCallHandler_MissingParentRule;

	public static String InsertRuleSetCallHandler_NothingToAdd;

	public static String InsertRuleSetCallHandler_SelectWhatToAdd;

	public static String LocalContextGroup_Browse;

	public static String LocalContextGroup_ParentContext;

	public static String LocalContextGroup_ReturnedValue;

	public static String LocalContextGroup_ThrownError;

	public static String MetamodelDeclarationGroup_AddMetaModel;

	public static String MetamodelDeclarationGroup_AddMetaModels;

	public static String MetamodelDeclarationGroup_RemoveSelectedMetaModels;

	public static String MetamodelDeclarationGroup_SelectMetaModelsToAdd;

	public static String MetamodelDeclarationGroup_ServiceSetMetaModels;

	public static String ModelDeclarationDialog_ModelDeclarationProperties;

	public static String ModelDeclarationDialog_NewModelDeclaration;

	public static String ModelDeclarationGroup_AddDeclaration;

	public static String ModelDeclarationGroup_EditDeclaration;

	public static String ModelDeclarationGroup_ModelDeclarations;

	public static String ModelDeclarationGroup_MoveDeclarationsDown;

	public static String ModelDeclarationGroup_MoveDeclarationsUp;

	public static String ModelDeclarationGroup_RemoveSelectedDeclarations;

	public static String ModelDeclarationPropertyPage_DirectionLabel;

	public static String ModelDeclarationPropertyPage_MetamodelLabel;

	public static String ModelDeclarationPropertyPage_ModelIDLabel;

	public static String ModelMappingInfoGroup_ClearLabel;

	public static String ModelMappingInfoGroup_ClickToSelect;

	public static String ModelMappingInfoGroup_DeselectAllLabel;

	public static String ModelMappingInfoGroup_GroupTitle;

	public static String ModelMappingInfoGroup_Load;

	public static String ModelMappingInfoGroup_MissingScenarioMessage;

	public static String ModelMappingInfoGroup_ModelLabel;

	public static String ModelMappingInfoGroup_ScenarioElementLabel;

	public static String ModelMappingInfoGroup_SelectAllLabel;

	public static String ModelMappingInfoGroup_Write;

	public static String NewRuleSetWizard_NewRuleSet;

	public static String NewRuleSetWizardPage_PageDescription;

	public static String NewRuleSetWizardPage_PageTitle;

	public static String NewServiceSetWizard_NewServiceset;

	public static String NewServiceSetWizardPage_PageDescription;

	public static String NewServiceSetWizardPage_PageTitle;

	public static String NewTransformationScenarioWizard_NewTransformationScenario;

	public static String NewTransformationScenarioWizardPage_PageDescription;

	public static String NewTransformationScenarioWizardPage_PageTitle;

	public static String NoSelectedElementEditor_NoSelectedElement;

	public static String OptionsInfoGroup_ClearContextBeforeTransformation;

	public static String OptionsInfoGroup_GroupLabel;

	public static String OptionsInfoGroup_ShowDetailsInEvalutionConsole;

	public static String ParameterInfoDialog_ParameterProperties;

	public static String ParameterInfoGroup_Name;

	public static String QARuleEditor_Action;

	public static String QARuleEditor_ActionKind;

	public static String QARuleEditor_Query;

	public static String QARuleEditor_QueryKind;

	public static String QARuleEditor_ShowParents;

	public static String QARuleEditor_Sort;

	public static String QARuleEditor_TraceFilter;

	public static String QARuleEditor_View;

	public static String ReferencesToOperation_NothingToSearch;

	public static String ReferencesToOperation_ReferencesToObjectCalledBy;

	public static String ReferencesToOperation_SelectedACalledObject;

	public static String RemoveImportHandler_DeleteImports;

	public static String RemoveRuleHandler_DeletingRules;

	public static String RenameTransformationArtifactHandler_DialogTitle;

	public static String ReportTab_Name;

	public static String ResolvableEditingSupport_UnableToEdit;

	/**
	 * Dialog titles and error messages are loaded the same way as button labels. The field type
	 * gives no hint of how a text is used. Its role shows only at the place that reads it.
	 */
	public static String RuleDialog_ConfigureTheNewRule;

	public static String RuleDialog_EditRuleProperties;

	public static String RuleDialog_MissingActionKind;

	public static String RuleDialog_MissingQueryKind;

	public static String RuleDialog_MissingRuleName;

	public static String RuleDialog_NewRuleError;

	public static String RuleDialog_NewRuleErrorMessage;

	public static String RuleDialog_PropertiesSaveFailureMessage;

	public static String RuleDialog_RuleProperties;

	public static String RuleDialog_RulePropertiesError;

	public static String RuleDragAndDropSupport_MovingRules;

	public static String RuleDragAndDropSupport_NameConflictError;

	public static String RuleLifecycleOperation_AddRule;

	public static String RuleLifecycleOperation_MoveRule;

	public static String RuleLifecycleOperation_NoSuchRule;

	public static String RuleLifecycleOperation_RemoveRule;

	public static String RulePropertiesEditOperation_ChangeProperties;

	public static String RulePropertyPage_ActionKind;

	public static String RulePropertyPage_QueryKind;

	public static String RulePropertyPage_RuleName;

	public static String RuleSetCallEditor_ContextMapping;

	public static String RuleSetCallEditor_DistantName;

	public static String RuleSetCallEditor_LocalID;

	public static String RuleSetCallEditor_LocalName;

	public static String RuleSetCallEditor_MissingCalledRuleSet;

	public static String RuleSetCallEditor_MissingProjectUnit;

	public static String RuleSetCallEditor_ModelMapping;

	public static String RuleSetCallEditor_ProxyID;

	public static String RuleSetEditor_Attributes;

	public static String RuleSetEditor_Enabled;

	public static String RuleSetEditor_ExplorerLabel;

	public static String RuleSetEditor_InvalidInput;

	public static String RuleSetEditor_TracePoints;

	public static String RuleSetEditorInput_InvalidRuleSet;

	public static String RuleSetEditorInput_InvalidRuleSetFile;

	public static String RuleSetExplorerMenuSupport_Add;

	public static String RuleSetExplorerMenuSupport_CalledObjects;

	public static String RuleSetExplorerMenuSupport_DeclarationOf;

	public static String RuleSetExplorerMenuSupport_Import;

	public static String RuleSetExplorerMenuSupport_Insert;

	public static String RuleSetExplorerMenuSupport_ReferenceTo;

	public static String RuleSetExplorerMenuSupport_Rule;

	public static String RuleSetExplorerMenuSupport_RuleSetCall;

	public static String RuleSetExplorerMenuSupport_Service;

	public static String RuleSetExplorerMenuSupport_SubRule;

	public static String RuleSetExplorerMenuSupport_SubRuleSetCall;

	public static String RuleSetExplorerMenuSupport_ThisObject;

	public static String RuleSetPropertiesEditor_InvalidEditorInput;

	public static String RuleSetPropertiesEditor_MultiplePasses;

	public static String RuleSetPropertiesEditor_Saving;

	public static String ScenarioEditor_InvalidEditorInput;

	public static String ScenarioEditor_Saving;

	public static String ScenarioEditorInput_InvalidScenario;

	public static String ScenarioEditorInput_InvalidScenarioFile;

	public static String ScenarioElementGroup_AddStep;

	public static String ScenarioElementGroup_Call;

	public static String ScenarioElementGroup_EditStep;

	public static String ScenarioElementGroup_Load;

	public static String ScenarioElementGroup_MoveStepsDown;

	public static String ScenarioElementGroup_MoveStepsUp;

	public static String ScenarioElementGroup_New;

	public static String ScenarioElementGroup_Properties;

	public static String ScenarioElementGroup_RemoveSelectedSteps;

	public static String ScenarioElementGroup_RemoveSteps;

	public static String ScenarioElementGroup_ScenarioElements;

	public static String ScenarioElementGroup_SelectTheTypeOfObjectToCreate;

	public static String ScenarioElementGroup_Write;

	public static String ScenarioInfoGroup_ComputingAccessiblesScenario;

	public static String ScenarioInfoGroup_ComputingSymbolicNames;

	public static String ScenarioInfoGroup_ContainerLabel;

	public static String ScenarioInfoGroup_GroupLabel;

	public static String ScenarioInfoGroup_MissingScenario;

	public static String ScenarioInfoGroup_NoLaunchableScenarios;

	public static String ScenarioInfoGroup_ReadingScenarioInfos;

	public static String ScenarioInfoGroup_ScenarioLabel;

	public static String ScenarioInfoGroup_WorkspaceOnly;

	public static String ScenarioInitializationInfoGroup_InitializeFromRuleSetLabel;

	public static String ScenarioRuleSetCallSelectionDialog_ClickHereToSelectAModel;

	public static String ScenarioRuleSetCallSelectionDialog_ModelDeclarationMapping;

	public static String ScenarioRuleSetCallSelectionDialog_ModelID;

	public static String ScenarioRuleSetCallSelectionDialog_ProxyID;

	public static String ScenarioRuleSetCallSelectionDialog_RuleSet;

	public static String ScenarioRuleSetCallSelectionDialog_RuleSetCallProperties;

	public static String ServiceLifecycleOperation_DeleteService;

	public static String ServiceLifecycleOperation_MoveService;

	public static String ServiceLifecycleOperation_NewService;

	public static String ServiceLifecycleOperation_ServiceNotFound;

	public static String ServicePropertiesDialog_Edit;

	public static String ServicePropertiesDialog_InvalidService;

	public static String ServicePropertiesDialog_NewService;

	public static String ServicePropertiesDialog_ServiceProperties;

	public static String ServicePropertyPage_Attributes;

	public static String ServicePropertyPage_Documentation;

	public static String ServicePropertyPage_Enabled;

	public static String ServicePropertyPage_ErrorSaving;

	public static String ServicePropertyPage_IllegalPageElement;

	public static String ServicePropertyPage_Kind;

	public static String ServicePropertyPage_Name;

	public static String ServicePropertyPage_ReadOnly;

	public static String ServicePropertyPage_Signature;

	public static String ServiceSetEditor_ExplorerLabel;

	public static String ServiceSetEditor_InvalidInput;

	public static String ServiceSetEditorInput_InvalidServiceSet;

	public static String ServiceSetEditorInput_InvalidServiceSetFile;

	public static String ServiceSetExplorerMenuSupport_Add;

	public static String ServiceSetExplorerMenuSupport_Attributes;

	public static String ServiceSetExplorerMenuSupport_CalledObjects;

	public static String ServiceSetExplorerMenuSupport_DeclarationsOf;

	public static String ServiceSetExplorerMenuSupport_Enabled;

	public static String ServiceSetExplorerMenuSupport_ReferencesTo;

	public static String ServiceSetExplorerMenuSupport_ThisObject;

	public static String ServiceSetPropertiesEditor_InvalidEditorInput;

	public static String ServiceSignatureGroup_Add;

	public static String ServiceSignatureGroup_Edit;

	public static String ServiceSignatureGroup_Parameters;

	public static String ServiceSignatureGroup_Remove;

	public static String ServiceSignatureGroup_ReturnType;

	public static String ServiceSignatureGroup_ServiceParameter;

	public static String ServiceSignatureGroup_Visibility;

	public static String ServiceStepGroup_Contexts;

	public static String ServiceStepGroup_Variables;

	public static String TraceExportInfoGroup_ExportMetrics;

	public static String TraceExportInfoGroup_ExportTrace;

	public static String TraceExportInfoGroup_GroupTitle;

	public static String TraceExportInfoGroup_MissingMetricsExportLocation;

	public static String TraceExportInfoGroup_MissingTraceExportLocation;

	public static String TraceExportInfoGroup_SelectionMetricsLocationFromWorkspace;

	public static String TraceExportInfoGroup_SelectMetricsLocation;

	public static String TraceExportInfoGroup_SelectTraceLocation;

	public static String TraceExportInfoGroup_SelectTraceLocationFromWorkspace;

	/**
	 * A key present in the properties file but missing here is never loaded into any field. NLS
	 * can report such a key as unused, but it does not stop initialization.
	 */
	public static String TraceFilterDialog_Error;

	public static String TraceFilterDialog_TraceFilterProperties;

	public static String TraceFilterModelGroup_Attributes;

	public static String TraceFilterModelGroup_ConditionalValue;

	public static String TraceFilterModelGroup_EnableFilter;

	public static String TraceFilterModelGroup_Model;

	public static String TraceFilterModelGroup_Name;

	public static String TraceFilterModelGroup_Type;

	public static String TraceFilterModelGroup_UnsupportedTypeKind;

	public static String TraceFilterPrimitiveGroup_UnexpectedTypeValueForTraceFilter;

	public static String TraceFilterPropertyPage_MissingConditionalValue;

	public static String TracePointsAndFiltersGroup_TracePointsValidation;

	public static String TracePointsAndFiltersPart_TransformationProjects;

	public static String TracePointsSupport_Add;

	public static String TracePointsSupport_Edit;

	public static String TracePointsSupport_Enable;

	public static String TracePointsSupport_FiltersEnabled;

	public static String TracePointsSupport_Remove;

	public static String TracePointSupport_Enabled;

	public static String TracePointSupport_EndPoint;

	public static String TracePointSupport_StartPoint;

	public static String TracesInfoGroup_CompleteTrace;

	public static String TracesInfoGroup_GenerateTrace;

	public static String TracesInfoGroup_GroupLabel;

	public static String TracesInfoGroup_WithFilters;

	public static String TracesInfoGroup_WithSegmentsAndFilters;

	public static String TracesPointAndFilterGroup_DisableAll;

	public static String TracesPointAndFilterGroup_EnableAll;

	public static String TracesPointAndFilterGroup_Enabled;

	public static String TracesPointAndFilterGroup_Remove;

	public static String TracesPointAndFilterGroup_RemoveAll;

	public static String TracesPointAndFilterGroup_Rule;

	public static String TracesPointAndFilterGroup_RuleSet;

	public static String TracesPointAndFilterGroup_Type;

	public static String TracesPointAndFilterGroup_Validate;

	public static String TracesTreePart_Browse;

	public static String TracesTreePart_HideEmptyQueries;

	public static String TracesTreePart_NoTraceAvailable;

	public static String TraceStepLabelProvider_Empty;

	public static String TraceStepLabelProvider_Removed;

	public static String TransformationArtefactInfoGroup_Documentation;

	public static String TransformationArtefactInfoGroup_Name;

	public static String TransformationLaunchMainTab_NotEvaluableMessage;

	public static String TransformationLaunchMainTab_TabName;

	public static String TransformationLaunchShortcut_ConfigurationChooserDialogTitle;

	public static String TransformationLaunchShortcut_InvalidModelURI;

	public static String TransformationLaunchShortcut_SelectAConfiguration;

	public static String TransformationLaunchShortcut_Shortcut_NotLaunchable;

	/**
	 * Any misspelling in these field names is part of the lookup key. Correcting it requires the
	 * same change in every properties file for every locale, not just in the default one.
	 */
	public static String TransformationProjectStatisiticsSource_LabelRules;

	public static String TransformationProjectStatisiticsSource_LabelScenarios;

	public static String TransformationProjectStatisiticsSource_LabelServices;

	public static String TransformationSearchPage_CaseSensitive;

	public static String TransformationSearchPage_ContainingText;

	public static String TransformationSearchPage_ElementType;

	public static String TransformationSearchPage_InDocumentation;

	public static String TransformationSearchPage_InSource;

	public static String TransformationSearchPage_InvalidRegularExpression;

	public static String TransformationSearchPage_Name;

	public static String TransformationSearchPage_RegularExpression;

	public static String TransformationSearchPage_WholeWord;

	public static String TransformationViewHelper_ModelID;

	public static String TransformationViewHelper_SelectTheModelID;

	public static String TypeSelectionDialog_DefaultDialogType;

	public static String VariableDialog_AddVariable;

	public static String VariableDialog_VariableProperties;

	public static String VariableGroup_Copy;

	public static String VariableGroup_Paste;

	public static String VariablePropertyPage_Name;

	public static String VariablePropertyPage_Type;

	/**
	 * Adding a field after this one is enough for NLS to pick it up. NLS scans all suitable static
	 * fields of the class by reflection, wherever they are declared.
	 */
	public static String VariablePropertyPage_Visibility;

	static {
		// Runs once, when the JVM initializes this class on first access to any of its fields. The
		// class argument tells NLS whose fields to fill, and the base name tells it which files to
		// read. If a key has no entry in any matching file, NLS assigns a placeholder text naming
		// the key and bundle rather than leaving null, so callers need no null checks. After this
		// block the values stay fixed for the life of the class loader, unless code assigns the
		// public fields directly.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class cannot be instantiated. All access goes through the static fields,
	 * which are filled when the class initializes.
	 */
	private Messages() {
	}

}
