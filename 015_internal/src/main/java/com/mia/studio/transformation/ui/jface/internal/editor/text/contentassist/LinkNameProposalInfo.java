package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Proposal info for the name of a link (a structural feature of a metaclass), inserted as the
 * quoted argument of addLink, queryLink or removeLink.
 */
public class LinkNameProposalInfo implements IProposalInfo {

	private final EStructuralFeature fFeature;

	public LinkNameProposalInfo(EStructuralFeature feature) {
		fFeature = feature;
	}

	@Override
	public String getName() {
		return fFeature.getName();
	}

	@Override
	public String getReplacement(boolean smart) {
		// The link prefix starts after the opening quote, so only the name is inserted.
		return fFeature.getName();
	}

	@Override
	public Image getIcon() {
		return TransformationImageUtils.getImage("icons/full/obj16/link.gif"); //$NON-NLS-1$
	}

	@Override
	public String getDocumentation() {
		// Without documentation, the proposal shows no additional info.
		return null;
	}

	@Override
	public StyledString getDisplayString() {
		// For example, feature "items" of class "Order" shows as "items - Order", with the class
		// part grayed.
		final StyledString result = new StyledString(getName());
		result.append(" - ", GRAY_STYLE); //$NON-NLS-1$
		result.append(fFeature.getEContainingClass().getName(), GRAY_STYLE);
		return result;
	}

	@Override
	public Integer getID() {
		// One proposal per link name, whichever class declares it.
		return Integer.valueOf(fFeature.getName().hashCode());
	}

	public EStructuralFeature getFeature() {
		return fFeature;
	}
}
