package com.mia.studio.transformation.artefact.metamodel;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import org.eclipse.emf.common.util.EList;

public interface MSTransformationArtefact extends MSArtefact {

	/**
	 * Returns the value of the '<em><b>Meta Models</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * 
	 * @return the value of the '<em>Meta Models</em>' attribute list.
	 * @see com.mia.studio.transformation.artefact.metamodel.TransformationPackage#getMSTransformationArtefact_MetaModels()
	 * @generated
	 */
	EList<String> getMetaModels();

}
