package com.mia.studio.common.artefact.metamodel.artefact.impl;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>MS Artefact</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl#getPath <em>Path</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl#getBundleSymbolicName <em>Bundle Symbolic Name</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.mia.studio.common.artefact.metamodel.artefact.impl.MSArtefactImpl#getDocumentation <em>Documentation</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MSArtefactImpl extends EObjectImpl implements MSArtefact {
	/**
	 * The default value of the '{@link #getPath() <em>Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPath()
	 * @generated
	 * @ordered
	 */
	protected static final String PATH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPath() <em>Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPath()
	 * @generated
	 * @ordered
	 */
	protected String path = PATH_EDEFAULT;

	/**
	 * The default value of the '{@link #getBundleSymbolicName() <em>Bundle Symbolic Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBundleSymbolicName()
	 * @generated
	 * @ordered
	 */
	protected static final String BUNDLE_SYMBOLIC_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBundleSymbolicName() <em>Bundle Symbolic Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBundleSymbolicName()
	 * @generated
	 * @ordered
	 */
	protected String bundleSymbolicName = BUNDLE_SYMBOLIC_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDocumentation() <em>Documentation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDocumentation()
	 * @generated
	 * @ordered
	 */
	protected static final String DOCUMENTATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDocumentation() <em>Documentation</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDocumentation()
	 * @generated
	 * @ordered
	 */
	protected String documentation = DOCUMENTATION_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MSArtefactImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ArtefactPackage.Literals.MS_ARTEFACT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getPath() {
		return path;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPath(final String newPath) {
		final String oldPath = path;
		path = newPath;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, ArtefactPackage.MS_ARTEFACT__PATH, oldPath, path));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setBundleSymbolicName(final String newBundleSymbolicName) {
		final String oldBundleSymbolicName = bundleSymbolicName;
		bundleSymbolicName = newBundleSymbolicName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, ArtefactPackage.MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME, oldBundleSymbolicName, bundleSymbolicName));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setName(final String newName) {
		final String oldName = name;
		name = newName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, ArtefactPackage.MS_ARTEFACT__NAME, oldName, name));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getDocumentation() {
		return documentation;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDocumentation(final String newDocumentation) {
		final String oldDocumentation = documentation;
		documentation = newDocumentation;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, ArtefactPackage.MS_ARTEFACT__DOCUMENTATION, oldDocumentation, documentation));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT__PATH:
				return getPath();
			case ArtefactPackage.MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME:
				return getBundleSymbolicName();
			case ArtefactPackage.MS_ARTEFACT__NAME:
				return getName();
			case ArtefactPackage.MS_ARTEFACT__DOCUMENTATION:
				return getDocumentation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
			case ArtefactPackage.MS_ARTEFACT__PATH:
				setPath((String)newValue);
				return;
			case ArtefactPackage.MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME:
				setBundleSymbolicName((String)newValue);
				return;
			case ArtefactPackage.MS_ARTEFACT__NAME:
				setName((String)newValue);
				return;
			case ArtefactPackage.MS_ARTEFACT__DOCUMENTATION:
				setDocumentation((String)newValue);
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
			case ArtefactPackage.MS_ARTEFACT__PATH:
				setPath(PATH_EDEFAULT);
				return;
			case ArtefactPackage.MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME:
				setBundleSymbolicName(BUNDLE_SYMBOLIC_NAME_EDEFAULT);
				return;
			case ArtefactPackage.MS_ARTEFACT__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ArtefactPackage.MS_ARTEFACT__DOCUMENTATION:
				setDocumentation(DOCUMENTATION_EDEFAULT);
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
			case ArtefactPackage.MS_ARTEFACT__PATH:
				return PATH_EDEFAULT == null ? path != null : !PATH_EDEFAULT.equals(path);
			case ArtefactPackage.MS_ARTEFACT__BUNDLE_SYMBOLIC_NAME:
				return BUNDLE_SYMBOLIC_NAME_EDEFAULT == null ? bundleSymbolicName != null : !BUNDLE_SYMBOLIC_NAME_EDEFAULT.equals(bundleSymbolicName);
			case ArtefactPackage.MS_ARTEFACT__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ArtefactPackage.MS_ARTEFACT__DOCUMENTATION:
				return DOCUMENTATION_EDEFAULT == null ? documentation != null : !DOCUMENTATION_EDEFAULT.equals(documentation);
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
		if (eIsProxy()) {
			return super.toString();
		}

		final StringBuffer result = new StringBuffer();
		result.append(" (path: ");
		result.append(path);
		result.append(", bundleSymbolicName: ");
		result.append(bundleSymbolicName);
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean res = false;

		if (obj instanceof MSArtefact) {
			final MSArtefact	artefact = (MSArtefact)obj;

			res = artefact.getBundleSymbolicName().equals(getBundleSymbolicName());

			if (getPath() == null || artefact.getPath() == null) {
				if (getPath() == null) {
					res = res && artefact.getPath() == null;
				}
			}
			else {
				res = res && getPath().equals(artefact.getPath());
			}
		}

		return res;
	}

} //MSArtefactImpl
