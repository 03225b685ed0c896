package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import scriptor.trans.rules.TypeKind;

/**
 * Proposal info for a variable name.
 */
public class VariableProposalInfo extends StringProposalInfo {

	/** Declared variable's type */
	private final TypeKind fType;
	/** Declared variable's visibility */
	private final VisibilityKind fVisibility;

	/**
	 * Creates a variable proposal info without type information.
	 * 
	 * @param variableName the proposal string
	 */
	public VariableProposalInfo(String variableName) {
		// With no type, the display string shows only the name, and the icon is the private one.
		this(variableName, null, VisibilityKind.PRIVATE);
	}

	/**
	 * Creates a new variable proposal info
	 * 
	 * @param variableName the proposal string
	 * @param type declared type of the variable
	 * @param visibility declared visibility of the variable
	 */
	public VariableProposalInfo(String variableName, TypeKind type, VisibilityKind visibility) {
		super(variableName);
		fType = type;
		fVisibility = visibility;
	}

	@Override
	public Image getIcon() {
		Image icon = null;
		// A null visibility falls back to the private icon, so an icon is always requested.
		if (fVisibility != null) {
			icon = TransformationImageUtils.getVisibilityImage(fVisibility);
		} else {
			icon = TransformationImageUtils.getVisibilityImage(VisibilityKind.PRIVATE);
		}
		return icon;
	}

	@Override
	public StyledString getDisplayString() {
		StyledString str = super.getDisplayString();
		// The type suffix is added only when a type is known, e.g. "count : Integer".
		if (fType != null) {
			str.append(' ');
			str.append(':', QUALIFED_SEPARATOR_STYLE);
			str.append(' ');
			str.append(fType.getTypeName(), GRAY_STYLE);
		}
		return str;
	}
}
