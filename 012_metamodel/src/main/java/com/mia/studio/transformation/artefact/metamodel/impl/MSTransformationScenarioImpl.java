/*
 * Concrete EMF object for the scenario class, storing nothing beyond the inherited metaModels
 * list.
 */
package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.ecore.EClass;

public class MSTransformationScenarioImpl extends
		MSTransformationArtefactImpl implements MSTransformationScenario {
	/**
	 * Protected, so instances come from the factory's createMSTransformationScenario.
	 */
	protected MSTransformationScenarioImpl() {
		super();
	}

	/**
	 * Reports the MS_TRANSFORMATION_SCENARIO EClass, so reflective access treats this object as a
	 * scenario.
	 */
	@Override
	protected EClass eStaticClass() {
		return TransformationPackage.Literals.MS_TRANSFORMATION_SCENARIO;
	}

} // MSTransformationScenarioImpl
