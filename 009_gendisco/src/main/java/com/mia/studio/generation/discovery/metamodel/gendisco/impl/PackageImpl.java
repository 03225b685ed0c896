/*
 * EMF model object for a generation package that keeps both ends of each bidirectional reference
 * in step. A typed setter or list add changes this side and then calls eInverseAdd or
 * eInverseRemove on the other object. That object updates only its own side through basic
 * operations, so no call loops back. Collection features are created lazily on first access, while
 * eIsSet reads the fields directly so that asking never creates them. The reflective eGet, eSet,
 * eUnset and eIsSet switch on feature IDs, forward to the typed accessors and pass other IDs to
 * NamedElementImpl, while isReferencedBy is recomputed from a scan on every read.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Generation package: owns its templates, macros, services and scenarios and its dependencies on
 * other packages, may extend one package, and lists the projects that use it.
 */
public class PackageImpl extends NamedElementImpl implements IPackage {
	/**
	 * Stays null until getProjects first runs; eIsSet treats null like an empty list.
	 */
	protected EList<IProject> projects;
	/**
	 * Default for location; eUnset restores it and eIsSet compares against it.
	 */
	protected static final String LOCATION_EDEFAULT = null;
	protected String location = LOCATION_EDEFAULT;
	/**
	 * May hold an unresolved proxy until getExtends resolves it; the trailing underscore is needed
	 * because extends is a Java keyword.
	 */
	protected IPackage extends_;
	/**
	 * Inverse end of extends_, created lazily by getIsExtendedBy.
	 */
	protected EList<IPackage> isExtendedBy;
	protected EList<IPackageElement> ownedElements;
	protected EList<IPackageDependency> dependencies;

	protected PackageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PACKAGE;
	}

	/**
	 * Reverse end of Project.content: adding a project here adds this package to its content.
	 */
	public EList<IProject> getProjects() {
		if (projects == null) {
			// Each add or remove here also calls the project's inverse method for
			// PROJECT__CONTENT, so the project's content list changes with it; ManyInverse is used
			// because that other end is itself a list.
			projects = new EObjectWithInverseResolvingEList.ManyInverse<IProject>(IProject.class,
					this, IGendiscoPackage.PACKAGE__PROJECTS, IGendiscoPackage.PROJECT__CONTENT);
		}
		return projects;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String newLocation) {
		String oldLocation = location;
		location = newLocation;
		// A notification is sent even when the new location equals the old one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PACKAGE__LOCATION, oldLocation, location));
	}

	/**
	 * Resolves a proxy on demand and caches the result, firing RESOLVE only when resolution
	 * returned a different object.
	 */
	public IPackage getExtends() {
		// The resolved object is written back into extends_, so later calls skip resolution;
		// basicGetExtends still sees the proxy until then.
		if (extends_ != null && extends_.eIsProxy()) {
			InternalEObject oldExtends = (InternalEObject) extends_;
			extends_ = (IPackage) eResolveProxy(oldExtends);
			if (extends_ != oldExtends) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.PACKAGE__EXTENDS, oldExtends, extends_));
			}
		}
		return extends_;
	}

	public IPackage basicGetExtends() {
		return extends_;
	}

	/**
	 * Changes only this side and queues its notification on msgs instead of sending it, so callers
	 * can send every change of one update together; returns null when msgs was null and nobody
	 * listens.
	 */
	public NotificationChain basicSetExtends(IPackage newExtends, NotificationChain msgs) {
		IPackage oldExtends = extends_;
		extends_ = newExtends;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PACKAGE__EXTENDS, oldExtends, newExtends);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Leaves the isExtendedBy list of the old extended package and joins the new one's, so both
	 * ends stay in step.
	 */
	public void setExtends(IPackage newExtends) {
		// Same value: nothing is detached, but listeners still get a SET whose old and new values
		// match.
		if (newExtends != extends_) {
			NotificationChain msgs = null;
			// Order matters: leave the old package's list, join the new one's, then store the
			// field and dispatch once. Example: A extends B and setExtends(C) runs; A drops out of
			// B.isExtendedBy, enters C.isExtendedBy, extends_ becomes C, and the notifications go
			// out together.
			if (extends_ != null)
				msgs = ((InternalEObject) extends_).eInverseRemove(this,
						IGendiscoPackage.PACKAGE__IS_EXTENDED_BY, IPackage.class, msgs);
			if (newExtends != null)
				msgs = ((InternalEObject) newExtends).eInverseAdd(this,
						IGendiscoPackage.PACKAGE__IS_EXTENDED_BY, IPackage.class, msgs);
			msgs = basicSetExtends(newExtends, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.PACKAGE__EXTENDS,
					newExtends, newExtends));
	}

	public EList<IPackage> getIsExtendedBy() {
		if (isExtendedBy == null) {
			// Not ManyInverse, because the other end is the single-valued extends: adding a
			// package here makes it drop its previous extended package through the
			// PACKAGE__EXTENDS case of eInverseAdd.
			isExtendedBy = new EObjectWithInverseResolvingEList<IPackage>(IPackage.class, this,
					IGendiscoPackage.PACKAGE__IS_EXTENDED_BY, IGendiscoPackage.PACKAGE__EXTENDS);
		}
		return isExtendedBy;
	}

	/**
	 * Containment whose reverse end is PackageElement.package.
	 */
	public EList<IPackageElement> getOwnedElements() {
		if (ownedElements == null) {
			// Each add calls the element's inverse method for PACKAGE_ELEMENT__PACKAGE, which
			// records this package as the element's container.
			ownedElements = new EObjectContainmentWithInverseEList<IPackageElement>(
					IPackageElement.class, this, IGendiscoPackage.PACKAGE__OWNED_ELEMENTS,
					IGendiscoPackage.PACKAGE_ELEMENT__PACKAGE);
		}
		return ownedElements;
	}

	/**
	 * Containment whose reverse end is PackageDependency.source.
	 */
	public EList<IPackageDependency> getDependencies() {
		if (dependencies == null) {
			// Same pattern: each added dependency gets this package as its source through
			// PACKAGE_DEPENDENCY__SOURCE.
			dependencies = new EObjectContainmentWithInverseEList<IPackageDependency>(
					IPackageDependency.class, this, IGendiscoPackage.PACKAGE__DEPENDENCIES,
					IGendiscoPackage.PACKAGE_DEPENDENCY__SOURCE);
		}
		return dependencies;
	}

	/**
	 * Derived and read-only: the source packages of the dependencies that target this package,
	 * searched in the resource set (else the resource, else the root) this package belongs to.
	 */
	public EList<IPackage> getIsReferencedBy() {
		// UniqueEList keeps one entry per source, so a package with two dependencies on this one
		// is listed once.
		EList<IPackage> result = new UniqueEList<IPackage>();
		for (Iterator<Object> it = scopeContents(this); it.hasNext();) {
			Object next = it.next();
			// Targets are compared by identity, not by equals.
			if (next instanceof IPackageDependency && ((IPackageDependency) next).getTarget() == this) {
				IPackage source = ((IPackageDependency) next).getSource();
				// Dependencies whose source is null are skipped.
				if (source != null)
					result.add(source);
			}
		}
		// Wrapped read-only against this feature, so callers cannot edit it; every call rescans
		// the whole scope.
		return new EcoreEList.UnmodifiableEList<IPackage>(this,
				IGendiscoPackage.Literals.PACKAGE__IS_REFERENCED_BY, result.size(), result.toArray());
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		// Called by the other end of a bidirectional feature after it has changed itself; basicAdd
		// updates only this side, so no call goes back.
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getProjects()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__EXTENDS:
			// This package is being added to another package's isExtendedBy, so it must first
			// leave the isExtendedBy of the package it extended before.
			if (extends_ != null)
				msgs = ((InternalEObject) extends_).eInverseRemove(this,
						IGendiscoPackage.PACKAGE__IS_EXTENDED_BY, IPackage.class, msgs);
			return basicSetExtends((IPackage) otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__IS_EXTENDED_BY:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getIsExtendedBy()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getOwnedElements()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getDependencies()).basicAdd(
					otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			return ((InternalEList<?>) getProjects()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__EXTENDS:
			// otherEnd is not checked: extends_ is simply cleared.
			return basicSetExtends(null, msgs);
		case IGendiscoPackage.PACKAGE__IS_EXTENDED_BY:
			return ((InternalEList<?>) getIsExtendedBy()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			return ((InternalEList<?>) getOwnedElements()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			return ((InternalEList<?>) getDependencies()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			return getProjects();
		case IGendiscoPackage.PACKAGE__LOCATION:
			return getLocation();
		case IGendiscoPackage.PACKAGE__EXTENDS:
			// With resolve false the stored value is returned, which may still be a proxy.
			if (resolve)
				return getExtends();
			return basicGetExtends();
		case IGendiscoPackage.PACKAGE__IS_EXTENDED_BY:
			return getIsExtendedBy();
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			return getOwnedElements();
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			return getDependencies();
		case IGendiscoPackage.PACKAGE__IS_REFERENCED_BY:
			return getIsReferencedBy();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			// List features are replaced wholesale: clear unlinks the old projects' content
			// entries and addAll links the new ones; newValue must be a Collection of the right
			// type, or the cast fails.
			getProjects().clear();
			getProjects().addAll((Collection<? extends IProject>) newValue);
			return;
		case IGendiscoPackage.PACKAGE__LOCATION:
			setLocation((String) newValue);
			return;
		case IGendiscoPackage.PACKAGE__EXTENDS:
			// Goes through setExtends so both ends are updated.
			setExtends((IPackage) newValue);
			return;
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			getOwnedElements().clear();
			getOwnedElements().addAll((Collection<? extends IPackageElement>) newValue);
			return;
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			getDependencies().clear();
			getDependencies().addAll((Collection<? extends IPackageDependency>) newValue);
			return;
		}
		// isExtendedBy and isReferencedBy have no case here, so they reach the superclass.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			getProjects().clear();
			return;
		case IGendiscoPackage.PACKAGE__LOCATION:
			setLocation(LOCATION_EDEFAULT);
			return;
		case IGendiscoPackage.PACKAGE__EXTENDS:
			setExtends((IPackage) null);
			return;
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			getOwnedElements().clear();
			return;
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			getDependencies().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE__PROJECTS:
			return projects != null && !projects.isEmpty();
		case IGendiscoPackage.PACKAGE__LOCATION:
			// With a null default, any non-null location counts as set.
			return LOCATION_EDEFAULT == null ? location != null : !LOCATION_EDEFAULT.equals(location);
		case IGendiscoPackage.PACKAGE__EXTENDS:
			return extends_ != null;
		case IGendiscoPackage.PACKAGE__IS_EXTENDED_BY:
			// Fields are read directly so that asking does not create the lists.
			return isExtendedBy != null && !isExtendedBy.isEmpty();
		case IGendiscoPackage.PACKAGE__OWNED_ELEMENTS:
			return ownedElements != null && !ownedElements.isEmpty();
		case IGendiscoPackage.PACKAGE__DEPENDENCIES:
			return dependencies != null && !dependencies.isEmpty();
		case IGendiscoPackage.PACKAGE__IS_REFERENCED_BY:
			// True when at least one dependency in scope targets this package; costs the same full
			// scan as the getter.
			return !getIsReferencedBy().isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form, without their attributes.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (location: ");
		// A null location appends the text null.
		result.append(location);
		result.append(')');
		return result.toString();
	}

}
