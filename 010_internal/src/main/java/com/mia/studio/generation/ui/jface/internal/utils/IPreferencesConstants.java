package com.mia.studio.generation.ui.jface.internal.utils;

/**
 * Keys for preferences' storage.
 *
 */
public interface IPreferencesConstants
{
	/**
	 * Default text for a new begin tag.
	 */
	public static final String BEGIN_TAG_DEFAULT_TEXT ="mia.scripts.defaultText.beginTag";//$NON-NLS-1$
	/**
	 * Default text for a new script.
	 */
	public static final String SCRIPT_DEFAULT_TEXT ="mia.scripts.defaultText.script";//$NON-NLS-1$
	/**
	 * Default text for a new macro service.
	 */
	public static final String SERVICE_DEFAULT_TEXT ="mia.scripts.defaultText.macroService";//$NON-NLS-1$
	
	/**
	 * Default text for a new end tag.
	 */
	public static final String END_TAG_DEFAULT_TEXT ="mia.scripts.defaultText.endTag";//$NON-NLS-1$
	/**
	 * Default text for a new postaction.
	 */
	public static final String POSTACTION_DEFAULT_TEXT ="mia.scripts.defaultText.postaction";//$NON-NLS-1$
	/**
	 * Default text for a new postwrite action.
	 */
	public static final String POSTWRITEACTION_DEFAULT_TEXT="PostWriteAction";//$NON-NLS-1$
	/**
	 * Default text for a new precondition.
	 */
	public static final String PRECONDITION_DEFAULT_TEXT ="mia.scripts.defaultText.precondition";//$NON-NLS-1$
	/**
	 * Default text for a new filename.
	 */
	public static final String FILENAME_DEFAULT_TEXT ="mia.scripts.defaultText.filename";//$NON-NLS-1$
	/**
	 * Default text for a new macro.
	 */
	public static final String MACRO_DEFAULT_TEXT ="mia.scripts.defaultText.macro";//$NON-NLS-1$
	/**
	 * Maximum elements in undo/redo stack.
	 */
	public static final String HISTORY_STACK_CAPACITY ="historyStackCapacity";//$NON-NLS-1$
	
	/**
	 * Preference key, stored as given, for switching perspective when an evaluation runs. Renaming
	 * the value orphans stored settings.
	 */
	public static final String SWITCH_RUN_PERSPECTIVE ="SwitchEvaluationPerspective";//$NON-NLS-1$
	
	/**
	 * Preference key for switching to the edition perspective. As with the key above, changing the
	 * value loses what users have saved.
	 */
	public static final String SWITCH_EDITION_PERSPECTIVE ="SwitchEditionPerspective";//$NON-NLS-1$
	
	/**
	 * Key for the value that indicates if the evaluation traces should be 
	 * displayed in the Analysis (Generation-View) module.
	 */
	public static final String USE_ANALYSIS_MODULE = "mia.traces.useAnalysisModule";//$NON-NLS-1$
}
