package com.mia.studio.generation.ui.jface.internal.utils;

/**
 * This interface gives some useful constants to work with UI of Generation-View
 * application.
 */
public interface IGenerationUIConstants {

    /**
     * The large image icon to use for the <em>precondition</em> script.
     */
    public static final String ICON_LARGE_PRECONDITION = "icons/full/ovr16/large_precondition.gif"; //$NON-NLS-1$
    /**
     * The large image icon to use for the <em>postcondition</em> script.
     */
    public static final String ICON_LARGE_POSTCONDITION = "icons/full/ovr16/large_postcondition.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action only over MessagePart
     * in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_OVER_PA = "icons/full/ovr16/over_pa.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action over a MetaObject and
     * an action over a message part in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_OVER_MO_PA = "icons/full/ovr16/over_mo_pa.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action only over MetaObject
     * in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_OVER_MO = "icons/full/ovr16/over_mo.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action only under MetaObject
     * in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_UNDER_MO = "icons/full/ovr16/under_mo.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action only under MessagePart
     * in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_UNDER_PA = "icons/full/ovr16/under_pa.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the overlay for an action under a MetaObject and
     * an action over a MessagePart in the "Generation Architect" perspective.
     */
    public static final String ICON_OVERLAY_UNDER_MO_PA = "icons/full/ovr16/under_mo_pa.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Overridable" element, used in
     * "Generation Architect" perspective.
     */
    public static final String ICON_OVERRIDABLE = "icons/full/obj16/overridable.gif"; //$NON-NLS-1$

    /**
     * The overlay for the tags image.
     */
    public static final String ICON_OVERLAY_TAGS = "icons/full/ovr16/tags.gif"; //$NON-NLS-1$
    /**
     * The overlay for the screen image.
     */
    public static final String ICON_OVERLAY_SCREEN = "icons/full/ovr16/screen.gif"; //$NON-NLS-1$

    /**
     * The overlay for manually modifiable files.
     */
    public static final String ICON_OVERLAY_MANUALLY_MODIFIABLE = "icons/full/ovr16/file_manually_modifiable.gif"; //$NON-NLS-1$
    /**
     * The overlay for manually modified files.
     */
    public static final String ICON_OVERLAY_MANUALLY_MODIFIED = "icons/full/ovr16/file_manually_modified.gif"; //$NON-NLS-1$

    /**
     * The overlay for the modified code portions.
     */
    public static final String ICON_OVERLAY_CODE_PORTION_PLUS_MODIFIED = "icons/full/ovr16/code_portion_plus_modified.gif"; //$NON-NLS-1$

    /**
     * The overlay for the format-modified code portions.
     */
    public static final String ICON_OVERLAY_CODE_PORTION_FORMAT_MODIFIED = "icons/full/ovr16/code_portion_format_modified.gif"; //$NON-NLS-1$
    /**
     * The overlay for the modified generated code portions.
     */
    public static final String ICON_OVERLAY_CODE_PORTION_MODIFIED_GENRATED = "icons/full/ovr16/code_portion_modified_generated.gif"; //$NON-NLS-1$
    /**
     * The overlay for the modified code portions.
     */
    public static final String ICON_OVERLAY_CODE_PORTION_LESS_MODIFIED = "icons/full/ovr16/code_portion_less_modified.gif"; //$NON-NLS-1$

    /**
     * The overlay for the warning image.
     */
    public static final String ICON_OVERLAY_WARNING = "icons/full/ovr16/warning.gif"; //$NON-NLS-1$
    /**
     * The overlay for the error image.
     */
    public static final String ICON_OVERLAY_ERROR = "icons/full/ovr16/error.gif"; //$NON-NLS-1$
    /**
     * The overlay for the recursive computation order icons.
     */
    public static final String ICON_OVERLAY_RECURSIVE_CO = "icons/full/ovr16/recursive_co.gif"; //$NON-NLS-1$
    /**
     * The path of the image of the Mia-Studio "Workspace" overlay.
     */
    public static final String ICON_OVERLAY_WORKSPACE = "icons/full/ovr16/workspace.gif"; //$NON-NLS-1$
    /**
     * The path of the image of the Mia-Studio "Logo" overlay.
     */
    public static final String ICON_OVERLAY_LOGO = "icons/full/ovr16/logo.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "New" overlay.
     */
    public static final String ICON_OVERLAY_NEW = "icons/full/ovr16/new.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "macro" overlay.
     */
    public static final String ICON_OVERLAY_MACRO = "icons/full/ovr16/macro.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "service" overlay.
     */
    public static final String ICON_OVERLAY_SERVICE = "icons/full/ovr16/service.gif"; //$NON-NLS-1$

    /**
     * Overlay image marking a file template, in the same folder as the other overlays.
     */
    public static final String ICON_OVERLAY_FILE_TEMPLATE = "icons/full/ovr16/file_template.gif";

    /**
     * Overlay image marking a text template.
     */
    public static final String ICON_OVERLAY_TEXT_TEMPLATE = "icons/full/ovr16/text_template.gif";

    /**
     * Overlay image marking a scenario.
     */
    public static final String ICON_OVERLAY_SCENARIO = "icons/full/ovr16/scenario.gif";

    /**
     * The path of the image embedded to the new Package wizard.
     */
    public static final String BANNER_PACKAGE_WIZARD = "icons/full/wizban/newpack_wiz.png"; //$NON-NLS-1$

    /**
     * The path of the image embedded to the new Profile wizard.
     */
    public static final String BANNER_PROFILE_WIZARD = "icons/full/wizban/java_workingset_wiz.png"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Logo" element.
     */
    public static final String ICON_LOGO = "icons/full/eview16/logo.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Profile" element.
     */
    public static final String ICON_PROFILE = "icons/full/obj16/profile.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "New Package" action.
     */
    public static final String ICON_NEW_PACKAGE = "icons/full/etool16/newpack_wiz.gif"; //$NON-NLS-1$

    /**
     * The path of the alternative image of the Mia-Studio "New Package" action.
     */
    public static final String ICON_NEW_PACKAGE_ALT = "icons/full/eview16/new_package.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "New Profile" action.
     * 
     * @see #ICON_NEW_PACKAGE
     */
    public static final String ICON_NEW_PROFILE = "icons/full/etool16/newtypes_wiz.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Remove" action.
     */
    public static final String ICON_REMOVE = "icons/full/etool16/delete_obj.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Add" action.
     */
    public static final String ICON_ADD = "icons/full/etool16/add.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Open" action.
     */
    public static final String ICON_OPEN = "icons/full/etool16/open.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "down arrow" icon.
     */
    public static final String ICON_ARROW_DOWN = "icons/full/etool16/arrow_down.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Synced on actions" icon.
     */
    public static final String ICON_SYNCED = "icons/full/eview16/synced.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "up arrow" icon.
     */
    public static final String ICON_ARROW_UP = "icons/full/etool16/arrow_up.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Cut" action.
     */
    public static final String ICON_CUT = "icons/full/etool16/cut.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Copy" action.
     */
    public static final String ICON_COPY = "icons/full/etool16/copy.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the Mia-Studio "Paste" action.
     */
    public static final String ICON_PASTE = "icons/full/etool16/paste.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Generation unit" action.
     */
    public static final String ICON_GENERATION_UNIT = "icons/full/etool16/generation_unit.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Browse meta-model" action.
     */
    public static final String ICON_BROWSE_METAMODEL = "icons/full/eview16/browse_metamodel.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "Generate" icon.
     */
    public static final String ICON_GENERATE = "icons/full/eview16/generate.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Alphabetic order" icon.
     */
    public static final String ICON_ALPHABETIC = "icons/full/eview16/alphabetic.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Use hierarchy" icon.
     */
    public static final String ICON_HIERARCHY = "icons/full/eview16/hierarchy.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Packages" icon.
     */
    public static final String ICON_PACKAGES = "icons/full/eview16/packages.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Package" icon.
     */
    public static final String ICON_PACKAGE = "icons/full/obj16/package_obj.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Package Logo" icon.
     */
    public static final String ICON_PACKAGE_LOGO = "icons/full/eview16/package_logo.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio parameter object" icon.
     */
    public static final String ICON_PARAMETER_OBJECT = "icons/full/obj16/parameter_object.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Mask empty types" icon.
     */
    public static final String ICON_MASK_EMPTY_TYPES = "icons/full/eview16/mask_empty_types.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Save" icon.
     */
    public static final String ICON_SAVE = "icons/full/eview16/save.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Show overridable actions"
     * icon.
     */
    public static final String ICON_SHOW_OVERRIDABLE = "icons/full/eview16/show_overridable.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Show inherited actions"
     * icon.
     */
    public static final String ICON_SHOW_INHERITED = "icons/full/eview16/show_inherited.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Category" icon.
     */
    public static final String ICON_CATEGORY = "icons/full/eview16/category.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Scenario" icon.
     */
    public static final String ICON_SCENARIO = "icons/full/obj16/scenario.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Alternative Scenario"
     * icon.
     */
    public static final String ICON_SCENARIO_ALT = "icons/full/obj16/scenario_alt.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Private Scenario" icon.
     */
    public static final String ICON_SCENARIO_PRIVATE = "icons/full/obj16/scenario_private.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Inherited Oveload" icon.
     */
    public static final String ICON_INHERITED = "icons/full/eview16/inherited.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio precondition" icon.
     */
    public static final String ICON_PRECONDITION = "icons/full/obj16/precondition.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio postaction" icon.
     */
    public static final String ICON_POSTACTION = "icons/full/obj16/postaction.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Macro" icon.
     */
    public static final String ICON_MACRO = "icons/full/obj16/macro.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio single evaluation Macro"
     * icon.
     */
    public static final String ICON_MACRO_SINGLE_EVAL = "icons/full/obj16/macro_single.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Macro Service" icon.
     */
    public static final String ICON_SERVICE = "icons/full/obj16/service.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio single evaluation Macro
     * Service" icon.
     */
    public static final String ICON_SERVICE_SINGLE_EVAL = "icons/full/obj16/service_single.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio begin tag" icon.
     */
    public static final String ICON_BEGIN_TAG = "icons/full/obj16/begin_tag.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio end tag" icon.
     */
    public static final String ICON_END_TAG = "icons/full/obj16/end_tag.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio file name" icon.
     */
    public static final String ICON_FILENAME = "icons/full/obj16/filename.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio Private File Template " icon.
     */
    public static final String ICON_FILE_TEMPLATE_PRIVATE = "icons/full/obj16/file_template_private.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio File Template " icon.
     */
    public static final String ICON_FILE_TEMPLATE = "icons/full/obj16/file_template.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio single evaluation Text
     * Template" icon.
     */
    public static final String ICON_TEXT_TEMPLATE_SINGLE = "icons/full/obj16/text_template_single.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio Text Template" icon.
     */
    public static final String ICON_TEXT_TEMPLATE = "icons/full/obj16/text_template.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio tags" icon.
     */
    public static final String ICON_TAGS = "icons/full/obj16/tags.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio modifiers" icon.
     */
    public static final String ICON_VISIBILITY = "icons/full/eview16/visibility.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio modifier public" icon.
     */
    public static final String ICON_VISIBILITY_PUBLIC = "icons/full/eview16/visibility_public.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Mia-Studio modifier private" icon.
     */
    public static final String ICON_VISIBILITY_PRIVATE = "icons/full/eview16/visibility_private.gif"; //$NON-NLS-1$
    /**
     * The path of the image art of the "Reload a model" icon.
     */
    public static final String ICON_RELOAD_MODEL = "icons/full/eview16/reload_model.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-studio source dir" icon.
     */
    public static final String ICON_SOURCE_DIR = "icons/full/eview16/source_dir.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-studio target dir" icon.
     */
    public static final String ICON_TARGET_DIR = "icons/full/eview16/target_dir.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-studio results" icon.
     */
    public static final String ICON_RESULTS = "icons/full/eview16/results.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio model" icon.
     */
    public static final String ICON_MODEL = "icons/full/obj16/model.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio directory " icon.
     */
    public static final String ICON_DIRECTORY = "icons/full/eview16/directory.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-Studio lines" icon.
     */
    public static final String ICON_LINES = "icons/full/obj16/lines.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the generate content in result view.
     */
    public static final String ICON_GENERATED = "icons/full/obj16/result_content_generated.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the not regenerate content in result view.
     */
    public static final String ICON_NOT_REGENERATED = "icons/full/obj16/result_content_not_regenerated.gif"; //$NON-NLS-1$

    /**
     * Result-view image for a newly created file.
     */
    public static final String ICON_FILE_NEW = "icons/full/obj16/file_new.gif";

    /**
     * Result-view image for a modified file.
     */
    public static final String ICON_FILE_MODIFIED = "icons/full/obj16/file_modified.gif";

    /**
     * Result-view image for a file whose formatting was modified.
     */
    public static final String ICON_FILE_MODIFIED_FORMAT = "icons/full/obj16/file_modified_format.gif";

    /**
     * Result-view image for a modified code portion.
     */
    public static final String ICON_CODE_PORTION_MODIFIED = "icons/full/obj16/code_portion_modified.gif";

    /**
     * Result-view image for a new code portion.
     */
    public static final String ICON_CODE_PORTION_NEW = "icons/full/obj16/code_portion_new.gif";

    /**
     * The path of the image art of the not regenerated file in result view.
     */
    public static final String ICON_NOT_REGENERATED_FILE = "icons/full/obj16/file_not_regenerated.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the resource in result view.
     */
    public static final String ICON_RESOURCE_OBJ = "icons/full/obj16/resource_obj.gif"; //$NON-NLS-1$

    /**
     * Image for a generation trace.
     */
    public static final String ICON_GENERATION_TRACE = "icons/full/obj16/trace.gif";

    /**
     * The path of the image art of the launcher step.
     */
    public static final String ICON_LAUNCHER_STEP = "icons/full/obj16/launcher_step.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-studio path" icon.
     */
    public static final String ICON_PATH = "icons/full/eview16/path.gif"; //$NON-NLS-1$

    /**
     * The path of the image art of the "Mia-studio parameter model" icon.
     */
    public static final String ICON_PARAMETER_MODEL = "icons/full/obj16/parameter_model.gif"; //$NON-NLS-1$
    /**
     * The prefix of all theme constants of Generation-View.
     */
    public static final String THEME_PREFIX = "com.mia.studio.generation.ui.jface.theme."; //$NON-NLS-1$
    /**
     * The color used in warning messages.
     */
    public static final String COLOR_TEXT_WARNING = THEME_PREFIX + "color.textWarning"; //$NON-NLS-1$

    /**
     * The color used in error messages.
     */
    public static final String COLOR_TEXT_ERROR = THEME_PREFIX + "color.textError"; //$NON-NLS-1$
    /**
     * The color used for empty part in messages.
     */
    public static final String COLOR_TEXT_EMPTY = THEME_PREFIX + "color.textEmpty"; //$NON-NLS-1$
    /**
     * The color used for macro and preactions in templates editors.
     */
    public static final String COLOR_CALL_IN_TEMPLATE_EDITOR = THEME_PREFIX + "color.callInTemplateEditor"; //$NON-NLS-1$

    /**
     * Theme font keys: each must match a font id declared in the theme, or the registry's default
     * font is returned. The key for GenerationViewUtils.getFontEPackage is spelled "ePackage"
     * here; any renaming must be done in both places.
     */
    public static final String FONT_EPACKAGES = THEME_PREFIX + "font.ePackage"; //$NON-NLS-1$
    /**
     * Key for the meta-object font in trees.
     */
    public static final String FONT_META_OBJECT = THEME_PREFIX + "font.metaObject"; //$NON-NLS-1$
    /**
     * Key for the category font in trees.
     */
    public static final String FONT_CATEGORY = THEME_PREFIX + "font.category"; //$NON-NLS-1$
    /**
     * Key for the package element font in trees.
     */
    public static final String FONT_PACKAGE_ELEMENT = THEME_PREFIX + "font.packageElement"; //$NON-NLS-1$
    /**
     * The constant's name lacks letters but its value reads "referenceQualifier"; the stored
     * value, not the name, is what must match the theme.
     */
    public static final String FONT_REFENCE_QUALIFIER = THEME_PREFIX + "font.referenceQualifier"; //$NON-NLS-1$

    /**
     * The color used for keywords in templates editors.
     */
    public static final String COLOR_KEYWORDS_IN_TEMPLATE_EDITOR = THEME_PREFIX + "color.keywordsInTemplateEditor"; //$NON-NLS-1$

    /**
     * The font used for extra licens information in licenses dialog.
     */
    public static final String FONT_EXTRA_LICENSES_INFORMATIONS = THEME_PREFIX + "font.extracLicenseInformations"; //$NON-NLS-1$

    /**
     * The path of the image of the "Configuration" action.
     */
    public static final String ICON_CONFIGURATION = "icons/full/obj16/configuration.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "key" action.
     */
    public static final String ICON_KEY = "icons/full/obj16/key.gif"; //$NON-NLS-1$

    /**
     * The path of the image of the "report" icon.
     */
    public static final String ICON_REPORT = "icons/full/obj16/report.gif"; //$NON-NLS-1$

    /**
     * The unique identifier String of the edition perspective.
     */
	public static final String ID_PERSPECTIVE_EDITION = "com.mia.studio.generation.ui.jface.perspective.GenerationArchitect"; //$NON-NLS-1$
}
