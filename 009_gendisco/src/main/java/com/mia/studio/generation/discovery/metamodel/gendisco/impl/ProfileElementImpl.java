/*
 * EMF model object for a named profile entry holding one reference to an EClass, metaObject, with
 * no inverse end. Reads through getMetaObject resolve a proxy on first use, and the reflective
 * methods dispatch its feature ID to the typed accessors and pass other IDs to NamedElementImpl.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Profile entry bound to a metamodel class through its meta object.
 */
public class ProfileElementImpl extends NamedElementImpl implements IProfileElement {
	/**
	 * May be a proxy for an EClass in another resource until getMetaObject resolves it.
	 */
	protected EClass metaObject;

	protected ProfileElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PROFILE_ELEMENT;
	}

	public EClass getMetaObject() {
		// The resolved object is stored back into the field and RESOLVE is sent only if a
		// different object came back, so a proxy that cannot be resolved is returned as is.
		if (metaObject != null && metaObject.eIsProxy()) {
			InternalEObject oldMetaObject = (InternalEObject) metaObject;
			metaObject = (EClass) eResolveProxy(oldMetaObject);
			if (metaObject != oldMetaObject) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT, oldMetaObject, metaObject));
			}
		}
		return metaObject;
	}

	public EClass basicGetMetaObject() {
		return metaObject;
	}

	public void setMetaObject(EClass newMetaObject) {
		EClass oldMetaObject = metaObject;
		metaObject = newMetaObject;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT, oldMetaObject, metaObject));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT:
			// With resolve false the raw field is returned, proxy included.
			if (resolve)
				return getMetaObject();
			return basicGetMetaObject();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT:
			setMetaObject((EClass) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT:
			setMetaObject((EClass) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE_ELEMENT__META_OBJECT:
			// Reads the field, so an unresolved proxy counts as set.
			return metaObject != null;
		}
		return super.eIsSet(featureID);
	}

}
