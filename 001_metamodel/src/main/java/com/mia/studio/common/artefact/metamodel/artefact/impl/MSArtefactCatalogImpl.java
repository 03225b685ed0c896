package com.mia.studio.common.artefact.metamodel.artefact.impl;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;
import com.mia.studio.common.artefact.metamodel.catalog.IArtefactsCatalogManager;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.DelegatingEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MS Artefact Catalog</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactCatalogImpl#getTargetArtefacts <em>Target Artefacts</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MSArtefactCatalogImpl extends EObjectImpl implements MSArtefactCatalog {
	/**
	 * The cached value of the '{@link #getTargetArtefacts() <em>Target Artefacts</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTargetArtefacts()
	 * @generated
	 * @ordered
	 */
	protected EList<MSArtefact> targetArtefacts;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MSArtefactCatalogImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ArtefactPackage.Literals.MS_ARTEFACT_CATALOG;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public EList<MSArtefact> getWorkspaceArtefacts() {
		final List<MSArtefact>	lstArtefacts = IArtefactsCatalogManager.INSTANCE.computeWorkspaceArtefacts();
		return new DelegatingEList.UnmodifiableEList<MSArtefact>(lstArtefacts);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<MSArtefact> getTargetArtefacts() {
		if (targetArtefacts == null) {
			targetArtefacts = new EObjectContainmentEList<MSArtefact>(MSArtefact.class, this, ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS);
		}
		return targetArtefacts;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS:
				return ((InternalEList<?>)getTargetArtefacts()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG__WORKSPACE_ARTEFACTS:
				return getWorkspaceArtefacts();
			case ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS:
				return getTargetArtefacts();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS:
				getTargetArtefacts().clear();
				getTargetArtefacts().addAll((Collection<? extends MSArtefact>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS:
				getTargetArtefacts().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG__WORKSPACE_ARTEFACTS:
				return !getWorkspaceArtefacts().isEmpty();
			case ArtefactPackage.MS_ARTEFACT_CATALOG__TARGET_ARTEFACTS:
				return targetArtefacts != null && !targetArtefacts.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //MSArtefactCatalogImpl
