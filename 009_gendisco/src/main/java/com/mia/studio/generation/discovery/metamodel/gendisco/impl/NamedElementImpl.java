package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.INamedElement;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Abstract base of every named class of the model: stores the name and derives the qualified
 * name from the chain of named containers.
 */
public abstract class NamedElementImpl extends EObjectImpl implements INamedElement {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final String QUALIFIED_NAME_EDEFAULT = null;

	protected NamedElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.NAMED_ELEMENT;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.NAMED_ELEMENT__NAME, oldName, name));
	}

	/**
	 * Derived: the qualified name of the nearest named container, a dot, then this name (a script
	 * in package "java" gives "java.script"); an element without a named container has its plain
	 * name.
	 */
	public String getQualifiedName() {
		// The chain stops at the first container that is not a named element, even when a named
		// element sits higher up.
		EObject container = eContainer();
		if (container instanceof INamedElement)
			return ((INamedElement) container).getQualifiedName() + "." + getName(); //$NON-NLS-1$
		return getName();
	}

	/**
	 * Every object within the widest scope target belongs to: its resource set, else its resource,
	 * else its root container. The derived reverse lists are searched in it; they read features
	 * directly because a cross-referencer would ask for the derived lists themselves again.
	 */
	static Iterator<Object> scopeContents(EObject target) {
		// The root container is the scope for an object that belongs to no resource.
		Notifier scope = EcoreUtil.getRootContainer(target);
		if (target.eResource() != null) {
			// The resource set is preferred so that groups in other resources of the same set are
			// found.
			scope = target.eResource().getResourceSet() != null ? target.eResource().getResourceSet()
					: target.eResource();
		}
		// With resolve false, walking the scope does not load resources through containment
		// proxies.
		return EcoreUtil.getAllContents(Collections.singleton(scope), false);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.NAMED_ELEMENT__NAME:
			return getName();
		case IGendiscoPackage.NAMED_ELEMENT__QUALIFIED_NAME:
			return getQualifiedName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.NAMED_ELEMENT__NAME:
			setName((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.NAMED_ELEMENT__NAME:
			setName(NAME_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.NAMED_ELEMENT__NAME:
			// NAME_EDEFAULT is null, so this reduces to name != null; an empty name counts as set.
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case IGendiscoPackage.NAMED_ELEMENT__QUALIFIED_NAME:
			// Under a named container the concatenation is never null, so the feature counts as
			// set even when this element's name is null.
			return QUALIFIED_NAME_EDEFAULT == null ? getQualifiedName() != null
					: !QUALIFIED_NAME_EDEFAULT.equals(getQualifiedName());
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}

}
