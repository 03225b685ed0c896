package scriptor.generic.packages;

import scriptor.generic.common.VisibilityKind;

/**
 * An element of a package as read from or written to its file: a named element of a kind,
 * applied to a meta-object and filed in a category.
 */
public abstract class BasicElement {

	private String name;

	private String metaObject;

	/**
	 * Elements fall in the "default" category until one is set.
	 */
	private String category = "default"; //$NON-NLS-1$

	private String documentation = ""; //$NON-NLS-1$

	/**
	 * Elements are public unless set otherwise.
	 */
	private VisibilityKind visibility = VisibilityKind.PUBLIC;

	/**
	 * @return the kind written in the package file for this element.
	 */
	public abstract String getKind();

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the name of the meta-class the element applies to.
	 */
	public String getMetaObject() {
		return metaObject;
	}

	public void setMetaObject(final String metaObject) {
		this.metaObject = metaObject;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(final String documentation) {
		// Null is stored as empty text, so getDocumentation() never returns null.
		this.documentation = documentation == null ? "" : documentation; //$NON-NLS-1$
	}

	public VisibilityKind getVisibility() {
		return visibility;
	}

	public void setVisibility(final VisibilityKind visibility) {
		this.visibility = visibility;
	}
}
