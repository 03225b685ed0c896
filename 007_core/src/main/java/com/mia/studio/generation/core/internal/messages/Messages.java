/*
 * Holds the localized texts of the generation job, scriptor factory, package builder and package
 * element reference messages as static string fields. The static initializer fills them once, when
 * the class is first loaded, through Eclipse NLS, which matches each field to a bundle key of the
 * same name.
 */
package com.mia.studio.generation.core.internal.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides generation engine messages
 */
public class Messages extends NLS {

  /**
   * Base name of the properties bundle, given without its extension, so it must match the bundle's
   * package path and file name.
   */
  private static final String BUNDLE_NAME =
      "com.mia.studio.generation.core.internal.messages.messages"; //$NON-NLS-1$

  /**
   * These fields stay public, static and non-final so that NLS can assign them by reflection.
   * Renaming a field means renaming its key in the bundle too.
   */
  public static String GenerationJob_GenerationCompleted;

  public static String GenerationJob_Generating;

  public static String GenerationJob_GenerationError;

  public static String GenerationJob_GenerationInterruption;

  public static String GenerationJob_EvaluationAborted;

  public static String GenerationJob_EvalutionFailed;

  public static String GenerationJob_WritingError;

  public static String GenerationJob_GenerationCancelled;

  public static String GenerationJob_LaunchPreparation;

  public static String GenerationJob_LoadingModel;

  public static String GenerationJob_JobLabel;

  public static String GenerationJob_WritingErrorNotGenerated;

  public static String ScriptorFactory_ScriptorStartingJob;

  public static String PackageBuilder_BuildingItem;

  public static String PackageBuilder_BuildAllLabel;

  public static String PackageBuilder_BuildDeltaLabel;

  public static String PackageBuilder_ActionCompilationErrorsDetected;

  public static String PackageBuilder_CleanigGeneratedSources;

  public static String PackageElementReference_NullArgumentError;

  public static String PackageElementReference_NullCategoryError;

  public static String PackageElementReference_CategoryRemovedError;

  public static String PackageElementReference_ElementRemovedError;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The class holds only static messages, so it is never instantiated.
   */
  private Messages() {}
}
