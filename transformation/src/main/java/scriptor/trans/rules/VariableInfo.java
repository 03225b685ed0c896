package scriptor.trans.rules;

import com.mia.resource.VisibilityKind;

/**
 * What declares a variable: its name, visibility and type. Editors keep the variables they edit as
 * infos until they save them into a context.
 */
public class VariableInfo {

	/**
	 * These fields change freely and fire no events; a change is seen only by whoever reads the
	 * info afterwards.
	 */
	private String fName;

	private VisibilityKind fVisibility;

	private TypeKind fType;

	public VariableInfo(final String name, final VisibilityKind visibility, final TypeKind type) {
		fName = name;
		fVisibility = visibility;
		fType = type;
	}

	/** Sets the name, visibility and type at once. */
	public void setProperties(final String name, final VisibilityKind visibility, final TypeKind type) {
		// Replaces all three at once, so an editor applies a whole edit in one call.
		fName = name;
		fVisibility = visibility;
		fType = type;
	}

	public String getName() {
		return fName;
	}

	public void setName(final String name) {
		fName = name;
	}

	public VisibilityKind getVisibility() {
		return fVisibility;
	}

	public void setVisibility(final VisibilityKind visibility) {
		fVisibility = visibility;
	}

	public TypeKind getType() {
		return fType;
	}

	public void setType(final TypeKind type) {
		fType = type;
	}

	@Override
	public String toString() {
		return fName;
	}
}
