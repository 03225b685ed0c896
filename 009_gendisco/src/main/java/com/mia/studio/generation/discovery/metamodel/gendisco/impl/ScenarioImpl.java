/*
 * EMF model object for a named scenario that lives inside a package, links to other package
 * elements in both directions, and points one way at an IService. The package is not a field but
 * the EMF container, read through eInternalContainer and eContainerFeatureID. setPackage,
 * eInverseAdd and eBasicRemoveFromContainerFeature work with the package's ownedElements list to
 * move the scenario between packages. references and isReferencedBy are mirrored lists whose other
 * ends are the package elements' isReferencedBy and references. Reflective eSet and eUnset handle
 * only package and service and pass other IDs to NamedElementImpl.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScenario;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Package element that names the service a generation starts with.
 */
public class ScenarioImpl extends NamedElementImpl implements IScenario {
	/**
	 * Elements this scenario points at; created lazily by getReferences.
	 */
	protected EList<IPackageElement> references;
	/**
	 * Elements that point at this scenario; one appears here when its own references list gains
	 * this scenario.
	 */
	protected EList<IPackageElement> isReferencedBy;
	/**
	 * One-way reference with no inverse; may be a proxy until getService resolves it.
	 */
	protected IService service;

	protected ScenarioImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.SCENARIO;
	}

	/**
	 * Returns the container only when this scenario is held in a package's owned elements.
	 */
	public IPackage getPackage() {
		// If the container holds this scenario through another feature, null is returned.
		if (eContainerFeatureID() != IGendiscoPackage.SCENARIO__PACKAGE)
			return null;
		return (IPackage) eInternalContainer();
	}

	/**
	 * Only sets the container pointer and feature ID and queues the notification on msgs; no
	 * package list is touched here.
	 */
	public NotificationChain basicSetPackage(IPackage newPackage, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newPackage, IGendiscoPackage.SCENARIO__PACKAGE,
				msgs);
		return msgs;
	}

	/**
	 * Moves this scenario into the owned elements of newPackage (or out of any package for null).
	 */
	public void setPackage(IPackage newPackage) {
		// Work is needed if the container changes, or if the same object holds this scenario
		// through a feature other than ownedElements; otherwise only a SET with equal old and new
		// values is sent.
		if (newPackage != eInternalContainer()
				|| (eContainerFeatureID() != IGendiscoPackage.SCENARIO__PACKAGE && newPackage != null)) {
			// Refuses to place this scenario inside a package that this scenario itself contains,
			// which would form a containment cycle.
			if (EcoreUtil.isAncestor(this, newPackage))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// Order: leave the old container's list, join the new package's ownedElements, then
			// record the container and dispatch all notifications once.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newPackage != null)
				msgs = ((InternalEObject) newPackage).eInverseAdd(this,
						IGendiscoPackage.PACKAGE__OWNED_ELEMENTS, IPackage.class, msgs);
			msgs = basicSetPackage(newPackage, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCENARIO__PACKAGE,
					newPackage, newPackage));
	}

	/**
	 * Elements this scenario uses; each of them lists this scenario back under isReferencedBy.
	 */
	public EList<IPackageElement> getReferences() {
		if (references == null) {
			// Adding an element here also calls its inverse method, putting this scenario into
			// that element's isReferencedBy.
			references = new EObjectWithInverseResolvingEList.ManyInverse<IPackageElement>(
					IPackageElement.class, this, IGendiscoPackage.SCENARIO__REFERENCES,
					IGendiscoPackage.PACKAGE_ELEMENT__IS_REFERENCED_BY);
		}
		return references;
	}

	public EList<IPackageElement> getIsReferencedBy() {
		if (isReferencedBy == null) {
			isReferencedBy = new EObjectWithInverseResolvingEList.ManyInverse<IPackageElement>(
					IPackageElement.class, this, IGendiscoPackage.SCENARIO__IS_REFERENCED_BY,
					IGendiscoPackage.PACKAGE_ELEMENT__REFERENCES);
		}
		return isReferencedBy;
	}

	public IService getService() {
		if (service != null && service.eIsProxy()) {
			InternalEObject oldService = (InternalEObject) service;
			// The resolved service is written back; RESOLVE fires only when a different object
			// came back.
			service = (IService) eResolveProxy(oldService);
			if (service != oldService) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.SCENARIO__SERVICE, oldService, service));
			}
		}
		return service;
	}

	public IService basicGetService() {
		return service;
	}

	/**
	 * No inverse: the service is not told about this scenario.
	 */
	public void setService(IService newService) {
		IService oldService = service;
		service = newService;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCENARIO__SERVICE,
					oldService, service));
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			// Reached when a package adds this scenario to ownedElements; the scenario first
			// leaves whatever contains it now, so it never has two containers.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetPackage((IPackage) otherEnd, msgs);
		case IGendiscoPackage.SCENARIO__REFERENCES:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getReferences()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.SCENARIO__IS_REFERENCED_BY:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getIsReferencedBy()).basicAdd(
					otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			// Called when the package's list has already dropped this scenario; only the container
			// pointer is cleared here.
			return basicSetPackage(null, msgs);
		case IGendiscoPackage.SCENARIO__REFERENCES:
			return ((InternalEList<?>) getReferences()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.SCENARIO__IS_REFERENCED_BY:
			return ((InternalEList<?>) getIsReferencedBy()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			// Removal from a package goes through that package's eInverseRemove for
			// PACKAGE__OWNED_ELEMENTS, so the list entry disappears; other container features are
			// left to the superclass.
			return eInternalContainer().eInverseRemove(this, IGendiscoPackage.PACKAGE__OWNED_ELEMENTS,
					IPackage.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			return getPackage();
		case IGendiscoPackage.SCENARIO__REFERENCES:
			return getReferences();
		case IGendiscoPackage.SCENARIO__IS_REFERENCED_BY:
			return getIsReferencedBy();
		case IGendiscoPackage.SCENARIO__SERVICE:
			// With resolve false the stored service is returned, proxy included.
			if (resolve)
				return getService();
			return basicGetService();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			setPackage((IPackage) newValue);
			return;
		case IGendiscoPackage.SCENARIO__SERVICE:
			setService((IService) newValue);
			return;
		}
		// references and isReferencedBy have no case here and reach the superclass.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			setPackage((IPackage) null);
			return;
		case IGendiscoPackage.SCENARIO__SERVICE:
			setService((IService) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.SCENARIO__PACKAGE:
			// Uses getPackage, so a scenario held through another container feature counts as
			// unset.
			return getPackage() != null;
		case IGendiscoPackage.SCENARIO__REFERENCES:
			return references != null && !references.isEmpty();
		case IGendiscoPackage.SCENARIO__IS_REFERENCED_BY:
			return isReferencedBy != null && !isReferencedBy.isEmpty();
		case IGendiscoPackage.SCENARIO__SERVICE:
			return service != null;
		}
		return super.eIsSet(featureID);
	}

}
