/*
 * Holds a dependency between two package groups as two single references and a lazily created list
 * of packages. The source and target getters resolve proxies on read and keep the resolved object,
 * while the basic getters return the stored value as is. The reflective eGet, eSet, eUnset and
 * eIsSet dispatch on feature IDs to these accessors, and unmatched IDs go to the superclass.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * Directed dependency from a source group to a target group, listing the target's packages that
 * the source's packages depend on. Neither group contains it.
 */
public class PackageGroupDependencyImpl extends EObjectImpl implements IPackageGroupDependency {
	protected IPackageGroup source;
	protected IPackageGroup target;
	protected EList<IPackage> usedElements;

	/**
	 * Protected: PackageGroupImpl, in the same package, creates new instances each time it derives
	 * a group's dependencies.
	 */
	protected PackageGroupDependencyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PACKAGE_GROUP_DEPENDENCY;
	}

	public IPackageGroup getSource() {
		// A proxy is replaced in the field by the object it resolves to; listeners get a RESOLVE
		// notification only when resolution yields a different object.
		if (source != null && source.eIsProxy()) {
			InternalEObject oldSource = (InternalEObject) source;
			source = (IPackageGroup) eResolveProxy(oldSource);
			if (source != oldSource) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE, oldSource, source));
			}
		}
		return source;
	}

	public IPackageGroup basicGetSource() {
		return source;
	}

	/**
	 * Sends a SET notification with the old and new group, even when both are the same. Null is
	 * accepted and is what eUnset stores, so unsetting notifies too.
	 */
	public void setSource(IPackageGroup newSource) {
		IPackageGroup oldSource = source;
		source = newSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE, oldSource, source));
	}

	public IPackageGroup getTarget() {
		if (target != null && target.eIsProxy()) {
			InternalEObject oldTarget = (InternalEObject) target;
			target = (IPackageGroup) eResolveProxy(oldTarget);
			if (target != oldTarget) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET, oldTarget, target));
			}
		}
		return target;
	}

	public IPackageGroup basicGetTarget() {
		return target;
	}

	public void setTarget(IPackageGroup newTarget) {
		IPackageGroup oldTarget = target;
		target = newTarget;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET, oldTarget, target));
	}

	/**
	 * Not changeable through eSet; filled through this list.
	 */
	public EList<IPackage> getUsedElements() {
		if (usedElements == null) {
			// Created on first access; the list resolves proxies when elements are read, and as a
			// non-containment list it leaves the packages in their own containers.
			usedElements = new EObjectResolvingEList<IPackage>(IPackage.class, this,
					IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__USED_ELEMENTS);
		}
		return usedElements;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE:
			// With resolve false the stored value, possibly still a proxy, is returned without
			// resolution.
			if (resolve)
				return getSource();
			return basicGetSource();
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET:
			if (resolve)
				return getTarget();
			return basicGetTarget();
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__USED_ELEMENTS:
			return getUsedElements();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// The used-element list has no case here, so setting it falls through to the superclass.
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE:
			setSource((IPackageGroup) newValue);
			return;
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET:
			setTarget((IPackageGroup) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE:
			setSource((IPackageGroup) null);
			return;
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET:
			setTarget((IPackageGroup) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__SOURCE:
			return source != null;
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__TARGET:
			return target != null;
		case IGendiscoPackage.PACKAGE_GROUP_DEPENDENCY__USED_ELEMENTS:
			// An empty list counts as unset, the same as a list never created; reading it through
			// getUsedElements creates the list but leaves this false.
			return usedElements != null && !usedElements.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
