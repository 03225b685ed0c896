/*
 * Gives names and kind icons to project elements in a tree: ProjectImage elements, Eclipse paths
 * and resources, and anything else through toString. For a ProjectImage element the icon is chosen
 * by its declared type. Otherwise, or when the type matches no kind, it is chosen by how the text
 * from getText ends, so the icon choice depends on getText.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import scriptor.trans.rules.ProjectImage;

public class ProjectElementLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		// Checks run in the order scenario, rule set, service set; an element that matches none
		// gets no image (null).
		Image result = null;
		if (isScenario(element)) {
			result = TransformationImageUtils.getImage("icons/full/obj16/scenario.gif"); //$NON-NLS-1$
		} else if (isRuleSet(element)) {
			result = TransformationImageUtils.getImage("icons/full/obj16/rule_set.gif"); //$NON-NLS-1$
		} else if (isServiceSet(element)) {
			result = TransformationImageUtils.getImage("icons/full/obj16/service_set.gif"); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof ProjectImage.Element) {
			ProjectImage.Element imgElt = (ProjectImage.Element) element;
			File file = imgElt.getFile();
			// Elements with no backing file fall back to the name taken from their path.
			if (file == null) {
				text = imgElt.getNameOfPath();
			} else {
				text = file.getName();
			}
		} else if (element instanceof IPath) {
			text = ((IPath)element).lastSegment();
		} else if (element instanceof IResource) {
			text = ((IResource)element).getName();
		} else {
			text = element.toString();
		}
		return text;
	}

	// FIXME Revoir cette partie (bad code)
	private boolean isScenario(Object element) {
		return isOfKind(element, "Scenario", "scn"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean isRuleSet(Object element) {
		return isOfKind(element, "Rule Set", "rst"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean isServiceSet(Object element) {
		return isOfKind(element, "Service Set", "sst"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean isOfKind(Object element, String kind, String fileExtension) {
		boolean result = false;
		if (element instanceof ProjectImage.Element) {
			ProjectImage.Element projectElement = ((ProjectImage.Element)element);
			// For a ProjectImage element the type string must equal the kind exactly, for example
			// Rule Set.
			result = (kind != null) && kind.equals(projectElement.getType());
		}
		// When the type does not match, the label is tested instead: a label ending in rst, for
		// example, counts as a rule set.
		if (!result && (fileExtension != null)) {
			String text = getText(element);
			result = text.endsWith(fileExtension);
		}
		return result;
	}
	
}
