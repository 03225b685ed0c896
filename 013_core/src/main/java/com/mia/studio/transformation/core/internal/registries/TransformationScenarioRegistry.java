package com.mia.studio.transformation.core.internal.registries;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

/**
 * Workspace and Target Transformation Scenario artefacts registry implementation
 *
 */
public final class TransformationScenarioRegistry extends BasicTransformationArtefactRegistry<MSTransformationScenario> {
  /** Target plugins transformation scenario registry */
  public static final TransformationScenarioRegistry TARGET = new TransformationScenarioRegistry(true);
  /** Workspace plugins transformation scenario registry */
  public static final TransformationScenarioRegistry WORKSPACE = new TransformationScenarioRegistry(false);

  /**
   * Extension point suffix; combined with the core plugin prefix by the base registry.
   */
  public static final String EXT_ID = "transformation_scenario";   //$NON-NLS-1$
  public static final String ELEMENT = "scenario";               //$NON-NLS-1$
  /**
   * Compared case sensitively with IFile extensions by ArtifactFilePropertyTester.
   */
  public static final String FILE_EXTENSION = "scn";  //$NON-NLS-1$

  
  /**
   * Constructor for transformation scenario registry
   * @param installed : indicates if {@code true} that this registry is for target registry 
   */
  private TransformationScenarioRegistry(boolean installed) {
    // The EClass is only used for the class name in debug messages; artefact typing comes from the
    // reader.
    super(TransformationPackage.eINSTANCE.getMSTransformationScenario(),
        EXT_ID, ELEMENT, installed);
  }
}
