package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Defines a filter so that top-level miaStudio folders of a project are
 * filtered in the viewer. Based on a straight string-match.
 */
public class MiaStudioFolderFilter extends ViewerFilter {
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean result = true;

		// Only folders directly under a project named exactly "miaStudio" are hidden; nested
		// folders and files with that name stay visible.
		if (element instanceof IFolder) {
			IResource resource = (IResource) element;
			result = !(resource.getParent() instanceof IProject && "miaStudio".equals(resource
					.getName()));
		}

		return result;
	}

}
