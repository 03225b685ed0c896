/*
 * EMF model object for a named generation project holding two string attributes, metamodel and
 * location, and a content list of project elements. content is bidirectional: each change made
 * here goes through the element's inverse method for PROJECT_ELEMENT__PROJECTS. When the element
 * drives the change, eInverseAdd and eInverseRemove adjust only this list, so updates never loop.
 * The reflective methods switch on the three feature IDs and send any other ID to
 * NamedElementImpl.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProjectElement;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Generation project: refers to the packages and profiles it uses (each of them lists the project
 * back under projects) and records its metamodel and location.
 */
public class ProjectImpl extends NamedElementImpl implements IProject {
	/**
	 * Null until getContent first runs; eIsSet checks for null so it never creates the list.
	 */
	protected EList<IProjectElement> content;
	/**
	 * Both string defaults are null; eUnset restores them and eIsSet compares against them.
	 */
	protected static final String METAMODEL_EDEFAULT = null;
	protected String metamodel = METAMODEL_EDEFAULT;
	protected static final String LOCATION_EDEFAULT = null;
	protected String location = LOCATION_EDEFAULT;

	protected ProjectImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PROJECT;
	}

	/**
	 * Not a containment: the elements stay in their domain, and adding one here adds this project
	 * to its projects list.
	 */
	public EList<IProjectElement> getContent() {
		if (content == null) {
			// ManyInverse because the element end, PROJECT_ELEMENT__PROJECTS, is itself a list;
			// the elements are not contained by the project.
			content = new EObjectWithInverseResolvingEList.ManyInverse<IProjectElement>(
					IProjectElement.class, this, IGendiscoPackage.PROJECT__CONTENT,
					IGendiscoPackage.PROJECT_ELEMENT__PROJECTS);
		}
		return content;
	}

	public String getMetamodel() {
		return metamodel;
	}

	public void setMetamodel(String newMetamodel) {
		String oldMetamodel = metamodel;
		metamodel = newMetamodel;
		// Listeners get a SET even when the metamodel did not change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PROJECT__METAMODEL, oldMetamodel, metamodel));
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String newLocation) {
		String oldLocation = location;
		location = newLocation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.PROJECT__LOCATION, oldLocation, location));
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			// Reached when an element adds this project to its projects; only this list changes.
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getContent()).basicAdd(
					otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			// Counterpart for removal from the element's projects; only this list changes.
			return ((InternalEList<?>) getContent()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			return getContent();
		case IGendiscoPackage.PROJECT__METAMODEL:
			return getMetamodel();
		case IGendiscoPackage.PROJECT__LOCATION:
			return getLocation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			// Example: content holds A and eSet passes B and C; clear removes this project from
			// A's projects, then addAll adds it to B's and C's. newValue must be a Collection of
			// project elements.
			getContent().clear();
			getContent().addAll((Collection<? extends IProjectElement>) newValue);
			return;
		case IGendiscoPackage.PROJECT__METAMODEL:
			setMetamodel((String) newValue);
			return;
		case IGendiscoPackage.PROJECT__LOCATION:
			setLocation((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			// Unsetting empties the list, unlinking this project from every element it held.
			getContent().clear();
			return;
		case IGendiscoPackage.PROJECT__METAMODEL:
			setMetamodel(METAMODEL_EDEFAULT);
			return;
		case IGendiscoPackage.PROJECT__LOCATION:
			setLocation(LOCATION_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PROJECT__CONTENT:
			return content != null && !content.isEmpty();
		case IGendiscoPackage.PROJECT__METAMODEL:
			// With a null default, any non-null metamodel counts as set.
			return METAMODEL_EDEFAULT == null ? metamodel != null
					: !METAMODEL_EDEFAULT.equals(metamodel);
		case IGendiscoPackage.PROJECT__LOCATION:
			return LOCATION_EDEFAULT == null ? location != null : !LOCATION_EDEFAULT.equals(location);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form; otherwise both strings are appended, a null one
		// as the text null.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (metamodel: ");
		result.append(metamodel);
		result.append(", location: ");
		result.append(location);
		result.append(')');
		return result.toString();
	}

}
