package com.mia.studio.common.artefact.metamodel.artefact;

import com.mia.studio.common.artefact.metamodel.artefact.impl.ArtefactFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage
 * @generated
 */
public interface ArtefactFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ArtefactFactory  eINSTANCE = ArtefactFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MS Artefact Catalog</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Artefact Catalog</em>'.
	 * @generated
	 */
	MSArtefactCatalog createMSArtefactCatalog();

	/**
	 * Returns a new object of class '<em>MS Artefact</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Artefact</em>'.
	 * @generated
	 */
	MSArtefact createMSArtefact();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ArtefactPackage getArtefactPackage();

}
