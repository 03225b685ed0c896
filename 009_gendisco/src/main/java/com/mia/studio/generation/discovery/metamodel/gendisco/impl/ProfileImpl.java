/*
 * EMF model object for a named profile: it contains profile elements, records a location string,
 * and lists the projects that use it. projects is kept in step with each project's content: when
 * the project end drives a change, eInverseAdd and eInverseRemove adjust only this list.
 * ownedElements is a containment list with no inverse feature on the elements. The reflective eSet
 * and eUnset cover only projects and location and pass every other feature ID to the superclass.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfileElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Generation profile: owns its profile elements and lists the projects that use it.
 */
public class ProfileImpl extends NamedElementImpl implements IProfile {
	/**
	 * Null until first read through getProjects; eIsSet treats null as empty.
	 */
	protected EList<IProject> projects;
	protected static final String LOCATION_EDEFAULT = null;
	protected String location = LOCATION_EDEFAULT;
	/**
	 * Owned profile elements, created lazily by getOwnedElements.
	 */
	protected EList<IProfileElement> ownedElements;

	protected ProfileImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PROFILE;
	}

	/**
	 * Reverse end of Project.content: adding a project here adds this profile to its content.
	 */
	public EList<IProject> getProjects() {
		if (projects == null) {
			// ManyInverse because the project end is a list: each add or remove here calls the
			// project's inverse method for PROJECT__CONTENT, so its content changes too.
			projects = new EObjectWithInverseResolvingEList.ManyInverse<IProject>(IProject.class,
					this, IGendiscoPackage.PROFILE__PROJECTS, IGendiscoPackage.PROJECT__CONTENT);
		}
		return projects;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String newLocation) {
		String oldLocation = location;
		location = newLocation;
		// A SET is sent even if the location is unchanged.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PROFILE__LOCATION, oldLocation, location));
	}

	/**
	 * Containment without a reverse end; not changeable, so it is filled through this list only.
	 */
	public EList<IProfileElement> getOwnedElements() {
		if (ownedElements == null) {
			// Adding an element makes this profile its container.
			ownedElements = new EObjectContainmentEList<IProfileElement>(IProfileElement.class,
					this, IGendiscoPackage.PROFILE__OWNED_ELEMENTS);
		}
		return ownedElements;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			// Reached when a project adds this profile to its content; basicAdd touches only this
			// list, so no call goes back to the project.
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getProjects()).basicAdd(
					otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			return ((InternalEList<?>) getProjects()).basicRemove(otherEnd, msgs);
		// Used when a contained profile element is detached from this profile, for example when it
		// moves to another container; only the list entry is removed here.
		case IGendiscoPackage.PROFILE__OWNED_ELEMENTS:
			return ((InternalEList<?>) getOwnedElements()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			return getProjects();
		case IGendiscoPackage.PROFILE__LOCATION:
			return getLocation();
		case IGendiscoPackage.PROFILE__OWNED_ELEMENTS:
			return getOwnedElements();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			// Replaces the whole list: clear unlinks this profile from the old projects' content
			// and addAll links it into the new ones; newValue must be a Collection, or the cast
			// fails.
			getProjects().clear();
			getProjects().addAll((Collection<? extends IProject>) newValue);
			return;
		case IGendiscoPackage.PROFILE__LOCATION:
			setLocation((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			getProjects().clear();
			return;
		case IGendiscoPackage.PROFILE__LOCATION:
			setLocation(LOCATION_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROFILE__PROJECTS:
			return projects != null && !projects.isEmpty();
		case IGendiscoPackage.PROFILE__LOCATION:
			// With a null default, any non-null location counts as set.
			return LOCATION_EDEFAULT == null ? location != null : !LOCATION_EDEFAULT.equals(location);
		case IGendiscoPackage.PROFILE__OWNED_ELEMENTS:
			return ownedElements != null && !ownedElements.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form; otherwise location is appended, with null shown
		// as the text null.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (location: ");
		result.append(location);
		result.append(')');
		return result.toString();
	}

}
