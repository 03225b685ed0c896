package com.mia.studio.transformation.core.internal.registries;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

/**
 * Workspace and Target Transformation RuleSet artefacts registry implementation
 *
 */
public final class TransformationRuleSetRegistry extends BasicTransformationArtefactRegistry<MSTransformationScenario> {
  /** Target plugins transformation ruleset registry */
  public static final TransformationRuleSetRegistry TARGET = new TransformationRuleSetRegistry(true);
  /** Workspace plugins transformation ruleset registry */
  public static final TransformationRuleSetRegistry WORKSPACE = new TransformationRuleSetRegistry(false);

  /**
   * Extension point suffix; combined with the core plugin prefix by the base registry.
   */
  public static final String EXT_ID = "transformation_rule_set";   //$NON-NLS-1$
  public static final String ELEMENT = "rule_set";               //$NON-NLS-1$
  /**
   * Compared case sensitively with IFile extensions by ArtifactFilePropertyTester.
   */
  public static final String FILE_EXTENSION = "rst";  //$NON-NLS-1$

  
  /**
   * Constructor for transformation ruleset registry
   * @param installed : indicates if {@code true} that this registry is for target registry 
   */
  private TransformationRuleSetRegistry(boolean installed) {
    // Uses the scenario EClass, which only affects the class name shown in debug messages.
    super(TransformationPackage.eINSTANCE.getMSTransformationScenario(),
        EXT_ID, ELEMENT, installed);
  }
}
