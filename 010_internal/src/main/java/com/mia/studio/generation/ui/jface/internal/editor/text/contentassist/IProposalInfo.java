package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * What a content assist proposal shows and inserts.
 */
public interface IProposalInfo {

	/**
	 * Style of the secondary parts of a display string (container, type).
	 */
	StyledString.Styler GRAY_STYLE = StyledString.QUALIFIER_STYLER;

	/**
	 * Style of the separator between a name and its qualification.
	 */
	StyledString.Styler QUALIFED_SEPARATOR_STYLE = StyledString.DECORATIONS_STYLER;

	/**
	 * @return the name the proposal is filtered and sorted on
	 */
	String getName();

	/**
	 * @param isCall true to insert a whole "[[...]]" call, false for the call text only
	 * @return the text inserted when the proposal is applied
	 */
	String getReplacement(boolean isCall);

	Image getIcon();

	String getDocumentation();

	/**
	 * ActionProposalInfo builds it as the name, the rest of the signature, a separator, then the
	 * parts in GRAY_STYLE.
	 */
	StyledString getDisplayString();

	/**
	 * @return the key under which one proposal is offered only once
	 */
	Integer getID();
}
