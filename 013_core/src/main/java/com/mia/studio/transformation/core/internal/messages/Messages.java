/*
 * Holds localized strings for project references and the transformation job. The static block has
 * NLS fill each public static field from the properties bundle named by BUNDLE_NAME, matching keys
 * to field names.
 */
package com.mia.studio.transformation.core.internal.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * This is the bundle's base name, so renaming a field needs the same key in the properties
	 * file.
	 */
	private static final String BUNDLE_NAME = "com.mia.studio.transformation.core.internal.messages.messages"; //$NON-NLS-1$

	public static String ProjectUnitElementReference_NoSuchProject;

	public static String ProjectUnitElementReference_NoSuchResolvable;

	public static String ProjectUnitElementReference_NoSuchUnit;

	public static String TransformationJob_AbortionMessage;

	public static String TransformationJob_Evaluating;

	public static String TransformationJob_FailureMessage;

	public static String TransformationJob_LoadingModel;

	public static String TransformationJob_RunningScenario;

	public static String TransformationJob_StartMessage;

	public static String TransformationJob_SuccessMessage;

	public static String TransformationJob_UnexpectedErrorMessage;

	public static String TransformationJob_WritingModel;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
