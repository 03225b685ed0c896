package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.generation.ui.jface.internal.widgets.MetaObjectsView.ViewKind;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;

/**
 * MetaObject viewer filter, depending on user settings (Masking empty types, packages, etc) 
 */
public class MetaObjectViewerFilter extends ViewerFilter {

	private List<Package> packages;

	private boolean maskEmptyTypes;

	private boolean showOverridableActionsMetaObjects;

	private ViewKind viewKind;

	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 *      java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// In the Packages view every EPackage passes without further checks; any other element is
		// shown only if it is a MetaObjectFacade that isVisible accepts, so all other types are
		// filtered out.
		boolean result = ViewKind.Packages.equals(getViewKind()) && (element instanceof EPackage);
		if (!result && element instanceof MetaObjectFacade) {
			MetaObjectFacade meta = (MetaObjectFacade) element;
			result = isVisible(meta);
		}
		return result;
	}

	/**
	 * Identifies if <code>meta</code> should be visible in the current view
	 * @param meta target meta
	 * @return <code>true</code> if the <code>meta</code> should be visible in the current view or <code>false</code>
	 *         otherwise
	 */
	private boolean isVisible(MetaObjectFacade meta) {
		// if use overridable actions meta objects, then empty types will be masked
		boolean show = isShowOverridableActionsMetaObjects();
		// Showing overridable-action meta objects forces masking on, so empty types are hidden
		// even when maskEmptyTypes is false.
		boolean mask = isMaskEmptyTypes() || show;
		List<Package> selectedPackages = getPackages();

		// A one-element array so the recursive search can write its result back; it starts true
		// when nothing is masked, which skips the search.
		boolean visible[] = { !mask };
		// Requires packages to be set whenever masking is on; with an empty list no meta object is
		// visible.
		if (mask) {
			Iterator<Package> it = selectedPackages.iterator();
			// Stops at the first package that makes meta visible.
			while (it.hasNext() && !visible[0]) {
				hasVisibleElements(it.next(), meta, visible);
			}
		}
		return visible[0];
	}

	/**
	 * Searches in pkg if <code>meta</code> exists and is visible in the current view (maybe in package extensions)
	 * @param pkg package to analyse
	 * @param meta meta object to search
	 * @param visible at position 0: flag to state if <code>meta</code> is visible in the current view
	 */
	private void hasVisibleElements(Package pkg, MetaObjectFacade meta, boolean[] visible) {
		PackageElement packageElement;
		Iterator<PackageElement> it = pkg.getPackageElements().iterator();
		while (it.hasNext() && !visible[0]) {
			packageElement = it.next();
			// Each element overwrites the flag, but the loop exits as soon as it turns true, so a
			// match is never lost.
			visible[0] = meta.equals(packageElement.getMetaObjectFacade());
			// In the Inheritance view a type also counts as present when any element of the
			// package inherits from it.
			if (!visible[0] && ViewKind.Inheritance.equals(getViewKind())) {
				visible[0] = packageElement.getMetaObjectFacade().getAllSuperTypes().contains(meta);
			}
		}
		// Package extensions are searched recursively only when overridable actions are shown, and
		// only if the package itself gave no match.
		if (!visible[0] && isShowOverridableActionsMetaObjects()) {
			Iterator<Package> extensionIterator = pkg.getPackageExtensions().iterator();
			while (extensionIterator.hasNext() && !visible[0]) {
				hasVisibleElements(extensionIterator.next(), meta, visible);
			}
		}
	}

	public List<Package> getPackages() {
		return this.packages;
	}

	public void setPackages(List<Package> packages) {
		this.packages = packages;
	}

	public boolean isMaskEmptyTypes() {
		return this.maskEmptyTypes;
	}

	public void setMaskEmptyTypes(boolean maskEmptyTypes) {
		this.maskEmptyTypes = maskEmptyTypes;
	}

	/** @return the showOverridableActionsMetaObjects */
	public boolean isShowOverridableActionsMetaObjects() {
		return this.showOverridableActionsMetaObjects;
	}

	/** @param showOverridableActionsMetaObjects the showOverridableActionsMetaObjects to set */
	public void setShowOverridableActionsMetaObjects(boolean showOverridableActionsMetaObjects) {
		this.showOverridableActionsMetaObjects = showOverridableActionsMetaObjects;
	}

	public ViewKind getViewKind() {
		return this.viewKind;
	}

	public void setViewKind(ViewKind viewKind) {
		this.viewKind = viewKind;
	}

}
