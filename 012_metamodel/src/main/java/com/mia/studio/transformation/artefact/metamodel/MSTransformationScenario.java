/*
 * Declares a scenario artefact kind that adds no members beyond its supertype.
 */
package com.mia.studio.transformation.artefact.metamodel;

public interface MSTransformationScenario extends MSTransformationArtefact {
}
