/*
 * Holds the common EMF state of scripts: string attributes, a package container link, lists of
 * references, a single redefines link with its opposite list, owned parameters and a meta object
 * resolved when read. Each two-way link is kept on both ends in three steps. A public setter calls
 * eInverseAdd or eInverseRemove on the other end. A basicSet method stores the value and queues a
 * notification. One dispatch then sends every queued event. The reflective eGet, eSet, eUnset and
 * eIsSet switch on IGendiscoPackage feature IDs and hand any other ID to NamedElementImpl.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IParameter;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScript;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Abstract base of templates, macros and services: a package element with code, documentation,
 * return type, category, parameters, the metamodel class it applies to and the script it
 * redefines.
 */
public abstract class ScriptImpl extends NamedElementImpl implements IScript {
	/**
	 * Each list field stays null until its getter first runs; eIsSet treats null and empty alike,
	 * so a list that was never read counts as unset.
	 */
	protected EList<IPackageElement> references;
	protected EList<IPackageElement> isReferencedBy;
	/**
	 * May hold an unresolved proxy after loading; getRedefines resolves it, while
	 * basicGetRedefines returns it as stored.
	 */
	protected IScript redefines;
	/**
	 * Opposite end of redefines: a script appears here when its own redefines points to this
	 * script.
	 */
	protected EList<IScript> isRedifinedBy;
	/**
	 * With null defaults, eIsSet counts any non-null string as set.
	 */
	protected static final String RETURN_TYPE_EDEFAULT = null;
	protected String returnType = RETURN_TYPE_EDEFAULT;
	protected static final String CATEGORY_EDEFAULT = null;
	protected String category = CATEGORY_EDEFAULT;
	protected static final String CODE_EDEFAULT = null;
	protected String code = CODE_EDEFAULT;
	protected static final String DOCUMENTATION_EDEFAULT = null;
	protected String documentation = DOCUMENTATION_EDEFAULT;
	protected EList<IParameter> parameters;
	protected EClass metaObject;
	/**
	 * Returned by getMetaObjectName while there is no meta object; eIsSet compares the derived
	 * name against it.
	 */
	protected static final String META_OBJECT_NAME_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * Protected, and the class is abstract, so instances come from subclasses such as ServiceImpl
	 * and TemplateImpl.
	 */
	protected ScriptImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.SCRIPT;
	}

	/**
	 * Returns the container only when this script is held in a package's owned elements.
	 */
	public IPackage getPackage() {
		// A container that holds this script through any other feature gives null, rather than a
		// wrong cast to IPackage.
		if (eContainerFeatureID() != IGendiscoPackage.SCRIPT__PACKAGE)
			return null;
		return (IPackage) eInternalContainer();
	}

	/**
	 * Only records the container and queues the change in msgs; the package's owned elements are
	 * not touched, so callers pair it with eInverseAdd or eBasicRemoveFromContainer, as setPackage
	 * and eInverseAdd do.
	 */
	public NotificationChain basicSetPackage(IPackage newPackage, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newPackage, IGendiscoPackage.SCRIPT__PACKAGE,
				msgs);
		return msgs;
	}

	/**
	 * Moves this script into the owned elements of newPackage (or out of any package for null).
	 */
	public void setPackage(IPackage newPackage) {
		// The second condition catches a script whose current container is newPackage through
		// another feature: the move still happens. When neither condition holds, only a SET event
		// with equal old and new values is sent.
		if (newPackage != eInternalContainer()
				|| (eContainerFeatureID() != IGendiscoPackage.SCRIPT__PACKAGE && newPackage != null)) {
			// Refuses a package that is nested inside this script, which would form a containment
			// cycle.
			if (EcoreUtil.isAncestor(this, newPackage))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// Leaving the old container goes through eBasicRemoveFromContainerFeature, which takes
			// this script out of that package's owned elements.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			// The new package adds this script to its owned elements; events from both ends
			// collect in the same chain.
			if (newPackage != null)
				msgs = ((InternalEObject) newPackage).eInverseAdd(this,
						IGendiscoPackage.PACKAGE__OWNED_ELEMENTS, IPackage.class, msgs);
			// The container field changes last, after both lists; the single dispatch then sends
			// every queued event.
			msgs = basicSetPackage(newPackage, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCRIPT__PACKAGE,
					newPackage, newPackage));
	}

	/**
	 * Elements this script uses; each of them lists this script back under isReferencedBy.
	 */
	public EList<IPackageElement> getReferences() {
		if (references == null) {
			// Many-to-many: adding an element here also adds this script to that element's
			// isReferencedBy, removing it does the reverse, and proxies are resolved when read.
			references = new EObjectWithInverseResolvingEList.ManyInverse<IPackageElement>(
					IPackageElement.class, this, IGendiscoPackage.SCRIPT__REFERENCES,
					IGendiscoPackage.PACKAGE_ELEMENT__IS_REFERENCED_BY);
		}
		return references;
	}

	public EList<IPackageElement> getIsReferencedBy() {
		if (isReferencedBy == null) {
			// Mirror of getReferences: its opposite is the references feature of the other
			// element, so the two lists stay symmetric.
			isReferencedBy = new EObjectWithInverseResolvingEList.ManyInverse<IPackageElement>(
					IPackageElement.class, this, IGendiscoPackage.SCRIPT__IS_REFERENCED_BY,
					IGendiscoPackage.PACKAGE_ELEMENT__REFERENCES);
		}
		return isReferencedBy;
	}

	public IScript getRedefines() {
		// A proxy is replaced in the field by the resolved object. A RESOLVE event is sent only
		// when resolution returned a different object; when it fails, the proxy stays in place.
		if (redefines != null && redefines.eIsProxy()) {
			InternalEObject oldRedefines = (InternalEObject) redefines;
			redefines = (IScript) eResolveProxy(oldRedefines);
			if (redefines != oldRedefines) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.SCRIPT__REDEFINES, oldRedefines, redefines));
			}
		}
		return redefines;
	}

	/**
	 * Returns the field without resolving, so a proxy may come back; eGet uses it when resolve is
	 * false.
	 */
	public IScript basicGetRedefines() {
		return redefines;
	}

	/**
	 * Stores the value and adds a SET event to msgs, starting the chain from that event when msgs
	 * is null; neither script's isRedifinedBy list is changed here.
	 */
	public NotificationChain basicSetRedefines(IScript newRedefines, NotificationChain msgs) {
		IScript oldRedefines = redefines;
		redefines = newRedefines;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.SCRIPT__REDEFINES, oldRedefines, newRedefines);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Leaves the isRedifinedBy list of the old redefined script and joins the new one's.
	 */
	public void setRedefines(IScript newRedefines) {
		// Order: the old target drops this script from its isRedifinedBy, the new target adds it,
		// and the field is set last, so one dispatch reports all changes. Setting the current
		// value again only sends a SET with equal old and new values.
		if (newRedefines != redefines) {
			NotificationChain msgs = null;
			if (redefines != null)
				msgs = ((InternalEObject) redefines).eInverseRemove(this,
						IGendiscoPackage.SCRIPT__IS_REDIFINED_BY, IScript.class, msgs);
			if (newRedefines != null)
				msgs = ((InternalEObject) newRedefines).eInverseAdd(this,
						IGendiscoPackage.SCRIPT__IS_REDIFINED_BY, IScript.class, msgs);
			msgs = basicSetRedefines(newRedefines, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCRIPT__REDEFINES,
					newRedefines, newRedefines));
	}

	public EList<IScript> getIsRedifinedBy() {
		if (isRedifinedBy == null) {
			// One-to-many opposite: adding script S here sets S.redefines to this script, and
			// through eInverseAdd takes S off the list of the script it redefined before.
			isRedifinedBy = new EObjectWithInverseResolvingEList<IScript>(IScript.class, this,
					IGendiscoPackage.SCRIPT__IS_REDIFINED_BY, IGendiscoPackage.SCRIPT__REDEFINES);
		}
		return isRedifinedBy;
	}

	public String getReturnType() {
		return returnType;
	}

	/**
	 * Attribute setters do no checks and send a SET event even when the value is unchanged;
	 * getReturnType and the other getters return the field as is.
	 */
	public void setReturnType(String newReturnType) {
		String oldReturnType = returnType;
		returnType = newReturnType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.SCRIPT__RETURN_TYPE, oldReturnType, returnType));
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCRIPT__CATEGORY,
					oldCategory, category));
	}

	public String getCode() {
		return code;
	}

	public void setCode(String newCode) {
		String oldCode = code;
		code = newCode;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, IGendiscoPackage.SCRIPT__CODE,
					oldCode, code));
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String newDocumentation) {
		String oldDocumentation = documentation;
		documentation = newDocumentation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.SCRIPT__DOCUMENTATION, oldDocumentation, documentation));
	}

	/**
	 * Containment without a reverse end: each parameter belongs to this script only.
	 */
	public EList<IParameter> getParameters() {
		if (parameters == null) {
			// Adding a parameter that is held by another container moves it here, because an
			// object has only one container.
			parameters = new EObjectContainmentEList<IParameter>(IParameter.class, this,
					IGendiscoPackage.SCRIPT__PARAMETERS);
		}
		return parameters;
	}

	/**
	 * Plain reference to the metamodel class the script applies to; a proxy is resolved on read.
	 */
	public EClass getMetaObject() {
		if (metaObject != null && metaObject.eIsProxy()) {
			InternalEObject oldMetaObject = (InternalEObject) metaObject;
			metaObject = (EClass) eResolveProxy(oldMetaObject);
			if (metaObject != oldMetaObject) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							IGendiscoPackage.SCRIPT__META_OBJECT, oldMetaObject, metaObject));
			}
		}
		return metaObject;
	}

	public EClass basicGetMetaObject() {
		return metaObject;
	}

	/**
	 * Unlike setRedefines, no inverse call is made, because this reference has no opposite end.
	 */
	public void setMetaObject(EClass newMetaObject) {
		EClass oldMetaObject = metaObject;
		metaObject = newMetaObject;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					IGendiscoPackage.SCRIPT__META_OBJECT, oldMetaObject, metaObject));
	}

	/**
	 * Derived: the name of the meta object, or the empty default while there is none.
	 */
	public String getMetaObjectName() {
		// Goes through the resolving getter, so reading the name may resolve a proxy and send a
		// RESOLVE event.
		EClass eClass = getMetaObject();
		return eClass == null ? META_OBJECT_NAME_EDEFAULT : eClass.getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		// Called by the other end of a link to update this side only; the caller updates its own
		// side.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			// A script has one container, so joining a package first leaves the current container,
			// whatever feature held it.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetPackage((IPackage) otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__REFERENCES:
			// basicAdd adds without calling the other end back, which would otherwise bounce
			// between the two lists.
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getReferences()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__IS_REFERENCED_BY:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getIsReferencedBy()).basicAdd(
					otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__REDEFINES:
			// redefines is single-valued, so the script it pointed to before must drop this script
			// from its isRedifinedBy before the new value is stored.
			if (redefines != null)
				msgs = ((InternalEObject) redefines).eInverseRemove(this,
						IGendiscoPackage.SCRIPT__IS_REDIFINED_BY, IScript.class, msgs);
			return basicSetRedefines((IScript) otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			return ((InternalEList<InternalEObject>) (InternalEList<?>) getIsRedifinedBy()).basicAdd(
					otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		// PARAMETERS appears only here, not in eInverseAdd: a parameter that moves to another
		// container asks this script to drop it, while additions go through the list itself.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			return basicSetPackage(null, msgs);
		case IGendiscoPackage.SCRIPT__REFERENCES:
			return ((InternalEList<?>) getReferences()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__IS_REFERENCED_BY:
			return ((InternalEList<?>) getIsReferencedBy()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__REDEFINES:
			return basicSetRedefines(null, msgs);
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			return ((InternalEList<?>) getIsRedifinedBy()).basicRemove(otherEnd, msgs);
		case IGendiscoPackage.SCRIPT__PARAMETERS:
			return ((InternalEList<?>) getParameters()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		// Runs when this script leaves its container: if that container is a package, the script
		// is removed from the package's owned elements; other container features go to the
		// superclass.
		switch (eContainerFeatureID()) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			return eInternalContainer().eInverseRemove(this, IGendiscoPackage.PACKAGE__OWNED_ELEMENTS,
					IPackage.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Only the two single references honour resolve; list features return the live list, and
		// coreType is not used in this class.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			return getPackage();
		case IGendiscoPackage.SCRIPT__REFERENCES:
			return getReferences();
		case IGendiscoPackage.SCRIPT__IS_REFERENCED_BY:
			return getIsReferencedBy();
		case IGendiscoPackage.SCRIPT__REDEFINES:
			if (resolve)
				return getRedefines();
			return basicGetRedefines();
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			return getIsRedifinedBy();
		case IGendiscoPackage.SCRIPT__RETURN_TYPE:
			return getReturnType();
		case IGendiscoPackage.SCRIPT__CATEGORY:
			return getCategory();
		case IGendiscoPackage.SCRIPT__CODE:
			return getCode();
		case IGendiscoPackage.SCRIPT__DOCUMENTATION:
			return getDocumentation();
		case IGendiscoPackage.SCRIPT__PARAMETERS:
			return getParameters();
		case IGendiscoPackage.SCRIPT__META_OBJECT:
			if (resolve)
				return getMetaObject();
			return basicGetMetaObject();
		case IGendiscoPackage.SCRIPT__META_OBJECT_NAME:
			return getMetaObjectName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// List features are replaced by clearing and then adding all of newValue, which must be a
		// collection; each removal and addition sends its own events and inverse updates.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			setPackage((IPackage) newValue);
			return;
		case IGendiscoPackage.SCRIPT__REDEFINES:
			setRedefines((IScript) newValue);
			return;
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			getIsRedifinedBy().clear();
			getIsRedifinedBy().addAll((Collection<? extends IScript>) newValue);
			return;
		case IGendiscoPackage.SCRIPT__RETURN_TYPE:
			setReturnType((String) newValue);
			return;
		case IGendiscoPackage.SCRIPT__CATEGORY:
			setCategory((String) newValue);
			return;
		case IGendiscoPackage.SCRIPT__CODE:
			setCode((String) newValue);
			return;
		case IGendiscoPackage.SCRIPT__DOCUMENTATION:
			setDocumentation((String) newValue);
			return;
		case IGendiscoPackage.SCRIPT__PARAMETERS:
			getParameters().clear();
			getParameters().addAll((Collection<? extends IParameter>) newValue);
			return;
		case IGendiscoPackage.SCRIPT__META_OBJECT:
			setMetaObject((EClass) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each feature is reset to the value eIsSet reports as unset: null for single values and
		// string defaults, an empty list for lists.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			setPackage((IPackage) null);
			return;
		case IGendiscoPackage.SCRIPT__REDEFINES:
			setRedefines((IScript) null);
			return;
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			getIsRedifinedBy().clear();
			return;
		case IGendiscoPackage.SCRIPT__RETURN_TYPE:
			setReturnType(RETURN_TYPE_EDEFAULT);
			return;
		case IGendiscoPackage.SCRIPT__CATEGORY:
			setCategory(CATEGORY_EDEFAULT);
			return;
		case IGendiscoPackage.SCRIPT__CODE:
			setCode(CODE_EDEFAULT);
			return;
		case IGendiscoPackage.SCRIPT__DOCUMENTATION:
			setDocumentation(DOCUMENTATION_EDEFAULT);
			return;
		case IGendiscoPackage.SCRIPT__PARAMETERS:
			getParameters().clear();
			return;
		case IGendiscoPackage.SCRIPT__META_OBJECT:
			setMetaObject((EClass) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Lists count as set only when created and non-empty; the string cases keep a general form
		// that reduces to a non-null check because their defaults are null.
		switch (featureID) {
		case IGendiscoPackage.SCRIPT__PACKAGE:
			return getPackage() != null;
		case IGendiscoPackage.SCRIPT__REFERENCES:
			return references != null && !references.isEmpty();
		case IGendiscoPackage.SCRIPT__IS_REFERENCED_BY:
			return isReferencedBy != null && !isReferencedBy.isEmpty();
		case IGendiscoPackage.SCRIPT__REDEFINES:
			return redefines != null;
		case IGendiscoPackage.SCRIPT__IS_REDIFINED_BY:
			return isRedifinedBy != null && !isRedifinedBy.isEmpty();
		case IGendiscoPackage.SCRIPT__RETURN_TYPE:
			return RETURN_TYPE_EDEFAULT == null ? returnType != null
					: !RETURN_TYPE_EDEFAULT.equals(returnType);
		case IGendiscoPackage.SCRIPT__CATEGORY:
			return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
		case IGendiscoPackage.SCRIPT__CODE:
			return CODE_EDEFAULT == null ? code != null : !CODE_EDEFAULT.equals(code);
		case IGendiscoPackage.SCRIPT__DOCUMENTATION:
			return DOCUMENTATION_EDEFAULT == null ? documentation != null
					: !DOCUMENTATION_EDEFAULT.equals(documentation);
		case IGendiscoPackage.SCRIPT__PARAMETERS:
			return parameters != null && !parameters.isEmpty();
		case IGendiscoPackage.SCRIPT__META_OBJECT:
			return metaObject != null;
		case IGendiscoPackage.SCRIPT__META_OBJECT_NAME:
			// Derived from metaObject, so this check may resolve the meta object proxy.
			return META_OBJECT_NAME_EDEFAULT == null ? getMetaObjectName() != null
					: !META_OBJECT_NAME_EDEFAULT.equals(getMetaObjectName());
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without reading its attribute fields.
		if (eIsProxy())
			return super.toString();

		// Appends the four string attributes to the superclass text and prints null for unset
		// ones, for example " (returnType: null, category: x, code: null, documentation: null)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (returnType: ");
		result.append(returnType);
		result.append(", category: ");
		result.append(category);
		result.append(", code: ");
		result.append(code);
		result.append(", documentation: ");
		result.append(documentation);
		result.append(')');
		return result.toString();
	}

}
