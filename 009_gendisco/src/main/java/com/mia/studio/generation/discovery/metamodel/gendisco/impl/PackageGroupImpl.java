package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroupDependency;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEList;

/**
 * Named group of packages. Its dependencies on other groups and the groups that depend on it are
 * derived from the dependencies of the packages it holds.
 */
public class PackageGroupImpl extends NamedElementImpl implements IPackageGroup {
	protected EList<IPackage> content;

	protected PackageGroupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.PACKAGE_GROUP;
	}

	/**
	 * Plain references: the packages stay contained in their domain and may sit in several groups.
	 */
	public EList<IPackage> getContent() {
		if (content == null) {
			content = new EObjectResolvingEList<IPackage>(IPackage.class, this,
					IGendiscoPackage.PACKAGE_GROUP__CONTENT);
		}
		return content;
	}

	/**
	 * Derived and read-only: one new dependency per other group that holds a target of a package
	 * dependency of this group's packages, with those targets as its used elements, in order of
	 * discovery.
	 */
	public EList<IPackageGroupDependency> getDependencies() {
		// Keeps one dependency per target group, in the order the groups are first reached.
		Map<IPackageGroup, IPackageGroupDependency> byTarget = new LinkedHashMap<IPackageGroup, IPackageGroupDependency>();
		for (IPackage pkg : getContent()) {
			for (IPackageDependency dependency : pkg.getDependencies()) {
				IPackage target = dependency.getTarget();
				if (target == null)
					continue;
				// A target held by several groups adds it to the dependency on each of those
				// groups.
				for (IPackageGroup group : groupsOf(target)) {
					// A target also held by this group makes no self-dependency but still counts
					// for the other groups holding it.
					if (group == this)
						continue;
					IPackageGroupDependency groupDependency = byTarget.get(group);
					if (groupDependency == null) {
						// Dependencies are built anew on each call, so changes made to a returned
						// dependency are not kept.
						groupDependency = new PackageGroupDependencyImpl();
						groupDependency.setSource(this);
						groupDependency.setTarget(group);
						byTarget.put(group, groupDependency);
					}
					// A package reached through several dependencies is listed once.
					if (!groupDependency.getUsedElements().contains(target))
						groupDependency.getUsedElements().add(target);
				}
			}
		}
		// Changing the returned list throws UnsupportedOperationException.
		return new EcoreEList.UnmodifiableEList<IPackageGroupDependency>(this,
				IGendiscoPackage.Literals.PACKAGE_GROUP__DEPENDENCIES, byTarget.size(),
				byTarget.values().toArray());
	}

	/**
	 * Derived and read-only: the other groups holding a package that depends on a package of this
	 * group.
	 */
	public EList<IPackageGroup> getIsReferencedBy() {
		// A group reached through several packages or users is listed once, in order of first
		// discovery.
		EList<IPackageGroup> result = new UniqueEList<IPackageGroup>();
		for (IPackage pkg : getContent()) {
			// Relies on each package's own derived list of users.
			for (IPackage user : pkg.getIsReferencedBy()) {
				for (IPackageGroup group : groupsOf(user)) {
					if (group != this)
						result.add(group);
				}
			}
		}
		return new EcoreEList.UnmodifiableEList<IPackageGroup>(this,
				IGendiscoPackage.Literals.PACKAGE_GROUP__IS_REFERENCED_BY, result.size(),
				result.toArray());
	}

	/**
	 * The groups whose content lists pkg.
	 */
	private static EList<IPackageGroup> groupsOf(IPackage pkg) {
		EList<IPackageGroup> groups = new UniqueEList<IPackageGroup>();
		// Each call walks the whole scope of pkg. A package held by no group gives an empty list.
		for (Iterator<Object> it = scopeContents(pkg); it.hasNext();) {
			Object next = it.next();
			if (next instanceof IPackageGroup && ((IPackageGroup) next).getContent().contains(pkg))
				groups.add((IPackageGroup) next);
		}
		return groups;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP__CONTENT:
			return getContent();
		case IGendiscoPackage.PACKAGE_GROUP__DEPENDENCIES:
			return getDependencies();
		case IGendiscoPackage.PACKAGE_GROUP__IS_REFERENCED_BY:
			return getIsReferencedBy();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP__CONTENT:
			// The content is replaced wholesale: first cleared, then filled from the given
			// collection.
			getContent().clear();
			getContent().addAll((Collection<? extends IPackage>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP__CONTENT:
			getContent().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case IGendiscoPackage.PACKAGE_GROUP__CONTENT:
			return content != null && !content.isEmpty();
		case IGendiscoPackage.PACKAGE_GROUP__DEPENDENCIES:
			// Derived features count as set only when their computed lists are non-empty, which
			// computes them in full.
			return !getDependencies().isEmpty();
		case IGendiscoPackage.PACKAGE_GROUP__IS_REFERENCED_BY:
			return !getIsReferencedBy().isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
