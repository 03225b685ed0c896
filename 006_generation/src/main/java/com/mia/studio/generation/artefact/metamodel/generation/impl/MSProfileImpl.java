package com.mia.studio.generation.artefact.metamodel.generation.impl;

import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MS Profile</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class MSProfileImpl extends MSGenerationArtefactImpl implements MSProfile {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MSProfileImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return GenerationPackage.Literals.MS_PROFILE;
	}

} //MSProfileImpl
