package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.swt.graphics.Image;

/**
 * Proposal info for a keyword of the service language.
 */
public class KeywordProposalInfo extends StringProposalInfo {

	/**
	 * @param keyword the keyword, inserted as it is
	 */
	public KeywordProposalInfo(String keyword) {
		super(keyword);
	}

	@Override
	public Image getIcon() {
		return TransformationImageUtils.getImage("icons/full/obj16/keyword.gif"); //$NON-NLS-1$
	}

	/**
	 * Two different texts can still share a hash, and the computer then keeps only the first
	 * proposal with that ID.
	 */
	@Override
	public Integer getID() {
		// Keywords share their text with variable names; the kind keeps both proposals apart.
		return Integer.valueOf(("keyword:" + getName()).hashCode()); //$NON-NLS-1$
	}
}
