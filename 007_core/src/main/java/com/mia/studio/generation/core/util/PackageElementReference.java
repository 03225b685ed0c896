/*
 * Holds a lookup key (package, category, kind, name, parameter count) for a package element, so
 * the element can be found again later. The key is built either from its parts or from a live
 * element. getPackageElement resolves the category and finds a scenario by name or an action by
 * its name and parameter count. checkPackageExtension can then follow the action's overridden
 * actions to the copy defined in a requested package. equals and hashCode compare category, kind,
 * name and count but ignore the package name.
 */
package com.mia.studio.generation.core.util;

import com.mia.studio.generation.core.internal.messages.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

public class PackageElementReference {

	/**
	 * Element kind; the value "Scenario" selects a search by name instead of a search by action
	 * signature.
	 */
	private final String fKind;
	private final String fName;
	/**
	 * Number of action parameters taken from the element, or -1 when the element was not a
	 * MOFAction.
	 */
	private final int    fParametersCount;
	private final CategoryReference fCategoryRef;
	/**
	 * Package the element was taken from; it may be null when built from parts, and then no
	 * override walk happens.
	 */
	private final String fPackageName;

	public PackageElementReference(String packageName, MetaObjectFacade metaObject, String categoryName, String kind, String name, int parameterCount) {
		this(packageName, new CategoryReference(metaObject, categoryName), kind, name, parameterCount);
	}

	/**
	 * Rejects a null name, kind or category, but accepts a null package name.
	 */
	public PackageElementReference(final String packageName, final CategoryReference category, String kind, String name, int parameterCount) {
		if ((name == null) || (kind == null)) {
			throw new IllegalArgumentException(Messages.PackageElementReference_NullArgumentError);
		}

		if (category == null) {
			throw new IllegalArgumentException(Messages.PackageElementReference_NullCategoryError);
		}

		this.fCategoryRef = category;
		this.fKind = kind;
		this.fName = name;
		this.fParametersCount = parameterCount;
		this.fPackageName = packageName;
	}

	public PackageElementReference(PackageElement element) {
		if (element == null) {
			throw new IllegalArgumentException(Messages.PackageElementReference_NullArgumentError);
		}

		if (element.getCategory() == null) {
			throw new IllegalArgumentException(Messages.PackageElementReference_NullCategoryError);
		}

		this.fKind = element.getKind();
		this.fName = element.getName();

		this.fCategoryRef = new CategoryReference(element.getCategory());

		// A MOFAction with two parameters gives a count of 2, while a Scenario gives -1.
		if (element instanceof MOFAction) {
			this.fParametersCount = ((MOFAction) element).getParameters().length;
		} else {
			this.fParametersCount = -1;
		}

		this.fPackageName = element.getPackage().getName();
	}

	public <T extends PackageElement> T getPackageElement() {
		return this.getPackageElement(this.fPackageName);
	}

	/**
	 * Throws IllegalStateException when either the category or the element no longer exists, so
	 * callers get a result or an exception, never null.
	 */
	public <T extends PackageElement> T getPackageElement(final String packageName) {
		PackageElement packageElt = null;

		final Category category = this.fCategoryRef.getCategory();
		if (category == null) {
			throw new IllegalStateException(MessageFormat.format(Messages.PackageElementReference_CategoryRemovedError, this.fCategoryRef));
		}

		if ("Scenario".equals(this.fKind)) {
			// There is no break, so if several scenarios share the name, the last one in iteration
			// order wins.
			for (Scenario scenario : category.getScenarios()) {
				if (this.fName.equals(scenario.getName())) {
					packageElt = scenario;
				}
			}
		} else {
			// Actions are found by name and parameter count together, so a same-named action with
			// another count does not match.
			final ManageableAction.Signature signature = new ManageableAction.Signature(this.fName, this.fParametersCount);
			packageElt = category.getAction(signature);
		}

		if (packageElt == null) {
			throw new IllegalStateException(MessageFormat.format(Messages.PackageElementReference_ElementRemovedError, this.getElementKind(), this.getElementName(), this.getParameterCount()));
		}

		return checkPackageExtension(packageElt, packageName);
	}

	// Walks up the overridden actions to find the one defined in the requested package
	private static <T extends PackageElement> T checkPackageExtension(PackageElement elt, final String packageName) {
		PackageElement result = elt;

		if ((packageName != null) && !packageName.equals(elt.getPackage().getName())) {
			if (elt instanceof MOFAction) {
				MOFAction action = (MOFAction) elt;

				while ((action != null) && !packageName.equals(action.getPackage().getName())) {
					action = action.getOverriddenAction();
				}

				// If the override chain ends without reaching the requested package, the element
				// found by the lookup is kept.
				if (action != null) {
					result = action;
				}
			}
		}

		// Unchecked cast to the type the caller infers, so a wrong expectation fails at the
		// caller's assignment.
		return (T) result;
	}

	public final CategoryReference getCategoryRef() {
		return this.fCategoryRef;
	}

	public final String getElementName() {
		return this.fName;
	}

	public final String getElementKind() {
		return this.fKind;
	}

	public final int getParameterCount() {
		return this.fParametersCount;
	}

	@Override
	public int hashCode() {
		// The package name is left out of the hash, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime *
		         result +
		         ((this.fCategoryRef == null) ? 0 : this.fCategoryRef.hashCode());
		result = prime * result + ((this.fKind == null) ? 0 : this.fKind.hashCode());
		result = prime * result + ((this.fName == null) ? 0 : this.fName.hashCode());
		result = prime * result + this.fParametersCount;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = (obj == this);

		if (!result && obj instanceof PackageElementReference) {
			PackageElementReference other = (PackageElementReference) obj;
			// References that differ only in package name compare equal.
			result = ((this.fKind != null) && this.fKind.equals(other.fKind) && (this.fName != null) && this.fName.equals(other.fName) &&
			          (this.fParametersCount == other.fParametersCount) && (this.fCategoryRef != null) && this.fCategoryRef.equals(other.fCategoryRef));
		}

		return result;
	}

	public String getPackageName() {
		return this.fPackageName;
	}

}
