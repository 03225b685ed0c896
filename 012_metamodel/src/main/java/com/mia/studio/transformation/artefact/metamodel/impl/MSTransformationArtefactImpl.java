package com.mia.studio.transformation.artefact.metamodel.impl;

import com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.TransformationPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

public abstract class MSTransformationArtefactImpl extends MSArtefactImpl
		implements MSTransformationArtefact {

	/**
	 * The cached value of the '{@link #getMetaModels() <em>Meta Models</em>}'
	 * attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getMetaModels()
	 * @generated
	 * @ordered
	 */
	protected EList<String> metaModels;

	protected MSTransformationArtefactImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TransformationPackage.Literals.MS_TRANSFORMATION_ARTEFACT;
	}

	public EList<String> getMetaModels() {
		if (metaModels == null) {
			metaModels = new EDataTypeUniqueEList<String>(String.class, this,
					TransformationPackage.MS_TRANSFORMATION_ARTEFACT__META_MODELS);
		}
		return metaModels;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TransformationPackage.MS_TRANSFORMATION_ARTEFACT__META_MODELS:
			return getMetaModels();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TransformationPackage.MS_TRANSFORMATION_ARTEFACT__META_MODELS:
			return metaModels != null && !metaModels.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (metaModels: ");
		result.append(metaModels);
		result.append(')');
		return result.toString();
	}

} // MSTransformationArtefactImpl
