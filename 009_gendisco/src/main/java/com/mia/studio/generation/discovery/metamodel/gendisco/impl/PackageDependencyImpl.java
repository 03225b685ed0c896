/*
 * EMF implementation of a dependency between packages. The source is not a field but this object's
 * container, and it counts only while the container feature ID is 2. setSource, eInverseAdd,
 * eInverseRemove and eBasicRemoveFromContainerFeature together keep the package's dependency list
 * and this back-pointer in step. The target is a plain reference that may be a proxy and is
 * resolved lazily by getTarget, and usedElements is a resolving list created on first use. The
 * reflective methods route feature IDs to these accessors, and toString prints the target's name.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;

// Feature IDs: 0 target, 1 usedElements, 2 source; the containing package holds its dependencies under feature 7
public class PackageDependencyImpl extends EObjectImpl implements
		IPackageDependency {
	/**
	 * A non-containment reference; it may hold an unresolved proxy until getTarget replaces it.
	 */
	protected IPackage target;
	/**
	 * Created on the first getUsedElements call; it holds references only, so the listed elements
	 * keep their own containers.
	 */
	protected EList<IPackageElement> usedElements;

	protected PackageDependencyImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PACKAGE_DEPENDENCY;
	}

	public IPackage getTarget() {
		// Resolves a proxy and caches the result in the field, so later calls skip resolution; the
		// RESOLVE notification fires only if a different object came back. If resolution fails,
		// the proxy itself is returned.
		if (target != null && target.eIsProxy()) {
			InternalEObject oldTarget = (InternalEObject) target;
			target = (IPackage) eResolveProxy(oldTarget);
			if (target != oldTarget) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							0,
							oldTarget, target));
			}
		}
		return target;
	}

	/**
	 * Raw field access without proxy resolution; eGet uses it when resolve is false.
	 */
	public IPackage basicGetTarget() {
		return target;
	}

	/**
	 * Updates only this side, because target has no inverse; listeners receive SET with the old
	 * and new target.
	 */
	public void setTarget(IPackage newTarget) {
		IPackage oldTarget = target;
		target = newTarget;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldTarget,
					target));
	}

	public EList<IPackageElement> getUsedElements() {
		if (usedElements == null) {
			// Elements are resolved from proxies as they are read; feature ID 1 must match eGet's
			// case 1.
			usedElements = (EList<IPackageElement>) new EObjectResolvingEList<IPackageElement>(
					IPackageElement.class, this,
					1);
		}
		return usedElements;
	}

	public IPackage getSource() {
		// Returns null when this object has no container or sits under any feature other than 2.
		if (eContainerFeatureID() != 2)
			return null;
		return (IPackage) eContainer();
	}

	public NotificationChain basicSetSource(IPackage newSource,
			NotificationChain msgs) {
		// Only rewrites the container pointer and queues notifications into msgs; it does not
		// touch the package's list, so callers pair it with the package's inverse add or remove.
		msgs = eBasicSetContainer((InternalEObject) newSource,
				2, msgs);
		return msgs;
	}

	public void setSource(IPackage newSource) {
		// The full path runs when the container changes, or when the container is the same object
		// under another feature; otherwise a SET with equal old and new values is sent.
		if (newSource != eInternalContainer()
				|| (eContainerFeatureID() != 2 && newSource != null)) {
			// Rejects a package that this dependency contains, directly or indirectly, because
			// making it the container would form a cycle.
			if (EcoreUtil.isAncestor(this, newSource))
				throw new IllegalArgumentException(
						"Recursive containment not allowed for " + toString());
			// Order matters: leave the old container, join the new package's feature 7 list, set
			// the container pointer, then dispatch all queued notifications once.
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newSource != null)
				msgs = ((InternalEObject) newSource).eInverseAdd(this,
						7,
						IPackage.class, msgs);
			msgs = basicSetSource(newSource, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, newSource,
					newSource));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 2:
			// A package is adding this to its list, so leave any old container first; this keeps
			// the object out of two lists at once.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetSource((IPackage) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 2:
			// The package already removed this from its list, so only the container pointer is
			// cleared, without calling back.
			return basicSetSource(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(
			NotificationChain msgs) {
		// On leaving a source package, asks that package to drop this from its feature 7 list;
		// other container features defer to super.
		switch (eContainerFeatureID()) {
		case 2:
			return eInternalContainer().eInverseRemove(this,
					7,
					IPackage.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			// With resolve false, the stored target is returned even if it is a proxy.
			if (resolve)
				return getTarget();
			return basicGetTarget();
		case 1:
			return getUsedElements();
		case 2:
			return getSource();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setTarget((IPackage) newValue);
			return;
		case 1:
			getUsedElements().clear();
			getUsedElements().addAll(
					(Collection<? extends IPackageElement>) newValue);
			return;
		case 2:
			// Going through setSource means reflective setting also moves this dependency into the
			// new package's list.
			setSource((IPackage) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			setTarget((IPackage) null);
			return;
		case 1:
			getUsedElements().clear();
			return;
		case 2:
			// Unsetting the source detaches this object from its package.
			setSource((IPackage) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// Checks the raw field, so a proxy target counts as set without being resolved.
			return target != null;
		case 1:
			return usedElements != null && !usedElements.isEmpty();
		case 2:
			// Counts as set only while contained under feature 2.
			return getSource() != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// getTarget may resolve a proxy while printing; with no target, or when this object is
		// itself a proxy, the base EMF form is used.
		if (eIsProxy() || getTarget() == null)
			return super.toString();
		return getTarget().getName();
	}

}
