/*
 * Collects shared UI constants for the transformation editors: relative image paths for icons,
 * overlays and wizard banners, kind labels, theme keys for colors and fonts, one command id, and
 * four StyledString stylers. Interface fields are implicitly public, static and final, so every
 * value here is a fixed constant that no caller can reassign. The theme keys share one prefix and
 * are built by concatenating a suffix onto it. Each styler sets only the foreground color of the
 * text it styles, looking that color up from the default Display at the moment styling happens.
 */
package com.mia.studio.transformation.ui.jface.internal.utils;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * The interface declares no methods, so a class that implements it only gains these names in
 * unqualified form.
 */
public interface ITransformationUIConstants {
    // ICONS
    public static final String ICON_SCENARIO = "icons/full/obj16/scenario.gif"; //$NON-NLS-1$
    /**
     * The folder segment in these paths varies from constant to constant (obj16, eview16, etool16,
     * ovr16), so moving an image means editing the whole path and not just the file name.
     */
    public static final String ICON_SERVICE_SET = "icons/full/obj16/service_set.gif"; //$NON-NLS-1$
    public static final String ICON_RULESET = "icons/full/obj16/rule_set.gif"; //$NON-NLS-1$
    public static final String ICON_SCENARIO_LOAD_MODEL = "icons/full/eview16/scenario_load_model.gif"; //$NON-NLS-1$
    public static final String ICON_SCENARIO_WRITE_MODEL = "icons/full/eview16/scenario_write_model.gif"; //$NON-NLS-1$
    public static final String ICON_SCENARIO_EVALUATION = "icons/full/eview16/scenario_evaluation.gif"; //$NON-NLS-1$
    public static final String ICON_REPORT = "icons/full/obj16/report.gif"; //$NON-NLS-1$
    public static final String ICON_LOGO = "icons/full/eview16/logo.gif"; //$NON-NLS-1$
    public static final String ICON_SERVICE = "icons/full/obj16/service.gif"; //$NON-NLS-1$
    public static final String ICON_CALL = "icons/full/obj16/call.gif"; //$NON-NLS-1$
    public static final String ICON_IMPORT = "icons/full/obj16/import.gif"; //$NON-NLS-1$
    public static final String ICON_RULE = "icons/full/obj16/rule.gif"; //$NON-NLS-1$
    public static final String ICON_RULES = "icons/full/obj16/rules.gif"; //$NON-NLS-1$
    public static final String ICON_REMOVE = "icons/full/etool16/delete_obj.gif"; //$NON-NLS-1$
    public static final String ICON_ADD = "icons/full/etool16/add.gif"; //$NON-NLS-1$
    public static final String ICON_ARROW_DOWN = "icons/full/etool16/arrow_down.gif"; //$NON-NLS-1$
    public static final String ICON_ARROW_UP = "icons/full/etool16/arrow_up.gif"; //$NON-NLS-1$
    public static final String ICON_VISIBILITY_PUBLIC = "icons/full/eview16/visibility_public.gif"; //$NON-NLS-1$
    public static final String ICON_VISIBILITY_PRIVATE = "icons/full/eview16/visibility_private.gif"; //$NON-NLS-1$
    public static final String ICON_VISIBILITY_PUBLIC_QUERY = "icons/full/eview16/visibility_public_query.gif"; //$NON-NLS-1$
    public static final String ICON_VISIBILITY_PUBLIC_ACTION = "icons/full/eview16/visibility_public_action.gif"; //$NON-NLS-1$
    public static final String ICON_SAVE = "icons/full/eview16/save.gif"; //$NON-NLS-1$
    public static final String ICON_PARAMETER_OBJECT = "icons/full/obj16/parameter_object.gif"; //$NON-NLS-1$
    /**
     * Overlay images all live in ovr16, and the enabled and disabled variants are not named by one
     * rule: start_point pairs with start_point_disabled, while filter pairs with filter_off.
     */
    public static final String ICON_OVERLAY_ERROR = "icons/full/ovr16/error.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_WARNING = "icons/full/ovr16/warning.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_START_POINT = "icons/full/ovr16/start_point.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_START_POINT_DISABLED = "icons/full/ovr16/start_point_disabled.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_END_POINT = "icons/full/ovr16/end_point.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_END_POINT_DISABLED = "icons/full/ovr16/end_point_disabled.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_START_AND_END_POINT = "icons/full/ovr16/start_and_end_point.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_DEBUG_RULE = "icons/full/ovr16/debug_rule.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_FILTER = "icons/full/ovr16/filter.gif"; //$NON-NLS-1$
    public static final String ICON_OVERLAY_FILTER_DISABLED = "icons/full/ovr16/filter_off.gif"; //$NON-NLS-1$
    public static final String ICON_START_TRACE_POINT = "icons/full/obj16/start_trace_point.gif"; //$NON-NLS-1$
    public static final String ICON_END_TRACE_POINT = "icons/full/obj16/end_trace_point.gif"; //$NON-NLS-1$
    public static final String ICON_FILTER_TRACE_POINT = "icons/full/obj16/filter_trace_point.gif"; //$NON-NLS-1$
    public static final String ICON_AGGREGATE_SOURCE = "icons/full/obj16/association_aggregate_source.gif"; //$NON-NLS-1$
    public static final String ICON_AGGREGATE_TARGET = "icons/full/obj16/association_aggregate_target.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_COMPOSITE_SOURCE = "icons/full/obj16/association_composite_source.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_COMPOSITE_TARGET = "icons/full/obj16/association_composite_target.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_DIRECTIONAL_INTERMODEL = "icons/full/obj16/association_directional_intermodel.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_DIRECTIONAL = "icons/full/obj16/association_directional.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_NONE_SOURCE_INTERMODEL = "icons/full/obj16/association_none_source_intermodel.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_NONE_SOURCE = "icons/full/obj16/association_none_source.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_NONE_TARGET_INTERMODEL = "icons/full/obj16/association_none_target_intermodel.gif"; //$NON-NLS-1$
    public static final String ICON_ASSOCIATION_NONE_TARGET = "icons/full/obj16/association_none_target.gif"; //$NON-NLS-1$
    public static final String ICON_ATTRIBUTE = "icons/full/obj16/attribute.gif"; //$NON-NLS-1$

    /**
     * These new-element paths point into eview16, while the matching element images above, such as
     * rule.gif and service.gif, are in obj16.
     */
    public static final String ICON_NEW_RULE = "icons/full/eview16/new_rule.gif"; //$NON-NLS-1$
    public static final String ICON_NEW_IMPORT = "icons/full/eview16/new_import.gif"; //$NON-NLS-1$
    public static final String ICON_NEW_SERVICE = "icons/full/eview16/new_service.gif"; //$NON-NLS-1$
    public static final String ICON_NEW_CALL = "icons/full/eview16/new_call.gif"; //$NON-NLS-1$
    public static final String ICON_RULESET_TOPLEVEL = "icons/full/obj16/rule_set_top_level.gif"; //$NON-NLS-1$
    public static final String ICON_QUERY = "icons/full/obj16/query.gif"; //$NON-NLS-1$
    public static final String ICON_ACTION = "icons/full/obj16/action.gif"; //$NON-NLS-1$
    public static final String ICON_ACTIONS = "icons/full/obj16/actions.gif"; //$NON-NLS-1$
    public static final String ICON_CONTEXT = "icons/full/eview16/context.gif"; //$NON-NLS-1$
    public static final String ICON_ERROR = "icons/full/eview16/error.gif"; //$NON-NLS-1$
    /**
     * The wizard banners are the only PNG paths in this interface; every ICON_ path ends in .gif.
     */
    public static final String BANNER_SCENARIO_WIZARD = "icons/full/wizban/newscenario_wiz.png"; //$NON-NLS-1$
    public static final String BANNER_SERVICE_SET_WIZARD = "icons/full/wizban/newserviceset_wiz.png"; //$NON-NLS-1$
    public static final String BANNER_RULE_SET_WIZARD = "icons/full/wizban/newruleset_wiz.png"; //$NON-NLS-1$

    /**
     * Kind labels are plain words, not paths, and some differ from their constant names: KIND_RULE
     * is QARule and KIND_CALL is RuleSetCall, so a label cannot be derived from the constant name.
     */
    public final static String KIND_IMPORT = "Import"; //$NON-NLS-1$
    public final static String KIND_CALL = "RuleSetCall"; //$NON-NLS-1$
    public final static String KIND_RULE = "QARule"; //$NON-NLS-1$
    public final static String KIND_SERVICE = "Service"; //$NON-NLS-1$
    public final static String KIND_RULE_SET = "RuleSet"; //$NON-NLS-1$
    public final static String KIND_SERVICE_SET = "ServiceSet"; //$NON-NLS-1$
    public final static String KIND_SCENARIO = "Scenario"; //$NON-NLS-1$

    /**
     * The trailing dot lets each key below be formed by plain concatenation; for example,
     * COLOR_TEXT_ERROR is this prefix followed by color.textError. Changing the prefix changes all
     * five color and font keys together.
     */
    public static final String THEME_PREFIX = "com.mia.studio.transformation.ui.jface.theme."; //$NON-NLS-1$
    public static final String COLOR_TEXT_WARNING = THEME_PREFIX + "color.textWarning"; //$NON-NLS-1$
    public static final String COLOR_TEXT_ERROR = THEME_PREFIX + "color.textError"; //$NON-NLS-1$
    public static final String COLOR_TEXT_EMPTY = THEME_PREFIX + "color.textEmpty"; //$NON-NLS-1$
    public static final String FONT_ELEMENT_KIND = THEME_PREFIX + "font.elementKind"; //$NON-NLS-1$
    public static final String FONT_UNIT_ELEMENT = THEME_PREFIX + "font.unitElement"; //$NON-NLS-1$
    /**
     * The command id is written out as a full literal rather than built from THEME_PREFIX, even
     * though both start with the same package-style namespace.
     */
    public static final String COMMAND_REMOVE_TRACE = "com.mia.studio.transformation.ui.jface.commands.RemoveTrace"; //$NON-NLS-1$

    /**
     * Each styler is a single anonymous instance shared by every caller. Its applyStyles only
     * overwrites the foreground and leaves the font, background and other TextStyle fields as they
     * were.
     */
    public static StyledString.Styler STYLE_ERROR = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle _textStyle) {
            // System colors belong to the Display and are not allocated here, so there is nothing
            // to dispose. Display.getDefault() is called on every application, and it creates a
            // default display if none exists yet.
            _textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);
        }
    };

    /**
     * Read-only text is drawn in dark gray, which differs from the plain gray of STYLE_DISABLED,
     * so the two states can be told apart.
     */
    public static StyledString.Styler STYLE_READONLY = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle _textStyle) {
            _textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        }

    };

    /**
     * Type names are colored dark green, using the same single-field pattern as the other stylers.
     */
    public static StyledString.Styler STYLE_TYPE = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle _textStyle) {
            _textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);
        }
    };

    /**
     * Disabled text uses SWT.COLOR_GRAY; as with the other stylers, only the foreground changes.
     */
    public static StyledString.Styler STYLE_DISABLED = new StyledString.Styler() {
        @Override
        public void applyStyles(final TextStyle _textStyle) {
            _textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        }
    };

}
