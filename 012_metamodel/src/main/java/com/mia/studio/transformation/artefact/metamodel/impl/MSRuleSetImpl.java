/*
 * Concrete EMF object for the rule-set class, storing nothing beyond the inherited metaModels
 * list.
 */
package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.ecore.EClass;

public class MSRuleSetImpl extends MSTransformationArtefactImpl implements
		MSRuleSet {
	protected MSRuleSetImpl() {
		super();
	}

	/**
	 * Reports the MS_RULE_SET EClass, so reflection sees this type rather than the abstract
	 * parent.
	 */
	@Override
	protected EClass eStaticClass() {
		return TransformationPackage.Literals.MS_RULE_SET;
	}

} // MSRuleSetImpl
