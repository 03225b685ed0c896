/*
 * Declares a rule-set artefact kind that adds no members beyond its supertype.
 */
package com.mia.studio.transformation.artefact.metamodel;

public interface MSRuleSet extends MSTransformationArtefact {
}
