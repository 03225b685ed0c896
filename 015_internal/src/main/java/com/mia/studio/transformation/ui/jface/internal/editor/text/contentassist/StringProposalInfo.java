package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * A simple string proposal info, used for simple proposals.
 */
public class StringProposalInfo implements IProposalInfo {

	private final String fData;
	/**
	 * Stays null until setDocumentation is called, and getDocumentation then returns null.
	 */
	private String fDocumentation;

	/**
	 * Creates a new string proposal info.
	 * 
	 * @param replacement The string to be inserted
	 */
	public StringProposalInfo(String replacement) {
		fData = replacement;
	}

	@Override
	public String getName() {
		return fData;
	}

	@Override
	public String getReplacement(boolean smart) {
		// The smart flag is ignored; the stored string is inserted as it is.
		return fData;
	}

	@Override
	public Image getIcon() {
		// No icon is shown for plain string proposals.
		return null;
	}

	@Override
	public String getDocumentation() {
		return fDocumentation;
	}

	/**
	 * @param newDocumentation the doc to set to this proposal.
	 */
	public void setDocumentation(String newDocumentation) {
		fDocumentation = newDocumentation;
	}

	@Override
	public StyledString getDisplayString() {
		return new StyledString(getName());
	}

	@Override
	public Integer getID() {
		// Throws a NullPointerException if the instance was built with a null string.
		return Integer.valueOf(fData.hashCode());
	}

}
