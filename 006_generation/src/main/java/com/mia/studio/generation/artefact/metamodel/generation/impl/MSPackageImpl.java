package com.mia.studio.generation.artefact.metamodel.generation.impl;

import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MS Package</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.mia.studio.generation.artefact.metamodel.generation.impl.MSPackageImpl#getExtendedPackage <em>Extended Package</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MSPackageImpl extends MSGenerationArtefactImpl implements MSPackage {
	/**
	 * The default value of the '{@link #getExtendedPackage() <em>Extended Package</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExtendedPackage()
	 * @generated
	 * @ordered
	 */
	protected static final String EXTENDED_PACKAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getExtendedPackage() <em>Extended Package</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExtendedPackage()
	 * @generated
	 * @ordered
	 */
	protected String extendedPackage = EXTENDED_PACKAGE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MSPackageImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return GenerationPackage.Literals.MS_PACKAGE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getExtendedPackage() {
		return extendedPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setExtendedPackage(String newExtendedPackage) {
		String oldExtendedPackage = extendedPackage;
		extendedPackage = newExtendedPackage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, GenerationPackage.MS_PACKAGE__EXTENDED_PACKAGE, oldExtendedPackage, extendedPackage));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case GenerationPackage.MS_PACKAGE__EXTENDED_PACKAGE:
				return getExtendedPackage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case GenerationPackage.MS_PACKAGE__EXTENDED_PACKAGE:
				setExtendedPackage((String)newValue);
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
	public void eUnset(int featureID) {
		switch (featureID) {
			case GenerationPackage.MS_PACKAGE__EXTENDED_PACKAGE:
				setExtendedPackage(EXTENDED_PACKAGE_EDEFAULT);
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
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case GenerationPackage.MS_PACKAGE__EXTENDED_PACKAGE:
				return EXTENDED_PACKAGE_EDEFAULT == null ? extendedPackage != null : !EXTENDED_PACKAGE_EDEFAULT.equals(extendedPackage);
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (extendedPackage: ");
		result.append(extendedPackage);
		result.append(')');
		return result.toString();
	}

} //MSPackageImpl
