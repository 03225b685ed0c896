/*
 * EMF implementation of the domain object, holding four containment lists (packages, profiles,
 * projects, package groups) and a reference-resolver string. Each list is built lazily on its
 * first get as an EObjectContainmentEList, so adding an object to it makes this domain that
 * object's container. The reflective eGet, eSet, eUnset and eIsSet methods map numeric feature IDs
 * to the same getters and setters. eInverseRemove lets EMF take a child out of the right list when
 * the child moves elsewhere. Only the resolver setter sends a notification itself; list changes
 * notify through the lists.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IDomain;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class DomainImpl extends EObjectImpl implements IDomain {
	/**
	 * Stays null until getPackages first runs, so direct reads must check for null, as eIsSet
	 * does.
	 */
	protected EList<IPackage> packages;
	protected EList<IProfile> profiles;
	protected EList<IProject> projects;
	/**
	 * Default for referenceResolver: eUnset restores it, and eIsSet reports false while the field
	 * equals it.
	 */
	protected static final String REFERENCE_RESOLVER_EDEFAULT = "";
	protected String referenceResolver = REFERENCE_RESOLVER_EDEFAULT;
	protected EList<IPackageGroup> packagesGroups;

	protected DomainImpl() {
		super();
	}

	/**
	 * Tells EMF reflection which metaclass this object belongs to.
	 */
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.DOMAIN;
	}

	/**
	 * The last constructor argument, 0, is the feature ID the list reports in notifications and
	 * inverse calls; it must match case 0 in the reflective switches.
	 */
	public EList<IPackage> getPackages() {
		if (packages == null) {
			packages = (EList<IPackage>) new EObjectContainmentEList<IPackage>(
					IPackage.class, this, 0);
		}
		return packages;
	}

	/**
	 * Same lazy pattern, with feature ID 1.
	 */
	public EList<IProfile> getProfiles() {
		if (profiles == null) {
			profiles = (EList<IProfile>) new EObjectContainmentEList<IProfile>(
					IProfile.class, this, 1);
		}
		return profiles;
	}

	/**
	 * Same lazy pattern, with feature ID 2.
	 */
	public EList<IProject> getProjects() {
		if (projects == null) {
			projects = (EList<IProject>) new EObjectContainmentEList<IProject>(
					IProject.class, this, 2);
		}
		return projects;
	}

	public String getReferenceResolver() {
		return referenceResolver;
	}

	/**
	 * The field is always updated, but the SET notification carrying the old and new values is
	 * built only when an adapter is listening; null is stored as given.
	 */
	public void setReferenceResolver(String newReferenceResolver) {
		String oldReferenceResolver = referenceResolver;
		referenceResolver = newReferenceResolver;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3,
					oldReferenceResolver, referenceResolver));
	}

	/**
	 * Feature ID 4, because ID 3 belongs to the resolver string, not a list.
	 */
	public EList<IPackageGroup> getPackagesGroups() {
		if (packagesGroups == null) {
			packagesGroups = (EList<IPackageGroup>) new EObjectContainmentEList<IPackageGroup>(
					IPackageGroup.class,
					this,
					4);
		}
		return packagesGroups;
	}

	// Feature IDs: 0 packages, 1 profiles, 2 projects, 3 referenceResolver, 4 packagesGroups
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		// EMF calls this when a contained child is detached from this domain, for example because
		// it is added to another container. basicRemove drops the child from the list without
		// triggering the inverse update again. Feature 3 is a plain string with no inverse, so it
		// falls through to super.
		switch (featureID) {
		case 0:
			return ((InternalEList<?>) getPackages()).basicRemove(otherEnd,
					msgs);
		case 1:
			return ((InternalEList<?>) getProfiles()).basicRemove(otherEnd,
					msgs);
		case 2:
			return ((InternalEList<?>) getProjects()).basicRemove(otherEnd,
					msgs);
		case 4:
			return ((InternalEList<?>) getPackagesGroups()).basicRemove(
					otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Returns the live lists rather than copies, so callers' edits change the model; none of
		// these cases uses resolve or coreType.
		switch (featureID) {
		case 0:
			return getPackages();
		case 1:
			return getProfiles();
		case 2:
			return getProjects();
		case 3:
			return getReferenceResolver();
		case 4:
			return getPackagesGroups();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// List features are replaced by clearing and then adding the whole given collection;
		// clearing detaches the old children from this domain. A value that is not a Collection
		// fails with ClassCastException at the cast.
		switch (featureID) {
		case 0:
			getPackages().clear();
			getPackages().addAll((Collection<? extends IPackage>) newValue);
			return;
		case 1:
			getProfiles().clear();
			getProfiles().addAll((Collection<? extends IProfile>) newValue);
			return;
		case 2:
			getProjects().clear();
			getProjects().addAll((Collection<? extends IProject>) newValue);
			return;
		case 3:
			// Goes through the setter so that listeners are notified.
			setReferenceResolver((String) newValue);
			return;
		case 4:
			getPackagesGroups().clear();
			getPackagesGroups().addAll(
					(Collection<? extends IPackageGroup>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Lists are emptied rather than set to null, so eIsSet reports false afterwards while the
		// list object stays.
		switch (featureID) {
		case 0:
			getPackages().clear();
			return;
		case 1:
			getProfiles().clear();
			return;
		case 2:
			getProjects().clear();
			return;
		case 3:
			setReferenceResolver(REFERENCE_RESOLVER_EDEFAULT);
			return;
		case 4:
			getPackagesGroups().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// Reads the field directly rather than calling the getter, so the query never creates
			// an empty list.
			return packages != null && !packages.isEmpty();
		case 1:
			return profiles != null && !profiles.isEmpty();
		case 2:
			return projects != null && !projects.isEmpty();
		case 3:
			// True whenever the value differs from the default; a null resolver therefore counts
			// as set.
			return REFERENCE_RESOLVER_EDEFAULT == null ? referenceResolver != null
					: !REFERENCE_RESOLVER_EDEFAULT.equals(referenceResolver);
		case 4:
			return packagesGroups != null && !packagesGroups.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, because its fields are not loaded.
		if (eIsProxy())
			return super.toString();

		// Example: a resolver of abc yields the base text followed by " (referenceResolver: abc)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (referenceResolver: ");
		result.append(referenceResolver);
		result.append(')');
		return result.toString();
	}

}
