package com.mia.studio.transformation.core.internal.registries;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

/**
 * Workspace and Target Transformation ServiceSet artefacts registry implementation
 *
 */
public final class TransformationServiceSetRegistry extends BasicTransformationArtefactRegistry<MSTransformationScenario> {
  /** Target plugins transformation serviceset registry */
  public static final TransformationServiceSetRegistry TARGET = new TransformationServiceSetRegistry(true);
  /** Workspace plugins transformation serviceset registry */
  public static final TransformationServiceSetRegistry WORKSPACE = new TransformationServiceSetRegistry(false);

  /**
   * Extension point suffix; combined with the core plugin prefix by the base registry.
   */
  public static final String EXT_ID = "transformation_service_set";   //$NON-NLS-1$
  public static final String ELEMENT = "service_set";               //$NON-NLS-1$
  /**
   * Compared case sensitively with IFile extensions by ArtifactFilePropertyTester.
   */
  public static final String FILE_EXTENSION = "sst";  //$NON-NLS-1$

  
  /**
   * Constructor for transformation service set registry
   * @param installed : indicates if {@code true} that this registry is for target registry 
   */
  private TransformationServiceSetRegistry(boolean installed) {
    // Uses the scenario EClass, which only affects the class name shown in debug messages.
    super(TransformationPackage.eINSTANCE.getMSTransformationScenario(),
        EXT_ID, ELEMENT, installed);
  }
}
