/*
 * Concrete EMF object for the service-set class, storing nothing beyond the inherited metaModels
 * list.
 */
package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.ecore.EClass;

public class MSServiceSetImpl extends MSTransformationArtefactImpl implements
		MSServiceSet {

	/**
	 * Protected, so instances come from the factory's createMSServiceSet.
	 */
	protected MSServiceSetImpl() {
		super();
	}

	/**
	 * Reports the MS_SERVICE_SET EClass rather than the abstract parent's.
	 */
	@Override
	protected EClass eStaticClass() {
		return TransformationPackage.Literals.MS_SERVICE_SET;
	}

} // MSServiceSetImpl
